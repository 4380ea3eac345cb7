/*
 * Queues WordSearchGenerator.saveGame on the serial background executor when load() is called.
 */
package tasks;

import app.vocab.WordSearchGenerator;

/**
 * Saves the game in progress (WordSearchGenerator.saveGame).
 */
public class CategoryLoader extends SerialTask {

    public void load() {
        execute();
    }

    @Override
    protected void run() {
        WordSearchGenerator.saveGame();
    }
}
