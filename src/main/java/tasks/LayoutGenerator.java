/*
 * Queues WordSearchGenerator.loadSavedGame with the canvas size and density given at construction;
 * layout() starts it.
 */
package tasks;

import app.vocab.WordSearchGenerator;

/**
 * Restores the saved game (WordSearchGenerator.loadSavedGame), with the arguments in the order
 * given.
 */
public class LayoutGenerator extends SerialTask {
    private final int canvasHeight;
    private final int canvasWidth;
    private final double densityFactor;

    public LayoutGenerator(int canvasHeight, int canvasWidth, double densityFactor) {
        this.canvasHeight = canvasHeight;
        this.canvasWidth = canvasWidth;
        this.densityFactor = densityFactor;
    }

    public void layout() {
        execute();
    }

    @Override
    protected void run() {
        // Here the height goes before the width, the reverse of the order in which PuzzleGenerator
        // passes them to generateBoard.
        WordSearchGenerator.loadSavedGame(canvasHeight, canvasWidth, densityFactor);
    }
}
