package app.vocab;

import studio.talvatec.vortoserc.R;
import studio.talvatec.vortoserc.ui.VrtsApplication;

/**
 * Container for a single word entry and its path in the grid.
 */
public class WordEntry {

    /**
     * -1 until the word is read from the database.
     */
    public long id = -1;
    public StringBuilder word = new StringBuilder(100);
    public StringBuilder language = new StringBuilder(50);
    public StringBuilder category = new StringBuilder(200);
    public int length = 0;
    public StringBuilder definition = new StringBuilder(500);
    /**
     * The path can hold at most 100 cells. length must not exceed that.
     */
    public int rows[] = new int[100];
    public int cols[] = new int[100];
    public boolean placed = false;
    public boolean found = false;
    /**
     * Stays -1 until registerPath accepts a path.
     */
    public int color;
    private StringBuilder displayBuffer = new StringBuilder(600);

    public WordEntry() {
        found = false;
        color = -1;
        length = 0;
    }

    /**
     * Format the word + definition for display.
     *
     * @param displayStyle 1 = word + definition, 2 = letter count (or the word once revealed) + definition,
     *                     otherwise the word only
     * @return the formatted StringBuilder (reused buffer)
     */
    public StringBuilder getText(int displayStyle) {
        // The same buffer is returned on every call, so the next call overwrites what a caller
        // still holds. Copy the result to keep it.
        displayBuffer.setLength(0);
        if (displayStyle == 1) { // tonen: woord (definitie)
            displayBuffer.append(word);
            displayBuffer.append(" (");
            if (definition.length() == 0) {
                displayBuffer.append("-");
            } else {
                displayBuffer.append(definition);
            }
            displayBuffer.append(")");
        } else if (displayStyle == 2) { // Toon aantal letters en definitie.
            final int wlen = word.length();
            // The word stays hidden until it is found. For example, "huis" shows as "4",
            // then the letters text, then the definition in brackets.
            if (found) displayBuffer.append(word);
            else displayBuffer.append(Integer.toString(wlen)).append(" ").append(VrtsApplication.getAppContext().getString(R.string.woord_letters));
            displayBuffer.append(" (");
            if (definition.length() == 0) {
                displayBuffer.append("-");
            } else {
                displayBuffer.append(definition);
            }
            displayBuffer.append(")");
        } else {
            // Zonder dubbele punt en spatie voor antwoord.
            displayBuffer.append(word);
        }
        return displayBuffer;
    }

    /**
     * Register a found path for this word and check if it matches (hint logic).
     *
     * @return true if the path is valid (hint used), false if it doesn't match
     */
    public boolean registerPath(int[] path_cols, int[] path_rows, int pathLen, int index) {
        // Hint is al het vinden van enkele coordinaten, eventueel in omgekeerde volgorde.
        // Gebruik: wanneer zoekopdracht gegenereerd, NULL en 0 voor parameters.
        boolean mismatch = false;
        if (pathLen == length) {
            // At difficulty 4 and up the caller passes the full path. Below that only the start
            // and end cells are passed, in path_cols[0..1] and path_rows[0..1].
            if (WordSearchGenerator.difficulty >= 4) {
                // Compare every cell of the path.
                for (int i2 = 0; i2 < pathLen; i2++) {
                    if (path_cols[i2] != cols[i2]
                            || path_rows[i2] != rows[i2]) {
                        mismatch = true;
                        break;
                    }
                }
                // The same cells in reverse order are accepted too. For example, a stored path
                // (0,0)->(0,2) matches a given (0,2)->(0,0).
                if (mismatch) {
                    // omgekeerde paden worden ook geaccepteerd.
                    mismatch = false;
                    for (int i2 = 0; i2 < pathLen; i2++) {
                        if (path_cols[i2] != cols[pathLen - i2 - 1] || path_rows[i2] != rows[pathLen - i2 - 1]) {
                            mismatch = true;
                            break;
                        }
                    }
                }
            } else {
                // Only start and end point are given; they must match, in either order.
                mismatch = !(cols[0] == path_cols[0] && rows[0] == path_rows[0]
                        && cols[pathLen - 1] == path_cols[1] && rows[pathLen - 1] == path_rows[1]
                        || (cols[0] == path_cols[1] && rows[0] == path_rows[1]
                        && cols[pathLen - 1] == path_cols[0] && rows[pathLen - 1] == path_rows[0]));
            }
        }
        // Only an accepted path marks the word as found and records the caller's index.
        if (!mismatch) {
            found = true;
            color = index;
        }
        return !mismatch;
    }
}
