/*
 * Builds a word-search board from database words and keeps it, with the play and save state, in
 * static fields. generateBoard resets the board through setupBoard, samples words from a
 * VortoDatabase cursor, places each one either straight (difficulty below 4) or along a bending
 * path with backtracking, drops those that found no room, fills the remaining cells and indexes
 * each word's end cells as text keys. gridText holds the board row by row, each cell read and
 * written as (row, column). markFoundWord and findMatchingEntry rely on that index, so it must be
 * rebuilt after any reorder of entries. saveGame and loadSavedGame store and restore one game per
 * device model.
 */
package app.vocab;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import studio.talvatec.vortoserc.ui.VrtsApplication;

/**
 * Has only static members and keeps one board at a time; each generateBoard or loadSavedGame call
 * replaces the current board, words and timer through setupBoard.
 */
public abstract class WordSearchGenerator {
    // Step offsets of the 3x3 neighbourhood; index 4 is the centre cell.
    private static final int[] stepX = {-1, -1, -1, 0, 0, 0, 1, 1, 1};
    /**
     * stepX gives a direction's row offset and stepY its column offset, so direction d = (row
     * offset + 1) * 3 + (column offset + 1); direction 5 is (0, +1), and the reverse of any
     * direction d is 8 - d, here 3 = (0, -1).
     */
    private static final int[] stepY = {-1, 0, 1, -1, 0, 1, -1, 0, 1};
    /**
     * getAngle selects one of these nine tables by the earlier direction and indexes it with the
     * later one; equal directions and any pair involving the centre index 4 give 0.
     * computeAllowedSteps adds these values along a bending path, e.g. getAngle(0, 2) reads
     * angleTable1[2] = -90.
     */
    private static final int[] angleTable1 = {0, -45, -90, 45, 0, -135, 90, 135, 180};
    private static final int[] angleTable2 = {45, 0, -45, 90, 0, -90, 135, 180, -135};
    private static final int[] angleTable3 = {90, 45,   0, 135, 0, -45, 180, -135, -90};
    private static final int[] angleTable4 = {-45, -90, -135, 0, 0, 180, 45, 90, 135};
    private static final int[] angleTable5 = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final int[] angleTable6 = {135, 90, 45, 180, 0, 0, -135, -90, -45};
    private static final int[] angleTable7 = {-90, -135, 180, -45, 0, 135, 0, 45, 90};
    private static final int[] angleTable8 = {-135, 180, 135, -90, 0, 90, -45, 0, 45};
    private static final int[] angleTable9 = {180, 135, 90, -135, 0, 45, -90, -45, 0};
    /**
     * getAllowedFlag selects one of these tables by the first step of a bending path and indexes
     * it with a candidate direction; a false entry removes that candidate for every later letter
     * of the word. Entry 4 is false in every table and allowed5 is false throughout, so the zero
     * step cannot pass this filter.
     */
    private static final boolean[] allowed1 = {true, true, true, true, false, false, true, false, false};
    private static final boolean[] allowed2 = {true, true, true, true, false, true, false, false, false};
    private static final boolean[] allowed3 = {true, true, true, false, false, true, false, false, true};
    private static final boolean[] allowed4 = {true, true, false, true, false, false, true, true, false};
    private static final boolean[] allowed5 = {false, false, false, false, false, false, false, false, false};
    private static final boolean[] allowed6 = {false, true, true, false, false, true, false, true, true};
    private static final boolean[] allowed7 = {true, false, false, true, false, false, true, true, true};
    private static final boolean[] allowed8 = {false, false, false, true, false, true, true, true, true};
    private static final boolean[] allowed9 = {false, false, true, false, false, true, true, true, true};
    /**
     * Reassigned by generateBoard, saveGame, loadSavedGame and deleteSavedGame to a fresh
     * VortoDatabase query, and closed by the same method before it returns.
     */
    private static Cursor cursor;
    private static WordEntry currentEntry;
    private static Integer currentId;
    private static Context context;
    /**
     * Set to 2 while generateBoard or loadSavedGame runs, 3 once a board with words left to find
     * is ready, and 1 when there is no board to play, including a loaded game whose words are all
     * found.
     */
    public static int state = 1;
    /**
     * saveGame, generateBoard and loadSavedGame set saving, generating and loading true on entry
     * and false on exit; boardReady and loaded turn true when the last two finish.
     */
    public static boolean saving = false;
    public static boolean generating = false;
    public static boolean boardReady = false;
    public static boolean loading = false;
    public static boolean loaded = false;
    public static int variant;
    /**
     * When true, fillGrid marks every empty cell with '.' and skips the filler letters and the '?'
     * marks.
     */
    private static boolean fillAllCells = false;
    /**
     * setupBoard keeps this in 1..5. For straight placement it widens the direction set (1:
     * increasing row or column only, 2: all four orthogonal directions, 3: diagonals too); 4 and 5
     * drive the bending paths, with diagonals only at 5.
     */
    public static int difficulty = 3;
    private static int height = 0;
    private static int width = 0;
    /**
     * Percentage chance per cell that fillGrid covers the cell with '?'; 0 turns the marks off,
     * and with them the letter restoring in markEntryFound.
     */
    public static int questionCount = 0;
    public static int descriptionMode = 0;
    private static StringBuilder scratch = new StringBuilder(100);
    private static StringBuilder[] rowBuilders = new StringBuilder[5];
    /**
     * Board text row by row: the cell at row r and column c sits at index c + r * width. During
     * generation ' ' marks a free cell; setupBoard pads it to at least width * height spaces.
     */
    public static StringBuilder gridText = new StringBuilder(5000);
    /**
     * Words of the current board; the coordinate index and the found flags refer to them by list
     * position.
     */
    public static ArrayList<WordEntry> entries = new ArrayList<>();
    /**
     * How many entries findMatchingEntry scans; set after generation or loading.
     */
    public static int entryCount = 0;
    /**
     * For entry k, firstX and firstY hold the row and column of its first letter, lastX2 and
     * lastY2 those of its last letter, as rebuildCoordIndex stores them.
     */
    public static int[] firstX = new int[250];
    public static int[] firstY = new int[250];
    public static int[] lastX2 = new int[250];
    public static int[] lastY2 = new int[250];
    public static boolean hasEntries = false;
    /**
     * Milliseconds of play already counted; stopTimer adds each timed interval, and saveGame adds
     * the running one when it stores the time.
     */
    public static Long elapsedTime = 0L;
    public static boolean finished = true;
    /**
     * One 12-character key per entry, in entries order, from first cell to last; backwardKeys
     * holds the same keys from last cell to first, so a word can be selected in either direction.
     */
    private static StringBuilder forwardKeys = new StringBuilder(3900);
    private static StringBuilder backwardKeys = new StringBuilder(3900);
    public static Time startTime = new Time();
    private static Time stopTime = new Time();
    public static boolean timing = false;
    /**
     * All placed words joined end to end, the pool fillGrid draws filler letters from.
     */
    public static StringBuilder wordLetters = new StringBuilder(6000);
    /**
     * Computed by computePlacementLimit from the smaller board side and the difficulty.
     */
    private static int placementLimit = 50;
    /**
     * How many cursor rows loadEntries picks: 10 + height + width.
     */
    private static int sampleSize = 100;
    private static int gridArea = 5000;
    /**
     * Ids already turned into entries; readEntryRow skips a row whose id is here.
     */
    private static List seenIds = new ArrayList();
    /**
     * Entries marked found so far; reaching entries.size() finishes the game in markEntryFound.
     */
    private static int foundCount = 0;
    public static StringBuilder[] wordBuilders = new StringBuilder[50];
    private static int entryTotal = 0;
    private static StringBuilder[] spareBuilders = new StringBuilder[50];
    /**
     * Letter count of entry k, compared with a selection's length by findMatchingEntry.
     */
    private static int[] entryLengths = new int[200];
    private static StringBuilder coordKey = new StringBuilder(12);
    private static int candidateCount = 0;
    /**
     * collectCandidatesMedium and collectCandidatesHard write direction indices into the first
     * candidateCount slots.
     */
    private static int[] candidateDirs = new int[9];
    private static final Random random = new Random();
    /**
     * Result of the 50 % roll that chooses between anchoring on an existing letter and starting on
     * a free cell.
     */
    private static boolean hitRoll = false;
    private static int wordLength = 0;
    private static int[] tempX = new int[70];
    private static int[] tempY = new int[70];
    private static boolean letterFound = false;
    /**
     * Position in the current word that is anchored on a matching letter found in the grid.
     */
    private static int letterIndex = -1;
    private static char currentLetter = 0x20;
    /**
     * cellAllowed[k][d] tells whether the bending path may step in direction d from its letter k;
     * computeAllowedSteps fills a row, undoStep clears the direction just abandoned.
     */
    private static boolean[][] cellAllowed = new boolean[70][9];
    /**
     * Direction taken from each letter of the bending path, -1 where none is set.
     */
    private static int[] stepDirs = new int[70];
    private static char[] wordChars = new char[70];
    /**
     * pathX holds the column and pathY the row of each letter of the bending path.
     */
    private static int[] pathX = new int[70];
    private static int[] pathY = new int[70];
    /**
     * Start cell of a placement: startX holds the row and startY the column.
     */
    private static int startX = 0;
    private static int startY = 0;
    private static boolean placed = false;
    private static int attempts = 0;
    /**
     * Random cells tried for a free start cell before the round gives up.
     */
    private static int maxAttempts = 20;
    private static boolean wordPlaced = false;
    private static int stepCount = 0;
    /**
     * Rounds allowed per word: straight placement counts every attempt, bending placement counts
     * only new start cells.
     */
    private static int maxSteps = 50;
    /**
     * Index of the bending path's current letter; -1 asks for a new start cell.
     */
    private static int depth = 0;
    private static int lastDir = 0;
    private static int lastY = 0;
    private static int lastX = 0;
    /**
     * Text buffers exchanged with VortoDatabase by saveGame and loadSavedGame; clearBuilders
     * empties most of them.
     */
    public static StringBuilder modelText = new StringBuilder(100);
    public static StringBuilder dateText = new StringBuilder(50);
    public static StringBuilder settingsText = new StringBuilder(50);
    public static StringBuilder rawText = new StringBuilder(2500);
    public static StringBuilder wordsText = new StringBuilder(6000);
    public static StringBuilder unusedText = new StringBuilder(5000);
    public static StringBuilder timeText = new StringBuilder(100);
    public static StringBuilder positionsText = new StringBuilder(5000);
    public static StringBuilder foundFlags = new StringBuilder(200);

    /**
     * For a board 12 wide and 15 high this samples 37 rows.
     */
    private static void computeSampleSize() {
        sampleSize = 10 + height + width;
    }

    /**
     * Starts from the smaller side minus 2, then adds 6 above difficulty 3 or 4 at difficulty 3; a
     * 12 by 15 board at difficulty 3 gives 10 + 4 = 14.
     */
    private static void computePlacementLimit() {
        placementLimit = width - 2;
        if (width > height) {
            placementLimit = height - 2;
        }
        if (difficulty > 3) {
            placementLimit = placementLimit + 6;
        } else if (difficulty == 3) {
            placementLimit = placementLimit + 4;
        }
    }

    /**
     * Only the first wordLength slots are cleared, the ones the current word can use.
     */
    private static void resetPath() {
        for (int i = 0; i < wordLength; i++) {
            stepDirs[i] = -1;
            pathX[i] = -1;
            pathY[i] = -1;
        }
    }

    /**
     * Looks for character c anywhere in gridText, starting at a random board cell and scanning
     * either toward index 0 or toward the end, then wrapping around to cover the rest. On a hit it
     * stores the cell in startX (row) and startY (column) for collectCandidatesMedium and
     * tryPlaceWord; on a miss they keep their previous values and false is returned.
     */
    private static boolean findLetterInGrid(char c) {
        // randomInRange excludes its upper bound, so the start is a cell of the board.
        int y = randomInRange(0, height);
        int x = randomInRange(0, width);
        int startIndex = coordToIndex(x, y);
        boolean found = false;
        int foundIndex = -1;
        // The backward scan runs from the random start down to 0 and then from the end down to
        // just past the start, so each index is checked once; the forward branch mirrors it.
        if (rollPercent(50)) {
            int i = startIndex;
            while (true) {
                if (i <= -1) {
                    break;
                }
                if (gridText.charAt(i) != c) {
                    i--;
                } else {
                    found = true;
                    foundIndex = i;
                    break;
                }
            }
            if (!found) {
                int i2 = gridText.length() - 1;
                while (true) {
                    if (i2 <= startIndex) {
                        break;
                    }
                    if (gridText.charAt(i2) != c) {
                        i2--;
                    } else {
                        found = true;
                        foundIndex = i2;
                        break;
                    }
                }
            }
        } else {
            int i3 = startIndex;
            while (true) {
                if (i3 >= gridText.length()) {
                    break;
                }
                if (gridText.charAt(i3) != c) {
                    i3++;
                } else {
                    found = true;
                    foundIndex = i3;
                    break;
                }
            }
            if (!found) {
                int i4 = 0;
                while (true) {
                    if (i4 >= startIndex) {
                        break;
                    }
                    if (gridText.charAt(i4) != c) {
                        i4++;
                    } else {
                        found = true;
                        foundIndex = i4;
                        break;
                    }
                }
            }
        }
        // indexToCoords returns {column, row}, which is why the column lands in startY.
        if (found) {
            int[] coords = indexToCoords(foundIndex);
            startY = coords[0];
            startX = coords[1];
        }
        return found;
    }

    /**
     * x is the column and y the row: on a board 10 wide, column 3 of row 2 is index 23.
     */
    private static int coordToIndex(int x, int y) {
        return x + (y * width);
    }

    /**
     * Inverse of coordToIndex: index 23 on a board 10 wide gives {3, 2}, column first.
     */
    private static int[] indexToCoords(int index) {
        int x = index % width;
        int y = (index - x) / width;
        return new int[]{x, y};
    }

    private static boolean isCellEmpty(int x, int y) {
        return getCell(x, y) == ' ';
    }

    /**
     * Passes its arguments swapped into coordToIndex, so x here is the row and y the column;
     * isCellEmpty and setCellChar follow the same (row, column) order.
     */
    private static char getCell(int x, int y) {
        int index = coordToIndex(y, x);
        return gridText.charAt(index);
    }

    private static void setCellChar(int x, int y, char c) {
        int index = coordToIndex(y, x);
        // Replaces exactly one character, so the grid length and every other index stay as they
        // were.
        gridText.replace(index, index + 1, Character.toString(c));
    }

    /**
     * Fills cellAllowed[index] for the bending path, with x the column and y the row of letter
     * index. It starts from the on-board neighbours and then drops a fourth equal step, the way
     * back, cells that can't take the next letter or are already on the path, steps that bring the
     * summed getAngle values to 270 or more, and steps barred by the first step's table. The step
     * leaving the second letter must repeat the first one; each later step must differ from the
     * one before.
     */
    private static void computeAllowedSteps(int x, int y, int index, int totalLen) {
        int prevDir;

        // Forbid continuing in a direction that was already taken three times in a row.
        if (index > 2) {
            prevDir = stepDirs[index - 1];
            if (prevDir != stepDirs[index - 2] || prevDir != stepDirs[index - 3]) {
                prevDir = -1;
            }
        } else {
            prevDir = -1;
        }
        // Position 0 with length 2 only tests that the neighbour in each direction lies on the
        // board; the switch has no case 4, so the zero step never becomes a candidate.
        collectCandidatesHard(x, y, 0, 2);

        for (int i = 0; i < 9; i++) {
            cellAllowed[index][i] = false;
        }
        for (int i = 0; i < candidateCount; i++) {
            cellAllowed[index][candidateDirs[i]] = true;
        }

        if (prevDir > -1) {
            cellAllowed[index][prevDir] = false;
        }
        // Direction 8 - d undoes direction d: after step 5 (column +1), step 3 (column -1) is
        // removed.
        if (index > 0) {
            int rev = 9 - 1 - stepDirs[index - 1];
            cellAllowed[index][rev] = false;
        }
        // The last letter needs no next cell, so these checks run only before it; the next cell
        // must be free or already hold wordChars[index + 1].
        if (index < totalLen - 1) {
            for (int i = 0; i < 9; i++) {
                int nx = x + stepY[i];
                int ny = y + stepX[i];
                if (cellAllowed[index][i] && !isCellFreeOrMatches(ny, nx, wordChars[index + 1])) {
                    cellAllowed[index][i] = false;
                }
                // Earlier path letters are not yet written to gridText, so revisiting them is
                // caught here by comparing with pathX and pathY.
                if (cellAllowed[index][i] && index > 1) {
                    for (int j = 0; j < index; j++) {
                        if (pathX[j] == nx && pathY[j] == ny) {
                            cellAllowed[index][i] = false;
                        }
                    }
                }
            }
        }
        // Adds the table values of every consecutive step pair so far; a candidate is dropped when
        // that total plus its own pair value reaches 270 in absolute value, e.g. a total of -90
        // with a pair value of -180 gives 270.
        if (index > 1) {
            int totalAngle = 0;
            for (int i = 1; i < index; i++) {
                totalAngle += getAngle(stepDirs[i - 1], stepDirs[i]);
            }
            for (int i = 0; i < 9; i++) {
                if (cellAllowed[index][i]) {
                    int absTotal = Math.abs(getAngle(stepDirs[index - 1], i) + totalAngle);
                    if (absTotal >= 270) {
                        cellAllowed[index][i] = false;
                    }
                }
            }
        }
        // firstDir is the step just taken. From letter 1 only that same direction stays; from
        // later letters that direction is removed, so after a straight start the path turns at
        // every letter.
        if (index > 0) {
            int firstDir = stepDirs[index - 1];
            boolean isFirst = index == 1;
            for (int i = 0; i < 9; i++) {
                if (cellAllowed[index][i]) {
                    if (!isFirst) {
                        if (i == firstDir) {
                            cellAllowed[index][i] = false;
                        }
                    } else if (i != firstDir) {
                        cellAllowed[index][i] = false;
                    }
                }
            }
        }
        // Uses the first step of the path, stepDirs[0], to pick the allowed table for every later
        // letter.
        if (index > 0) {
            int lastStep = stepDirs[0];
            for (int i = 0; i < 9; i++) {
                if (cellAllowed[index][i]) {
                    boolean allowed = getAllowedFlag(lastStep, i);
                    if (!allowed) {
                        cellAllowed[index][i] = false;
                    }
                }
            }
        }
    }

    /**
     * Returns false whenever no board has been built or loaded, even for coordinates inside the
     * old width and height.
     */
    public static boolean isInBounds(int x, int y) {
        boolean ok;
        if (x >= 0 && x < width && y >= 0 && y < height) {
            ok = true;
        } else {
            ok = false;
        }
        if (!hasEntries) {
            return false;
        }
        return ok;
    }

    /**
     * Both sizes read as 0 until generateBoard or loadSavedGame sets hasEntries.
     */
    public static int getBoardWidth() {
        if (hasEntries) {
            return width;
        }
        return 0;
    }

    public static int getBoardHeight() {
        if (hasEntries) {
            return height;
        }
        return 0;
    }

    /**
     * Gathers the open directions of letter index and picks one at random; -1 tells generateBoard
     * to backtrack.
     */
    private static int pickAllowedDirection(int index) {
        int count = 0;
        int[] choices = new int[9];
        for (int i = 0; i < 9; i++) {
            if (cellAllowed[index][i]) {
                choices[count] = i;
                count++;
            }
        }
        if (count > 0) {
            if (count == 1) {
                return choices[0];
            }
            return choices[randomBelow(count)];
        }
        return -1;
    }

    /**
     * Closes the direction used from letter index so the next pick there tries another one; an
     * index of -1 after backtracking past the start does nothing, and generateBoard then picks a
     * new start cell.
     */
    private static void undoStep(int index) {
        if (index > -1) {
            int dir = stepDirs[index];
            cellAllowed[index][dir] = false;
        }
    }

    /**
     * x is the row and y the column here. Returns false if any of the length cells in direction
     * step leaves the board, and, when requireFree is set, also if any of them is occupied; a
     * length of 0 or 1 always fits.
     */
    private static boolean canFitWordCells(int x, int y, int length, int step, boolean requireFree) {
        int dx = stepX[step];
        int dy = stepY[step];
        boolean fits = true;
        if (length <= 1) {
            return fits;
        }
        int emptyCount = 1;
        for (int i = 0; i < length; i++) {
            int cx = x + dx * i;
            int cy = y + dy * i;
            if (cx < 0 || cx >= height || cy < 0 || cy >= width) {
                fits = false;
            } else if (!isCellEmpty(cx, cy)) {
                emptyCount = 0;
            }
        }
        if (fits && requireFree && emptyCount == 0) {
            fits = false;
        }
        return fits;
    }

    /**
     * Tests whether a word of totalLen letters, with letter position on the cell at column x and
     * row y, stays on the board in direction step. The word is split into the part from position
     * to the end and the part from position back to the start, both counting the anchor: length 5
     * at position 2 checks 3 cells forward and 3 backward. A one-cell part is just the anchor and
     * is skipped. Both callers pass requireFree false, so only the bounds decide.
     */
    private static boolean canExtendWord(int x, int y, int position, int totalLen, int step, boolean requireFree) {
        int dy = stepY[step];
        int dx = stepX[step];

        // Clamping keeps both parts at least one cell long; position 7 of a 5-letter word becomes
        // 4.
        if (position < 0) {
            position = 0;
        } else if (position > totalLen - 1) {
            position = totalLen - 1;
        }

        // Part 0 runs forward from the position, part 1 runs backward.
        int[] segLen = new int[2];
        boolean fits = true;
        int emptyCount = 1;
        segLen[0] = totalLen - position;

        segLen[1] = position + 1;

        int k = 0;
        do {
            if (segLen[k] > 1) {
                for (int i = 0; i < segLen[k]; i++) {
                    if (k == 1) {
                        dx = stepX[step] * -1;
                        dy = stepY[step] * -1;
                    }
                    int cx = y + dx * i;
                    int cy = x + dy * i;
                    if (cx < 0 || cx >= height || cy < 0 || cy >= width) {
                        fits = false;
                    } else if (!isCellEmpty(cx, cy)) {
                        emptyCount = 0;
                    }
                }
                if (fits && requireFree && emptyCount == 0) {
                    fits = false;
                }
            }
            k++;
        } while (fits && k < 2);
        return fits;
    }

    /**
     * Writes the entry into the grid with its letter position on column x, row y, running in
     * direction step. The first letter lies position steps back: column 5, row 3, position 2,
     * direction 5 starts at column 3 and fills columns 3 to 7. It does no bounds test of its own,
     * so collectCandidatesMedium must have accepted the direction first. Each cell must be free or
     * already hold the same letter.
     */
    private static boolean tryPlaceWord(int x, int y, int position, int step, int entryIndex) {
        int dy = stepY[step];
        int dx = stepX[step];
        int len = entries.get(entryIndex).length;

        int startX = x + dy * -1 * position;
        int startY = y + dx * -1 * position;
        boolean ok = true;
        for (int i = 0; i < len; i++) {
            int cx = startX + dy * i;
            int cy = startY + dx * i;
            if (!isCellFreeOrMatches(cy, cx, entries.get(entryIndex).word.charAt(i))) {
                ok = false;
                break;
            }
            tempX[i] = cx;
            tempY[i] = cy;
        }
        // Nothing is written unless every letter fits, so a failed try leaves the grid unchanged
        // and the next direction can be tried.
        if (ok) {
            for (int i = 0; i < len; i++) {
                entries.get(entryIndex).cols[i] = tempX[i];
                entries.get(entryIndex).rows[i] = tempY[i];
                setCellChar(tempY[i], tempX[i], entries.get(entryIndex).word.charAt(i));
            }
            entries.get(entryIndex).placed = true;
        }
        return ok;
    }

    /**
     * generating, boardReady and state frame the run for callers that poll them. Words are written
     * into gridText one by one, so each later word can cross letters of earlier ones; entries
     * still unplaced after maxSteps rounds are removed before the grid is filled.
     */
    public static void generateBoard(int difficultyLevel, int variantIndex, int qCount, int descriptionSetting, int canvasWidth, int canvasHeight, double densityFactor, StringBuilder categoryName, StringBuilder[] categoryList, boolean allCategories) {
        Log.v("testinit", "VrtsMaakRaster - start berekenWoordzoekerRaster");
        generating = true;
        boardReady = false;
        state = 2;
        setupBoard(difficultyLevel, variantIndex, qCount, descriptionSetting, canvasWidth, canvasHeight, densityFactor);
        cursor = VortoDatabase.queryWordsByCategories(categoryName, categoryList, allCategories);
        loadEntries();
        entryTotal = entries.size();
        // Placement follows the order WordNumberComparator gives.
        sortEntriesByLength();
        // difficultyLevel is the raw argument while difficulty was clamped by setupBoard; levels
        // below 4 clamp to 1..3, so this branch always runs with one of the three straight
        // direction sets.
        if (difficultyLevel < 4) {
            // Straight words: start on a random empty cell or cross an existing letter.
            int i = 0;
            while (i < entryTotal) {
                stepCount = 0;
                wordPlaced = false;
                letterFound = false;
                wordLength = entries.get(i).length;
                while (true) {
                    // Half the rounds look for a free start cell and put the word's first letter
                    // there; the other half anchor a random letter of the word on the same letter
                    // already in the grid.
                    if (!(hitRoll = rollPercent(50))) {
                        depth = 0;
                        placed = false;
                        attempts = 0;
                        // Up to maxAttempts random cells; if all of them are occupied this round
                        // places nothing.
                        do {
                            startY = randomBelow(width);
                            boolean empty = isCellEmpty(startX = randomBelow(height), startY);
                            placed = empty;
                            attempts++;
                            if (empty) {
                                break;
                            }
                        } while (attempts < maxAttempts);
                        if (placed) {
                            // Position 0 means the whole word must fit forward from the start cell
                            // in the direction.
                            collectCandidatesMedium(startY, startX, depth, wordLength);
                            if (candidateCount > 0) {
                                if (candidateCount == 1) {
                                    wordPlaced = tryPlaceWord(startY, startX, depth, candidateDirs[0], i);
                                } else {
                                    // Tries the candidate directions in random order and stops at
                                    // the first one tryPlaceWord accepts.
                                    int[] shuffled = pickRandomDistinct(candidateDirs, candidateCount);
                                    for (int j = 0; j < candidateCount; j++) {
                                        if (!wordPlaced) {
                                            wordPlaced = tryPlaceWord(startY, startX, depth, shuffled[j], i);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // For a 6-letter word, letterIndex 2 takes its third letter; if the grid
                        // holds it, the word is placed so that this letter lands on that cell.
                        letterIndex = randomBelow(wordLength);
                        currentLetter = entries.get(i).word.charAt(letterIndex);
                        letterFound = findLetterInGrid(currentLetter);
                        if (letterFound) {
                            collectCandidatesMedium(startY, startX, letterIndex, wordLength);
                            if (candidateCount > 0) {
                                if (candidateCount == 1) {
                                    wordPlaced = tryPlaceWord(startY, startX, letterIndex, candidateDirs[0], i);
                                } else {
                                    int[] shuffled = pickRandomDistinct(candidateDirs, candidateCount);
                                    for (int j = 0; j < candidateCount; j++) {
                                        if (!wordPlaced) {
                                            wordPlaced = tryPlaceWord(startY, startX, letterIndex, shuffled[j], i);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Every round counts, successful or not; after maxSteps rounds the word is
                    // left unplaced.
                    stepCount = stepCount + 1;
                    if (wordPlaced || stepCount >= maxSteps) {
                        i++;
                        break;
                    }
                }
            }
        } else {
            // Bending words: build the path step by step with backtracking.
            for (int i = 0; i < entryTotal; i++) {
                wordPlaced = false;
                stepCount = 0;
                // -1 makes the first pass pick a start cell.
                depth = -1;
                wordLength = entries.get(i).length;
                for (int k = 0; k < wordLength; k++) {
                    wordChars[k] = entries.get(i).word.charAt(k);
                }
                resetPath();
                // Each pass either extends the path by one letter or backtracks one letter;
                // nothing is written to the grid until the whole path is found.
                do {
                    if (depth < 0) {
                        placed = false;
                        attempts = 0;
                        resetPath();
                        do {
                            startY = randomBelow(width);
                            startX = randomBelow(height);
                            boolean empty = isCellEmpty(startX, startY);
                            placed = empty;
                            attempts++;
                            if (empty) {
                                break;
                            }
                        } while (attempts < maxAttempts);
                        // stepCount grows only here, so maxSteps limits the start cells tried, not
                        // the steps and backtracks between them.
                        stepCount = stepCount + 1;
                        if (placed) {
                            depth = 0;
                            // pathX stores the column (startY) and pathY the row (startX).
                            pathX[0] = startY;
                            pathY[0] = startX;
                            computeAllowedSteps(pathX[0], startX, 0, wordLength);
                        }
                    }

                    if (placed) {
                        int dir = pickAllowedDirection(depth);
                        lastDir = dir;
                        // No open direction: go back one letter and close the direction that led
                        // here.
                        if (dir < 0) {
                            undoStep(--depth);
                        } else {
                            stepDirs[depth] = dir;
                            // The next cell moves by the direction's column offset stepY and row
                            // offset stepX.
                            lastX = pathX[depth] + stepY[dir];
                            lastY = pathY[depth] + stepX[dir];
                            depth = depth + 1;
                            pathX[depth] = lastX;
                            pathY[depth] = lastY;
                            computeAllowedSteps(pathX[depth], lastY, depth, wordLength);
                        }
                        // Reaching the last letter's index means every letter has a cell.
                        if (depth == wordLength - 1) {
                            wordPlaced = true;
                        }
                    }
                } while (!wordPlaced && stepCount < maxSteps);

                if (wordPlaced) {
                    commitWordPath(i);
                }
            }
        }
        // Removal comes before fillGrid so only placed words feed the filler letters.
        removeUnplacedEntries();
        if (entries.size() > 0) {
            fillGrid();
            // Entries are sorted by text before rebuildCoordIndex because the index records list
            // positions; sorting afterwards would make markFoundWord return the wrong entry.
            sortEntriesByText();
            entryCount = entries.size();
            rebuildCoordIndex();
            hasEntries = true;
            state = 3;
        } else {
            // No word could be placed: hasEntries keeps the false that setupBoard set, so the
            // board reads as absent.
            state = 1;
        }
        cursor.close();
        boardReady = true;
        generating = false;
        Log.v("testinit", "VrtsMaakRaster - eind berekenWoordzoekerRaster");
    }

    /**
     * Copies the finished bending path into the entry, rows from pathY and columns from pathX, and
     * writes its letters; cells already holding the same letter are simply rewritten.
     */
    private static void commitWordPath(int entryIndex) {
        int len = entries.get(entryIndex).length;
        for (int i = 0; i < len; i++) {
            entries.get(entryIndex).rows[i] = pathY[i];
            entries.get(entryIndex).cols[i] = pathX[i];
            setCellChar(pathY[i], pathX[i], entries.get(entryIndex).word.charAt(i));
        }
        entries.get(entryIndex).placed = true;
    }

    /**
     * y is the row and x the column. True for a free cell or one already holding c, which lets two
     * words share a letter.
     */
    private static boolean isCellFreeOrMatches(int y, int x, char c) {
        boolean free = isCellEmpty(y, x);
        if (!free && getCell(y, x) == c) {
            return true;
        }
        return free;
    }

    /**
     * A direction outside 0..8 yields false, so no candidate survives it.
     */
    private static boolean getAllowedFlag(int dir, int candidate) {
        switch (dir) {
            case 0:
                return allowed1[candidate];
            case 1:
                return allowed2[candidate];
            case 2:
                return allowed3[candidate];
            case 3:
                return allowed4[candidate];
            case 4:
                return allowed5[candidate];
            case 5:
                return allowed6[candidate];
            case 6:
                return allowed7[candidate];
            case 7:
                return allowed8[candidate];
            case 8:
                return allowed9[candidate];
            default:
                return false;
        }
    }

    /**
     * An unknown first direction yields 0 and so leaves the angle total unchanged.
     */
    private static int getAngle(int dir1, int dir2) {
        switch (dir1) {
            case 0:
                return angleTable1[dir2];
            case 1:
                return angleTable2[dir2];
            case 2:
                return angleTable3[dir2];
            case 3:
                return angleTable4[dir2];
            case 4:
                return angleTable5[dir2];
            case 5:
                return angleTable6[dir2];
            case 6:
                return angleTable7[dir2];
            case 7:
                return angleTable8[dir2];
            case 8:
                return angleTable9[dir2];
            default:
                return 0;
        }
    }

    /**
     * Gathers directions from column x, row y in which a word of totalLen letters with letter
     * position on that cell stays on the board. Orthogonal directions 1, 3, 5 and 7 qualify on
     * bounds alone; diagonals only at difficulty 5. computeAllowedSteps calls it with position 0
     * and length 2.
     */
    private static void collectCandidatesHard(int x, int y, int position, int totalLen) {
        candidateCount = 0;
        for (int r = -1; r < 2; r++) {
            for (int c = -1; c < 2; c++) {
                // Same numbering as stepX and stepY: r is the row offset and c the column offset,
                // so r = 0, c = 1 gives 5.
                int step = (r + 1) * 3 + c + 1;
                switch (step) {
                    case 0:
                    case 2:
                    case 6:
                    case 8:
                        if (difficulty == 5 && canExtendWord(x, y, position, totalLen, step, false)) {
                            candidateDirs[candidateCount] = step;
                            candidateCount = candidateCount + 1;
                            break;
                        }
                        break;
                    case 1:
                    case 3:
                    case 5:
                    case 7:
                        if (canExtendWord(x, y, position, totalLen, step, false)) {
                            candidateDirs[candidateCount] = step;
                            candidateCount = candidateCount + 1;
                            break;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Same test as collectCandidatesHard with the straight-placement sets: directions 5 (column
     * +1) and 7 (row +1) at every difficulty, 1 and 3 above difficulty 1, the diagonals only at
     * difficulty 3.
     */
    private static void collectCandidatesMedium(int x, int y, int position, int totalLen) {
        candidateCount = 0;
        for (int r = -1; r < 2; r++) {
            for (int c = -1; c < 2; c++) {
                int step = (r + 1) * 3 + c + 1;
                switch (step) {
                    case 0:
                    case 2:
                    case 6:
                    case 8:
                        if (difficulty == 3 && canExtendWord(x, y, position, totalLen, step, false)) {
                            candidateDirs[candidateCount] = step;
                            candidateCount = candidateCount + 1;
                            break;
                        }
                        break;
                    case 1:
                    case 3:
                        if (difficulty > 1 && canExtendWord(x, y, position, totalLen, step, false)) {
                            candidateDirs[candidateCount] = step;
                            candidateCount = candidateCount + 1;
                            break;
                        }
                        break;
                    case 5:
                    case 7:
                        if (canExtendWord(x, y, position, totalLen, step, false)) {
                            candidateDirs[candidateCount] = step;
                            candidateCount = candidateCount + 1;
                            break;
                        }
                        break;
                }
            }
        }
    }

    /**
     * True with probability threshold in 100: 50 gives an even chance, 0 or less never, 100 or
     * more always.
     */
    private static boolean rollPercent(int threshold) {
        if (random.nextInt(100) < threshold) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 for a bound below 1 instead of passing it to nextInt, which requires a positive
     * bound.
     */
    private static int randomBelow(int max) {
        if (max < 1) {
            return 0;
        }
        return random.nextInt(max);
    }

    /**
     * Returns the first count values of pool in random order in a 9-slot array. Each pick takes a
     * random index among the values left and shifts the later ones down over it, so pool itself is
     * reordered. With pool {1, 5, 7}, a first pick at index 1 gives 5 and leaves {1, 7} in front.
     */
    private static int[] pickRandomDistinct(int[] pool, int count) {
        int[] result = new int[9];
        if (count == 1) {
            result[0] = pool[0];
        } else {
            for (int i = 0; i < count; i++) {
                int idx = randomBelow(count - i);
                result[i] = pool[idx];
                // Remove the picked value from the remaining pool.
                if (idx < (count - i) - 1) {
                    int limit = count - i;
                    for (int k = idx; k < limit - 1; k++) {
                        pool[k] = pool[k + 1];
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns a value from min up to but not including max, or 0 when max is 0 or less or the
     * result is negative; otherwise max must exceed min, as nextInt needs a positive bound. A new
     * Random is created on each call.
     */
    private static int randomInRange(int min, int max) {
        Random rnd = new Random();
        if (max > 0) {
            int result = min + rnd.nextInt(max - min);
            if (result >= 0) {
                return result;
            }
            return 0;
        }
        return 0;
    }

    /**
     * For difficulty 1 to 5 returns all[0..6], one of 0, 1, 2, 3, 5, 6 or 7, because randomInRange
     * excludes 7; any other value gives 4, the zero step.
     */
    private static int pickRandomDirection(int difficulty) {
        int[] diag = {5, 7};
        int[] card = {3, 5, 1, 7};
        int[] all = {0, 1, 2, 3, 5, 6, 7, 8};

        switch (difficulty) {
            case 1: {
                int diagPick = diag[randomInRange(0, 1)];
                int cardPick = card[randomInRange(0, 3)];
                break;
            }
            case 2:
            case 4: {
                int cardPick = card[randomInRange(0, 3)];
                break;
            }
            case 3:
            case 5:
                break;
            default:
                return 4;
        }
        return all[randomInRange(0, 7)];
    }

    /**
     * Has no effect while generateBoard runs.
     */
    public static void resetBoardReady() {
        if (!generating) {
            boardReady = false;
        }
    }

    /**
     * Has no effect while loadSavedGame runs.
     */
    public static void resetLoaded() {
        if (!loading) {
            loaded = false;
        }
    }

    /**
     * Fills every cell the words left free. Unless fillAllCells is set, it first walks
     * floor(height / 2) random rows and floor(width / 2) random columns, putting 3, 2 or 1
     * consecutive characters of wordLetters in a random direction from each free cell, so filler
     * often repeats fragments of real words. A final pass fills the rest one letter each, then '?'
     * marks are laid over the board if questionCount is above 0.
     */
    private static void fillGrid() {
        appendWordLetters();
        // height / 2 is integer division before rounding, so 15 rows give 7.
        int halfHeight = Math.round(height / 2);
        int halfWidth = Math.round(width / 2);

        if (fillAllCells) {

            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    if (isCellEmpty(row, col)) {
                        setCellChar(row, col, '.');
                    }
                }
            }
        } else {
            for (int count = 0; count < halfHeight; count++) {
                int row = randomInRange(0, height - 1);
                for (int col = 0; col < width; col++) {
                    if (isCellEmpty(row, col)) {
                        int dir = pickRandomDirection(difficulty);

                        // Three cells fit only if all are on the board and free; letterPos from 0
                        // to length - 4 keeps letterPos + 2 inside wordLetters. The three letters
                        // may span the end of one word and the start of the next.
                        if (canFitWordCells(row, col, 3, dir, true)) {
                            int letterPos = randomInRange(0, wordLetters.length() - 3);
                            setCellChar(row, col, wordLetters.charAt(letterPos));
                            setCellChar(row + stepX[dir], col + stepY[dir], wordLetters.charAt(letterPos + 1));
                            setCellChar(row + stepX[dir] * 2, col + stepY[dir] * 2, wordLetters.charAt(letterPos + 2));
                        } else {
                            // Falls back to two letters, then to one, when the longer run does not
                            // fit.
                            if (canFitWordCells(row, col, 2, dir, true)) {
                                int letterPos = randomInRange(0, wordLetters.length() - 2);
                                setCellChar(row, col, wordLetters.charAt(letterPos));
                                setCellChar(row + stepX[dir], col + stepY[dir], wordLetters.charAt(letterPos + 1));
                            } else {
                                int letterPos = randomInRange(0, wordLetters.length() - 1);
                                setCellChar(row, col, wordLetters.charAt(letterPos));
                            }
                        }
                    }
                }
            }
            // Same as the row pass, walking random columns from row 0 down to the last row.
            for (int g = 0; g < halfWidth; g++) {
                int col = randomInRange(0, width - 1);
                for (int row = 0; row < height; row++) {
                    if (isCellEmpty(row, col)) {
                        int dir = pickRandomDirection(difficulty);

                        if (canFitWordCells(row, col, 3, dir, true)) {
                            int letterPos = randomInRange(0, wordLetters.length() - 3);
                            setCellChar(row, col, wordLetters.charAt(letterPos));
                            setCellChar(row + stepX[dir], col + stepY[dir], wordLetters.charAt(letterPos + 1));
                            setCellChar(row + stepX[dir] * 2, col + stepY[dir] * 2, wordLetters.charAt(letterPos + 2));
                        } else {
                            if (canFitWordCells(row, col, 2, dir, true)) {
                                int letterPos = randomInRange(0, wordLetters.length() - 2);
                                setCellChar(row, col, wordLetters.charAt(letterPos));
                                setCellChar(row + stepX[dir], col + stepY[dir], wordLetters.charAt(letterPos + 1));
                            } else {
                                int letterPos = randomInRange(0, wordLetters.length() - 1);
                                setCellChar(row, col, wordLetters.charAt(letterPos));
                            }
                        }
                    }
                }
            }
            // After this pass no cell is left blank.
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    if (isCellEmpty(row, col)) {
                        int letterPos = randomInRange(0, wordLetters.length() - 1);
                        setCellChar(row, col, wordLetters.charAt(letterPos));
                    }
                }
            }
            // Can cover letters of the hidden words too; markEntryFound writes those back once the
            // word is found.
            if (questionCount > 0) {
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        if (rollPercent(questionCount)) {
                            setCellChar(row, col, '?');
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends to wordLetters, which setupBoard empties first, so only this board's words are in
     * it.
     */
    private static void appendWordLetters() {
        for (int i = 0; i < entries.size(); i++) {
            wordLetters.append(entries.get(i).word.toString());
        }
    }

    /**
     * The order here decides which words are placed first and so meet the emptiest grid.
     */
    private static void sortEntriesByLength() {
        Collections.sort(entries, new WordNumberComparator());
    }

    /**
     * Gives the final order of entries that the coordinate index, saving and the found flags
     * follow.
     */
    private static void sortEntriesByText() {
        Collections.sort(entries, new WordTextComparator());
    }

    /**
     * A second call while timing keeps the first start time.
     */
    public static void startTimer() {
        if (!timing) {
            startTime.setToNow();
            timing = true;
        }
    }

    /**
     * Adds the interval since startTime to elapsedTime; toMillis(true) ignores daylight saving,
     * and the call does nothing when not timing.
     */
    public static void stopTimer() {
        if (timing) {

            stopTime.setToNow();
            long durationMs = stopTime.toMillis(true) - startTime.toMillis(true);
            elapsedTime = Long.valueOf(elapsedTime.longValue() + durationMs);
            timing = false;
        }
    }

    /**
     * Reads every row when sampleSize covers them; otherwise picks sampleSize random positions,
     * which may repeat, so readEntryRow drops duplicates and fewer entries can result. An empty
     * cursor leaves entries empty.
     */
    private static void loadEntries() {
        int available = cursor.getCount();
        if (available > 0) {
            if (sampleSize >= available) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    readEntryRow();
                    cursor.moveToNext();
                }
                return;
            }
            for (int i = 0; i < sampleSize; i++) {
                // randomInRange excludes available, so each pick is a valid cursor position.
                int pos = randomInRange(0, available);
                if (cursor.moveToPosition(pos)) {
                    readEntryRow();
                }
            }
        }
    }

    /**
     * Builds a WordEntry from the columns _id, taal, categorie, woord and omschrijving; its length
     * is the word's character count, and it starts neither placed nor found.
     */
    private static void readEntryRow() {
        currentId = Integer.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
        if (!seenIds.contains(currentId)) {
            seenIds.add(currentId);
            currentEntry = new WordEntry();
            currentEntry.id = cursor.getInt(cursor.getColumnIndex("_id"));
            currentEntry.language.append(cursor.getString(cursor.getColumnIndex("taal")));
            currentEntry.category.append(cursor.getString(cursor.getColumnIndex("categorie")));
            currentEntry.word.append(cursor.getString(cursor.getColumnIndex("woord")));
            currentEntry.definition.append(cursor.getString(cursor.getColumnIndex("omschrijving")));
            currentEntry.length = currentEntry.word.length();
            currentEntry.placed = false;
            currentEntry.found = false;
            entries.add(currentEntry);
        }
    }

    /**
     * Walks from the end so a removal doesn't shift entries still to be checked.
     */
    private static void removeUnplacedEntries() {
        for (int i = entries.size() - 1; i > -1; i--) {
            if (!entries.get(i).placed) {
                entries.remove(i);
            }
        }
    }

    /**
     * Compares the target's length and first cell with both ends of each indexed entry, then
     * defers to WordEntry.registerPath. Each qualifying entry not yet found goes to markEntryFound.
     * Returns the index of the last one, or -1 when none qualifies.
     */
    public static int findMatchingEntry(WordEntry target) {
        int len = target.length;
        int startR = target.rows[0];
        int startC = target.cols[0];
        int matchIndex = -1;
        for (int k = 0; k < entryCount; k++) {
            // The row is checked against the first and last letters' rows and the column against
            // their columns separately, and registerPath on the entry decides the rest. Entry k's
            // stored data lines up with entries.get(k) because rebuildCoordIndex filled it in list
            // order.
            if (len == entryLengths[k] && (startR == firstX[k] || startR == lastX2[k]) && ((startC == firstY[k] || startC == lastY2[k]) && !entries.get(k).found && entries.get(k).registerPath(target.cols, target.rows, target.length, target.color))) {
                markEntryFound(k);
                matchIndex = k;
            }
        }
        return matchIndex;
    }

    /**
     * Looks up the saved game by device model, deletes the first match and leaves no board in
     * play.
     */
    public static void deleteSavedGame() {
        modelText.setLength(0);
        modelText.append(Build.MODEL);
        cursor = VortoDatabase.queryGamesByPlayer(modelText);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            VortoDatabase.deleteGame(cursor.getInt(cursor.getColumnIndex("_id")));
        }
        cursor.close();
        hasEntries = false;
        finished = true;
        state = 1;
    }

    /**
     * The key is built from the rows and columns of the first and last cell and searched first
     * among the forward keys, then the backward keys. Returns -1 if the key is unknown or the
     * entry was already found.
     */
    public static int markFoundWord(int[] cols, int[] rows, int color) {
        int foundIdx = -1;
        boolean found = true;
        int startCol = cols[0];
        int startRow = rows[0];
        int endCol = cols[1];
        int endRow = rows[1];
        buildCoordKey(startRow, startCol, endRow, endCol);
        // A word selected from its first letter to its last matches a forward key; the reverse
        // selection is found among backwardKeys.
        foundIdx = forwardKeys.indexOf(coordKey.toString());
        if (foundIdx == -1) {
            foundIdx = backwardKeys.indexOf(coordKey.toString());
        }
        // A key holds '*' only as its last character, so with every coordinate below 100 a match
        // can only start at a multiple of 12; dividing gives the list position, so character 24 is
        // entry 2.
        if (foundIdx > -1) {
            // Every key is 12 characters long.
            foundIdx = foundIdx / 12;
            if (!entries.get(foundIdx).found) {
                entries.get(foundIdx).found = true;
                entries.get(foundIdx).color = color;
                markEntryFound(foundIdx);
            } else {
                found = false;
            }
        } else {
            found = false;
        }
        // Returns -1 both for an unknown selection and for a word already found.
        if (found) {
            return foundIdx;
        }
        return -1;
    }

    // Builds a key of four two-digit coordinates, e.g. "01.02.03.04*".
    private static void buildCoordKey(int row1, int col1, int row2, int col2) {
        coordKey.setLength(0);
        coordKey.append(String.format("%02d", row1) + ".");
        coordKey.append(String.format("%02d", col1) + ".");
        coordKey.append(String.format("%02d", row2) + ".");
        coordKey.append(String.format("%02d", col2) + "*");
    }

    /**
     * Rebuilds the per-entry end data and both key lists from the current order of entries; it
     * must run again whenever entries is reordered or reloaded, and it resets foundCount to 0.
     */
    private static void rebuildCoordIndex() {
        forwardKeys.setLength(0);
        backwardKeys.setLength(0);
        for (int i = 0; i < entries.size(); i++) {
            entryLengths[i] = entries.get(i).length;
            firstX[i] = entries.get(i).rows[0];
            firstY[i] = entries.get(i).cols[0];
            lastX2[i] = entries.get(i).rows[entryLengths[i] - 1];
            lastY2[i] = entries.get(i).cols[entryLengths[i] - 1];
            buildCoordKey(firstX[i], firstY[i], lastX2[i], lastY2[i]);
            forwardKeys.append(coordKey.toString());
            buildCoordKey(lastX2[i], lastY2[i], firstX[i], firstY[i]);
            backwardKeys.append(coordKey.toString());
        }
        foundCount = 0;
    }

    /**
     * With '?' marks in play, rewrites the word's real letters over them. When foundCount reaches
     * the number of entries, the game is finished and the timer stops.
     */
    private static void markEntryFound(int entryIndex) {
        if (questionCount > 0) {
            for (int i = 0; i < entries.get(entryIndex).length; i++) {
                setCellChar(entries.get(entryIndex).rows[i], entries.get(entryIndex).cols[i], entries.get(entryIndex).word.charAt(i));
            }
        }
        foundCount = foundCount + 1;
        if (foundCount == entries.size()) {
            finished = true;
            stopTimer();
        }
    }

    /**
     * rawText and unusedText are left as they are.
     */
    private static void clearBuilders() {
        modelText.setLength(0);
        dateText.setLength(0);
        settingsText.setLength(0);
        wordsText.setLength(0);
        timeText.setLength(0);
        positionsText.setLength(0);
        foundFlags.setLength(0);
    }

    /**
     * Keeps one saved game per device model, updated if present and inserted otherwise. Settings
     * go out as "difficulty+variant+questions+descriptions+", words as "id-number+" each, positions as
     * "row-col-" per letter, and found flags as 'g' or 'n' per word. The stored time includes the
     * interval since startTime.
     */
    public static void saveGame() {
        saving = true;
        clearBuilders();
        modelText.append(Build.MODEL);
        dateText.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        settingsText.append(Integer.toString(difficulty));
        settingsText.append('+');
        settingsText.append(Integer.toString(variant));
        settingsText.append('+');
        settingsText.append(Integer.toString(questionCount));
        settingsText.append('+');
        settingsText.append(Integer.toString(descriptionMode));
        settingsText.append('+');
        Time nowTime = new Time();
        nowTime.setToNow();
        // Adds the still running interval since startTime to the time already counted.
        long totalTime = elapsedTime.longValue() + (nowTime.toMillis(true) - startTime.toMillis(true));
        timeText.append(Long.toString(totalTime));
        int count = entries.size();
        for (int i = 0; i < count; i++) {
            wordsText.append(Long.toString(entries.get(i).id));
            wordsText.append('-');
            wordsText.append(Integer.toString(entries.get(i).color));
            wordsText.append('+');
            for (int k = 0; k < entries.get(i).length; k++) {
                positionsText.append(Integer.toString(entries.get(i).rows[k]));
                positionsText.append('-');
                positionsText.append(Integer.toString(entries.get(i).cols[k]));
                positionsText.append('-');
            }
            if (entries.get(i).found) {
                foundFlags.append('g');
            } else {
                foundFlags.append('n');
            }
        }
        // One row per device model: an existing one is overwritten in place, otherwise a new row
        // is inserted.
        cursor = VortoDatabase.queryGamesByPlayer(modelText);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            VortoDatabase.updateGame(cursor.getInt(cursor.getColumnIndex("_id")), modelText, dateText, settingsText, width, height, gridText, wordsText, timeText, positionsText, foundFlags);
        } else {
            VortoDatabase.insertGame(modelText, dateText, settingsText, width, height, gridText, wordsText, timeText, positionsText, foundFlags);
        }
        cursor.close();
        saving = false;
    }

    /**
     * Restores the game saved for this device model and leaves state at 3 if words remain, or 1 if
     * all are found or nothing is saved. The calling thread is held for 2000 ms first. Entries are
     * rebuilt from the stored word ids, with their letters looked up again through
     * VortoDatabase.findWordById.
     */
    public static void loadSavedGame(int canvasHeight, int canvasWidth, double densityFactor) {
        loading = true;
        loaded = false;
        state = 2;
        clearBuilders();
        SystemClock.sleep(2000L);
        modelText.append(Build.MODEL);
        cursor = VortoDatabase.queryGamesByPlayer(modelText);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            settingsText.append(cursor.getString(cursor.getColumnIndex("moeilijkheid")));
            // Parses the settings format written by saveGame; the trailing '+' ends the description
            // mode. Without any '+' the four values keep their current settings.
            int sepPos = settingsText.indexOf("+");
            if (sepPos > 0) {
                // "3+1+10+0+" yields difficulty 3, variant 1, questionCount 10 and descriptionMode
                // 0.
                difficulty = Integer.valueOf(settingsText.substring(0, sepPos)).intValue();
                int startPos = sepPos + 1;
                sepPos = settingsText.indexOf("+", startPos);
                variant = Integer.valueOf(settingsText.substring(startPos, sepPos)).intValue();
                startPos = sepPos + 1;
                sepPos = settingsText.indexOf("+", startPos);
                questionCount = Integer.valueOf(settingsText.substring(startPos, sepPos)).intValue();
                startPos = sepPos + 1;
                sepPos = settingsText.indexOf("+", startPos);
                descriptionMode = Integer.valueOf(settingsText.substring(startPos, sepPos)).intValue();
            }
            width = cursor.getInt(cursor.getColumnIndex("breedte"));
            height = cursor.getInt(cursor.getColumnIndex("hoogte"));
            // setupBoard overwrites width and height from the current layout and clears entries
            // and elapsedTime, so the saved dimensions are read again right after it and the saved
            // time after that; the stored cells and coordinates are laid out for the saved size.
            setupBoard(difficulty, variant, questionCount, descriptionMode, canvasWidth, canvasHeight, densityFactor);
            width = cursor.getInt(cursor.getColumnIndex("breedte"));
            height = cursor.getInt(cursor.getColumnIndex("hoogte"));
            elapsedTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("omschrijvingen")));
            // Replaces the blank grid setupBoard built with the saved cells.
            gridText.setLength(0);
            gridText.append(cursor.getString(cursor.getColumnIndex("letters")));
            wordsText.append(cursor.getString(cursor.getColumnIndex("woorden")));
            positionsText.append(cursor.getString(cursor.getColumnIndex("posities")));
            foundFlags.append(cursor.getString(cursor.getColumnIndex("gevonden")));
            // Words are stored as "id-number+", positions as "row-col-" pairs.
            int wordEnd = wordsText.indexOf("+");
            int slash = positionsText.indexOf("-");
            entryCount = 0;
            int wordStart = 0;
            int foundWords = 0;
            int posStart = 0;
            // "12-3+40-1+" yields id 12 with number 3, then id 40 with number 1; after the last
            // '+', wordStart reaches the text length and the loop ends.
            while (wordStart < wordsText.length() - 1) {
                int dash = wordsText.indexOf("-", wordStart);
                long wordId = Long.parseLong(wordsText.substring(wordStart, dash));
                if (VortoDatabase.findWordById(wordId)) {
                    currentEntry = new WordEntry();
                    currentEntry.id = wordId;
                    currentEntry.language.append(VortoDatabase.wordLanguage);
                    currentEntry.category.append(VortoDatabase.wordCategory);
                    currentEntry.word.append(VortoDatabase.wordText);
                    currentEntry.definition.append(VortoDatabase.wordDescription);
                    currentEntry.length = currentEntry.word.length();
                    dash++;
                    currentEntry.color = Integer.valueOf(wordsText.substring(dash, wordEnd));
                    // Consumes one row-column pair per letter of the stored word: "3-4-3-5-" gives
                    // row 3 column 4, then row 3 column 5; posStart and slash carry over to the
                    // next word.
                    for (int k = 0; k < currentEntry.length; k++) {
                        currentEntry.rows[k] = Integer.valueOf(positionsText.substring(posStart, slash));
                        slash++;
                        int nextDash = positionsText.indexOf("-", slash);
                        currentEntry.cols[k] = Integer.valueOf(positionsText.substring(slash, nextDash));
                        posStart = nextDash + 1;
                        slash = positionsText.indexOf("-", posStart);
                    }
                    // Flags are read by the loaded entry count, one 'g' or 'n' character per word
                    // in saved order.
                    if (foundFlags.charAt(entryCount) == 'g') {
                        currentEntry.found = true;
                        foundWords++;
                    } else {
                        currentEntry.found = false;
                    }
                    entries.add(currentEntry);
                    entryCount++;
                } else {
                    // A word no longer stored has no length, so its cells can't be told apart from
                    // the next word's: loading stops before it.
                    break;
                }
                wordStart = wordEnd + 1;
                wordEnd = wordsText.indexOf("+", wordStart);
            }
            hasEntries = true;
            // Also true when no entry was loaded, so an empty list counts as finished.
            if (foundWords == entryCount) {
                finished = true;
                state = 1;
            } else {
                // rebuildCoordIndex zeroes foundCount, so the loaded count is restored after it.
                rebuildCoordIndex();
                foundCount = foundWords;
                state = 3;
            }
        } else {
            finished = true;
            state = 1;
        }
        cursor.close();
        loaded = true;
        loading = false;
    }

    /**
     * Resets everything for a new board: stores the settings, takes width and height from
     * TextLayoutMetrics.computeLayout for the canvas, clamps difficulty, fills gridText with
     * spaces and empties the word lists, found state and timer. generateBoard and loadSavedGame
     * call it before any placement or loading.
     */
    private static void setupBoard(int difficultyLevel, int variantIndex, int qCount, int descriptionSetting, int canvasWidth, int canvasHeight, double densityFactor) {
        questionCount = qCount;
        descriptionMode = descriptionSetting;
        variant = variantIndex;
        context = VrtsApplication.getAppContext();
        TextLayoutMetrics.computeLayout(context, canvasHeight, canvasWidth, densityFactor, variantIndex);
        width = TextLayoutMetrics.columnCount;
        height = TextLayoutMetrics.rowCount;
        gridArea = width * height;
        // A level of 7 becomes 5 and a level of 0 becomes 1.
        if (difficultyLevel < 1) {
            difficulty = 1;
        } else if (difficultyLevel > 5) {
            difficulty = 5;
        } else {
            difficulty = difficultyLevel;
        }
        computePlacementLimit();
        computeSampleSize();
        wordLetters.setLength(0);
        gridText.setLength(0);
        // Appends 20-space blocks until the grid covers the board: 12 by 15 gives 180 / 20 + 1 =
        // 10 blocks, 200 spaces for 180 cells.
        int spaceBlocks = gridArea / 20 + 1;
        for (int i = 0; i < spaceBlocks; i++) {
            gridText.append("                    ");
        }
        // Resets the first 20 letter slots of the path arrays; resetPath clears each word's own
        // range before it is placed.
        for (int i = 0; i < 20; i++) {
            wordChars[i] = ' ';
            stepDirs[i] = -1;
            pathX[i] = -1;
            pathY[i] = -1;
            for (int d = 0; d < 9; d++) {
                cellAllowed[i][d] = false;
            }
        }
        entries.clear();
        seenIds.clear();
        hasEntries = false;
        finished = false;
        foundCount = 0;
        context = VrtsApplication.getAppContext();
        elapsedTime = 0L;
        entryCount = 0;
        timing = false;
    }
}
