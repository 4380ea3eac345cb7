/*
 * Queues HighScores.loadScores for the difficulty given at construction; load() starts it off the
 * UI thread, behind any earlier task.
 */
package tasks;

import app.vocab.HighScores;

/**
 * Loads the best scores of one difficulty (HighScores.loadScores).
 */
public class DifficultyLoader extends SerialTask {
    private final int difficulty;

    public DifficultyLoader(int difficulty) {
        this.difficulty = difficulty;
    }

    public void load() {
        execute();
    }

    @Override
    protected void run() {
        HighScores.loadScores(difficulty);
    }
}
