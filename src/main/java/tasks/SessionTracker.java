/*
 * Queues LanguageList.loadLanguages on the serial background executor when startSession() is
 * called.
 */
package tasks;

import app.vocab.LanguageList;

/**
 * Loads the languages that have words (LanguageList.loadLanguages).
 */
public class SessionTracker extends SerialTask {

    public void startSession() {
        execute();
    }

    @Override
    protected void run() {
        LanguageList.loadLanguages();
    }
}
