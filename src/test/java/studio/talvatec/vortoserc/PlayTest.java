/*
 * Plays puzzles through VrtsMainActivity as a user would. Host supplies launching, drags, finding
 * words and stepping the looper. The tests then check the static state of WordSearchGenerator
 * (gridText, entries, found flags, timer) and of HighScores. Because that state is static, each
 * test starts with Host.newProcess. Host.restartProcess shows what survives a new process: the
 * saved game written while playing, read back by launching or by loadSavedGame. The helpers at the
 * end work on each WordEntry's parallel cols and rows arrays, indexed 0 to length - 1.
 */
package studio.talvatec.vortoserc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.widget.RatingBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import app.vocab.HighScores;
import app.vocab.VortoDatabase;
import app.vocab.WordEntry;
import app.vocab.WordSearchGenerator;
import studio.talvatec.vortoserc.ui.ScoreEntry;
import studio.talvatec.vortoserc.ui.VrtsApplication;
import studio.talvatec.vortoserc.ui.VrtsMainActivity;
import util.CategoryCodec;

/**
 * Playing a puzzle through VrtsMainActivity, as a user does it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    /**
     * Runs Host.newProcess before every test, so the static generator and score state start afresh
     * for each test.
     */
    @Before
    public void firstStart() throws Exception {
        Host.newProcess();
    }

    @Test
    public void newGameAsksFirstWhileThePuzzleIsUnfinished() throws Exception {
        VrtsMainActivity activity = Host.launch().get();
        String grid = WordSearchGenerator.gridText.toString();

        shadowOf(activity).clickMenuItem(R.id.action_nieuw_spel);
        Host.run(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only asking about a new game leaves the board as it was; the grid changes only after the
        // positive button.
        assertEquals(grid, WordSearchGenerator.gridText.toString());

        // One board is made: with the background busy, one generator waits in its queue. The
        // progress spinner animates meanwhile: frames come at the looper's clock, not at once.
        ShadowChoreographer.setPaused(true);
        CountDownLatch busy = Host.busyBackground();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // This reads the private queue of AsyncTask's serial executor by reflection. With the
        // background held busy, its size counts the generators waiting behind it.
        Field queue = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mTasks");
        queue.setAccessible(true);
        int queued = ((Collection<?>) queue.get(AsyncTask.SERIAL_EXECUTOR)).size();
        // The latch is released before the assertion. A failing check then does not leave the
        // background executor blocked.
        busy.countDown();
        assertEquals(1, queued);
        Host.settle(activity);
        assertNotEquals(grid, WordSearchGenerator.gridText.toString());
    }

    @Test
    public void settingsShapeThePuzzle() throws Exception {
        // These settings shape the puzzle. moeilijkheid 4 makes every word bend,
        // fractievraagtekens 25 puts '?' into the grid, and omschrijving 2 lists each word as its
        // length plus its definition.
        Host.preferences("moeilijkheid", 4);
        Host.preferences("fractievraagtekens", 25);
        Host.preferences("omschrijving", 2);
        VrtsMainActivity activity = Host.launch().get();

        for (WordEntry entry : WordSearchGenerator.entries) {
            assertFalse(entry.word + " bends", straight(entry));
        }
        assertTrue(WordSearchGenerator.gridText.indexOf("?") >= 0);
        WordEntry first = WordSearchGenerator.entries.get(0);
        // The expected text is built from the first entry, for example "5 letters (-)" when its
        // definition is empty.
        String described = first.length + " letters (" + (first.definition.length() == 0 ? "-" : first.definition) + ")";
        assertEquals(described, Host.wordList(activity).get(0));

        TextView time = activity.findViewById(R.id.tv_actionbar_tijd);
        // The time label is sampled after 3 s and again after 2 s more, so it must have moved on.
        // The pattern 0:02 to 0:09 leaves room for when the timer started.
        Host.run(3000);
        String before = time.getText().toString();
        Host.run(2000);
        assertNotEquals(before, time.getText().toString());
        assertTrue(time.getText().toString().matches("0:0[2-9]"));
    }

    @Test
    public void dragOverAWordFindsIt() throws Exception {
        VrtsMainActivity activity = Host.launch().get();
        WordEntry entry = WordSearchGenerator.entries.get(0);
        String grid = WordSearchGenerator.gridText.toString();
        List<String> list = Host.wordList(activity);

        // From the first letter three cells on in a direction where no word runs: nothing changes.
        int[] noWord = cellsOffWord(entry);
        Host.drag(activity, new int[] {entry.cols[0], noWord[0]}, new int[] {entry.rows[0], noWord[1]}, 2);
        Host.run(100);
        assertFalse(entry.found);
        assertEquals(list, Host.wordList(activity));

        Host.find(activity, entry);
        Host.run(100);
        assertTrue(entry.found);
        // Finding a word here must not alter the grid text, because without question marks there
        // is nothing to reveal.
        assertEquals(grid, WordSearchGenerator.gridText.toString());
        TextView notification = activity.findViewById(R.id.notification);
        assertEquals(entry.word.toString(), notification.getText().toString());
        // entry.color is compared with its alpha bits forced to 0xFF, as the notification draws it
        // opaque.
        assertEquals(0xFF000000 | entry.color, notification.getCurrentTextColor());
        List<String> after = Host.wordList(activity);
        // A found word moves to the end of the list and appears there only once.
        assertEquals(entry.word.toString(), after.get(after.size() - 1));
        assertFalse(after.subList(0, after.size() - 1).contains(entry.word.toString()));
    }

    @Test
    public void anUnfinishedPuzzleComesBackAfterARestart() throws Exception {
        ActivityController<VrtsMainActivity> controller = Host.launch();
        WordEntry entry = WordSearchGenerator.entries.get(1);
        Host.find(controller.get(), entry);
        // 500 ms pass with the word found before the activity is torn down, and the restart below
        // expects it to come back found.
        Host.run(500);
        String grid = WordSearchGenerator.gridText.toString();
        int words = WordSearchGenerator.entries.size();
        controller.pause().stop().destroy();

        Host.restartProcess();
        VrtsMainActivity activity = Host.launch().get();
        assertEquals(grid, WordSearchGenerator.gridText.toString());
        assertEquals(words, WordSearchGenerator.entries.size());
        List<String> found = new ArrayList<>();
        for (WordEntry restored : WordSearchGenerator.entries) {
            if (restored.found) found.add(restored.word.toString());
        }
        // Only the word found before the restart comes back found, and it is listed last again.
        assertEquals(List.of(entry.word.toString()), found);
        List<String> list = Host.wordList(activity);
        assertEquals(entry.word.toString(), list.get(list.size() - 1));
    }

    @Test
    public void aBestTimeIsStoredUnderTheGivenOrDeviceName() throws Exception {
        VrtsMainActivity activity = Host.launch().get();
        String grid = WordSearchGenerator.gridText.toString();
        findAll(activity);
        assertTrue(WordSearchGenerator.finished);
        assertFalse(WordSearchGenerator.timing);
        // The time is read right after the last find, while the timer is stopped. The best-score
        // screen and the stored entry must both show this value.
        long time = WordSearchGenerator.elapsedTime;
        // Settings changed since the puzzle began don't score it.
        activity.descriptionMode = 2;
        activity.questionMarkMode = 10;

        Host.runUntil(() -> Host.screen(activity, "bestescore"));
        assertEquals(CategoryCodec.formatTime(time), ((TextView) activity.findViewById(R.id.beste_score_tijd)).getText().toString());
        assertEquals(3, ((RatingBar) activity.findViewById(R.id.beste_score_sterren)).getNumStars());
        assertEquals(activity.getString(R.string.info_geen_beste_tijden),
                ((TextView) ((android.view.ViewGroup) activity.findViewById(R.id.score_beste_tijden_sectie)).getChildAt(0)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_bevestigen);
        Host.runUntil(() -> Host.puzzleShown(activity) && !grid.equals(WordSearchGenerator.gridText.toString()));
        assertEquals(1, HighScores.count);
        ScoreEntry best = (ScoreEntry) HighScores.entries.get(0);
        // No name was entered, so the entry is stored under Build.MODEL. Its score stays 0
        // although descriptionMode and questionMarkMode were changed after finishing.
        assertEquals(Build.MODEL, best.name);
        assertEquals(time, best.time);
        assertEquals(0, best.score);
    }

    @Test
    public void aResultThatDoesNotBeatTheBestStartsANewPuzzle() throws Exception {
        // The earlier entry has difficulty 3, 5 stars and 1000 ms, so no result played here can
        // beat it.
        VortoDatabase.insertScore(new StringBuilder("Ada"), new StringBuilder("2026-01-01 10:00:00"), 3, 2, 10, 5, 10, 10, 12, 1000);
        VrtsMainActivity activity = Host.launch().get();
        String grid = WordSearchGenerator.gridText.toString();
        findAll(activity);

        // This loops for at most 200 rounds of 50 ms, about 10 s of looper time. In every round
        // the best-score screen must stay hidden until a new puzzle with a different grid is
        // shown.
        for (int i = 0; i < 200 && !(Host.puzzleShown(activity) && !grid.equals(WordSearchGenerator.gridText.toString())); i++) {
            assertFalse(Host.screen(activity, "bestescore"));
            Host.run(50);
        }
        assertTrue(Host.puzzleShown(activity));
        // HighScores still holds only the earlier entry.
        assertEquals(1, HighScores.count);
    }

    @Test
    public void straightWordsAreFoundFromEitherEnd() throws Exception {
        VrtsMainActivity activity = Host.launch().get();
        WordEntry entry = WordSearchGenerator.entries.get(0);
        int last = entry.length - 1;
        // A two-point drag from the last letter to the first is enough for a straight word.
        Host.drag(activity, new int[] {entry.cols[last], entry.cols[0]}, new int[] {entry.rows[last], entry.rows[0]}, 2);
        Host.run(100);
        assertTrue(entry.found);
    }

    @Test
    public void bendingWordsAreFoundAlongTheirPathOnly() throws Exception {
        Host.preferences("moeilijkheid", 5);
        VrtsMainActivity activity = Host.launch().get();
        WordEntry entry = WordSearchGenerator.entries.get(0);
        int last = entry.length - 1;

        // A straight line from the first to the last letter is not the word's path.
        Host.drag(activity, new int[] {entry.cols[0], entry.cols[last]}, new int[] {entry.rows[0], entry.rows[last]}, 2);
        Host.run(100);
        assertFalse(entry.found);

        // The whole path is dragged from the last letter back to the first, which shows that
        // reverse order also works for a bending word.
        int[] cols = new int[entry.length];
        int[] rows = new int[entry.length];
        for (int i = 0; i < entry.length; i++) {
            cols[i] = entry.cols[last - i];
            rows[i] = entry.rows[last - i];
        }
        Host.drag(activity, cols, rows, entry.length);
        Host.run(100);
        assertTrue(entry.found);
    }

    @Test
    public void questionMarksGiveWayToTheLettersOfAFoundWord() throws Exception {
        Host.preferences("fractievraagtekens", 25);
        VrtsMainActivity activity = Host.launch().get();
        WordEntry hidden = null;
        for (WordEntry entry : WordSearchGenerator.entries) {
            // This keeps the last entry whose cells on the board do not spell the word, that is,
            // one with at least one '?'.
            if (!onBoard(entry).equals(entry.word.toString())) hidden = entry;
        }
        assertNotNull(hidden);
        assertTrue(onBoard(hidden).contains("?"));

        Host.find(activity, hidden);
        Host.run(100);
        assertTrue(hidden.found);
        assertEquals(hidden.word.toString(), onBoard(hidden));
    }

    @Test
    public void bestScoresRankByStarsThenTime() throws Exception {
        // Each row is stars and time. Ranked by stars and then by shorter time, the order is
        // 4/60000, 4/120000, 3/80000, 2/90000, 1/30000, 0/10000, which is the expected times list.
        int[][] scores = {{2, 90000}, {4, 120000}, {4, 60000}, {1, 30000}, {0, 10000}, {3, 80000}};
        for (int[] score : scores) {
            VortoDatabase.insertScore(new StringBuilder("P" + score[0]), new StringBuilder("2026-01-01 10:00:00"), 3, 0, 0, score[0], 10, 10, 12, score[1]);
        }
        // This row has difficulty 5, so loadScores(3) must leave it out, which keeps the count at
        // 6.
        VortoDatabase.insertScore(new StringBuilder("Other level"), new StringBuilder("2026-01-01 10:00:00"), 5, 0, 0, 5, 10, 10, 12, 1000);
        HighScores.loadScores(3);

        assertEquals(6, HighScores.count);
        int[] times = new int[6];
        for (int i = 0; i < 6; i++) times[i] = ((ScoreEntry) HighScores.entries.get(i)).time;
        assertEquals(List.of(60000, 120000, 80000, 90000, 30000, 10000), List.of(times[0], times[1], times[2], times[3], times[4], times[5]));
        // qualifiesForTop compares with the first-ranked entry. 4 stars in 50000 beats 4 stars in
        // 60000, but 70000 does not. Any 5-star time beats it, and 3 stars never does.
        assertTrue(HighScores.qualifiesForTop(50000, 4));
        assertFalse(HighScores.qualifiesForTop(70000, 4));
        assertTrue(HighScores.qualifiesForTop(999999, 5));
        assertFalse(HighScores.qualifiesForTop(1000, 3));

        HighScores.loadScores(2);
        // No score has difficulty 2, and with an empty list any result qualifies, even 0 stars.
        assertEquals(0, HighScores.count);
        assertTrue(HighScores.qualifiesForTop(999999, 0));
    }

    @Test
    public void aSavedGameLoadsAsItWasSaved() throws Exception {
        // An empty code string yields the empty category slots generateBoard takes, so no category
        // is chosen.
        StringBuilder[] categories = CategoryCodec.parseCategories(new StringBuilder());
        WordSearchGenerator.generateBoard(3, 0, 0, 1, 300, 300, 4.0, new StringBuilder("en_GB"), categories, true);
        WordSearchGenerator.startTimer();
        // This marks the first word found with colour 7 by passing its first and last cells, the
        // two-point form a straight word accepts.
        WordSearchGenerator.markFoundWord(new int[] {WordSearchGenerator.entries.get(0).cols[0], WordSearchGenerator.entries.get(0).cols[WordSearchGenerator.entries.get(0).length - 1]},
                new int[] {WordSearchGenerator.entries.get(0).rows[0], WordSearchGenerator.entries.get(0).rows[WordSearchGenerator.entries.get(0).length - 1]}, 7);
        WordSearchGenerator.elapsedTime = 65000L;
        WordSearchGenerator.saveGame();
        String grid = WordSearchGenerator.gridText.toString();
        List<String> words = words();

        Host.restartProcess();
        WordSearchGenerator.loadSavedGame(300, 300, 4.0);
        assertEquals(3, WordSearchGenerator.state);
        assertFalse(WordSearchGenerator.finished);
        assertEquals(grid, WordSearchGenerator.gridText.toString());
        assertEquals(words, words());
        assertEquals(1, WordSearchGenerator.descriptionMode);
        assertTrue(WordSearchGenerator.entries.get(0).found);
        assertEquals(7, WordSearchGenerator.entries.get(0).color);
        // elapsedTime is checked as at least 65000 rather than equal, since time may pass after
        // loading.
        assertTrue(WordSearchGenerator.elapsedTime >= 65000L);

        // A saved word no longer stored: the words before it come back on their own cells.
        VrtsApplication.database.delete("woorden", "_id = ?", new String[] {Long.toString(WordSearchGenerator.entries.get(1).id)});
        Host.restartProcess();
        WordSearchGenerator.loadSavedGame(300, 300, 4.0);
        assertEquals(words.subList(0, 1), words());

        // A game whose words are all found is not resumed.
        for (WordEntry entry : WordSearchGenerator.entries) entry.found = true;
        WordSearchGenerator.saveGame();
        Host.restartProcess();
        WordSearchGenerator.loadSavedGame(300, 300, 4.0);
        // State 1 is expected here, against 3 for the resumed game above.
        assertEquals(1, WordSearchGenerator.state);
        for (WordEntry e : WordSearchGenerator.entries) if (!e.found) System.out.println("UNFOUND " + e.word + " diff=" + WordSearchGenerator.difficulty + " len=" + e.length + " " + java.util.Arrays.toString(java.util.Arrays.copyOf(e.cols, e.length)) + java.util.Arrays.toString(java.util.Arrays.copyOf(e.rows, e.length)));
        assertTrue(WordSearchGenerator.finished);
    }

    private static void findAll(VrtsMainActivity activity) throws InterruptedException {
        // The loop runs over a copy, so it keeps to the words it started with even if finding one
        // changes WordSearchGenerator.entries.
        for (WordEntry entry : new ArrayList<>(WordSearchGenerator.entries)) {
            if (!entry.found) {
                Host.find(activity, entry);
                assertTrue(entry.word + " found", entry.found);
                // 50 ms pass between words, so each find is handled before the next drag.
                Host.run(50);
            }
        }
    }

    /**
     * Each word as "word@row,col row,col ...", with its found flag.
     */
    private static List<String> words() {
        List<String> words = new ArrayList<>();
        for (WordEntry entry : WordSearchGenerator.entries) {
            // For example, a found word KAT on row 0, columns 1 to 3 gives "KAT+@0,1 0,2 0,3 ",
            // ending in a space.
            StringBuilder text = new StringBuilder(entry.word).append(entry.found ? "+" : "-").append('@');
            for (int i = 0; i < entry.length; i++) text.append(entry.rows[i]).append(',').append(entry.cols[i]).append(' ');
            words.add(text.toString());
        }
        return words;
    }

    private static String onBoard(WordEntry entry) {
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < entry.length; i++) {
            // Host.gridRows gives one string per row, so the row index picks the line and the
            // column index picks the character.
            letters.append(Host.gridRows().get(entry.rows[i]).charAt(entry.cols[i]));
        }
        return letters.toString();
    }

    private static boolean straight(WordEntry entry) {
        // The step between the first two cells is taken as the direction. Each later step must
        // repeat it, so cols 2,3,4 with rows 5,5,5 gives 1,0 and is straight. Needs length 2 or
        // more.
        int dc = entry.cols[1] - entry.cols[0];
        int dr = entry.rows[1] - entry.rows[0];
        for (int i = 2; i < entry.length; i++) {
            if (entry.cols[i] - entry.cols[i - 1] != dc || entry.rows[i] - entry.rows[i - 1] != dr) return false;
        }
        return true;
    }

    /**
     * A cell three cells away from the entry's first letter, in a straight line, where no word ends
     * that starts there.
     */
    private static int[] cellsOffWord(WordEntry from) {
        int[][] steps = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, -1}, {1, -1}, {-1, 1}};
        for (int[] step : steps) {
            // Three steps from the first letter: from column 4, row 4, the step 1,-1 reaches
            // column 7, row 1.
            int col = from.cols[0] + 3 * step[0];
            int row = from.rows[0] + 3 * step[1];
            if (!WordSearchGenerator.isInBounds(col, row)) continue;
            boolean word = false;
            for (WordEntry entry : WordSearchGenerator.entries) {
                int last = entry.length - 1;
                // A direction is ruled out if any word runs from the first letter to the target
                // cell, in either direction.
                word |= entry.cols[0] == from.cols[0] && entry.rows[0] == from.rows[0] && entry.cols[last] == col && entry.rows[last] == row;
                word |= entry.cols[last] == from.cols[0] && entry.rows[last] == from.rows[0] && entry.cols[0] == col && entry.rows[0] == row;
            }
            if (!word) return new int[] {col, row};
        }
        // Fails the test when all eight directions leave the grid or end a word.
        throw new AssertionError("no free direction");
    }
}
