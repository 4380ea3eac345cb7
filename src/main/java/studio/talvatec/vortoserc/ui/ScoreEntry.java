/*
 * Holds the fields of one score row that the list shows. The constructor takes every column in
 * table order but keeps four values.
 */
package studio.talvatec.vortoserc.ui;

import app.vocab.LanguageUtils;

/**
 * One row of the best-score list, as read by HighScores.loadScores. score is the star score
 * (column sterren) and time the playing time in ms (column score).
 */
public class ScoreEntry {
    public int time;
    public int score;
    public String name;
    public int numStars;

    public ScoreEntry(int scoreId, int time, StringBuilder name, String dateTime, int difficulty, int description, int questionMarks, int stars, int width, int height, int answerCount) {
        this.time = time;
        this.score = stars;
        // The caller reuses its builder for the next row, so the name is copied.
        this.name = name.toString();
        // numStars is derived from the difficulty, not from the stars column, whose value goes
        // into score instead.
        this.numStars = LanguageUtils.starsForScore(difficulty);
    }
}
