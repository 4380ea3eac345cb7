/*
 * Captures every setting of a new board at construction and passes them, unchanged, to
 * WordSearchGenerator.generateBoard once the serial executor reaches the task. generate() queues
 * it behind any task already waiting.
 */
package tasks;

import app.vocab.WordSearchGenerator;

/**
 * Builds a new board (WordSearchGenerator.generateBoard), with the arguments in the order given.
 */
public class PuzzleGenerator extends SerialTask {
    private final int difficultyLevel;
    private final int variantIndex;
    private final int qCount;
    private final int descriptionSetting;
    private final int canvasWidth;
    private final int canvasHeight;
    private final double densityFactor;
    private final StringBuilder categoryName;
    private final StringBuilder[] categoryList;
    private final boolean allCategories;

    public PuzzleGenerator(int difficultyLevel, int variantIndex, int qCount, int descriptionSetting, int canvasWidth, int canvasHeight, double densityFactor, StringBuilder categoryName, StringBuilder[] categoryList, boolean allCategories) {
        this.difficultyLevel = difficultyLevel;
        this.variantIndex = variantIndex;
        this.qCount = qCount;
        this.descriptionSetting = descriptionSetting;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.densityFactor = densityFactor;
        // Copies: the activity empties its builders when it reloads the preferences, which can come
        // before this task runs.
        this.categoryName = new StringBuilder(categoryName);
        // The array is new as well, so later writes to the caller's slots do not reach the task. A
        // null slot stays null, and an empty builder becomes a new empty one.
        this.categoryList = new StringBuilder[categoryList.length];
        for (int i = 0; i < categoryList.length; i++) {
            this.categoryList[i] = categoryList[i] == null ? null : new StringBuilder(categoryList[i]);
        }
        this.allCategories = allCategories;
    }

    public void generate() {
        execute();
    }

    @Override
    protected void run() {
        // generateBoard receives the copies, never the caller's builders.
        WordSearchGenerator.generateBoard(difficultyLevel, variantIndex, qCount, descriptionSetting, canvasWidth, canvasHeight, densityFactor, categoryName, categoryList, allCategories);
    }
}
