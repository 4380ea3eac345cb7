package tasks;

import app.vocab.WordSearchGenerator;

/**
 * Builds a new board (WordSearchGenerator.generateBoard), with the arguments in the order given.
 */
public class PuzzleGenerator extends SerialTask {
    private final int difficultyLevel;
    private final int variantIndex;
    private final int qCount;
    private final int hCount;
    private final int canvasWidth;
    private final int canvasHeight;
    private final double densityFactor;
    private final StringBuilder categoryName;
    private final StringBuilder[] categoryList;
    private final boolean allCategories;

    public PuzzleGenerator(int difficultyLevel, int variantIndex, int qCount, int hCount, int canvasWidth, int canvasHeight, double densityFactor, StringBuilder categoryName, StringBuilder[] categoryList, boolean allCategories) {
        this.difficultyLevel = difficultyLevel;
        this.variantIndex = variantIndex;
        this.qCount = qCount;
        this.hCount = hCount;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.densityFactor = densityFactor;
        this.categoryName = categoryName;
        this.categoryList = categoryList;
        this.allCategories = allCategories;
    }

    public void generate() {
        execute();
    }

    @Override
    protected void run() {
        WordSearchGenerator.generateBoard(difficultyLevel, variantIndex, qCount, hCount, canvasWidth, canvasHeight, densityFactor, categoryName, categoryList, allCategories);
    }
}
