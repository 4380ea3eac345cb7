/*
 * Queues CategoryStats.loadCategories for the language given at construction; start() hands it to
 * the serial executor, behind any task already waiting.
 */
package tasks;

import app.vocab.CategoryStats;

/**
 * Loads the categories of one language with their counts (CategoryStats.loadCategories).
 */
public class LanguageLoader extends SerialTask {
    private final String language;

    public LanguageLoader(String language) {
        this.language = language;
    }

    public void start() {
        execute();
    }

    @Override
    protected void run() {
        CategoryStats.loadCategories(language);
    }
}
