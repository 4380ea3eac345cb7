/*
 * Test driver that starts the app as a user would and steps it forward in time. Each test calls
 * newProcess to reset the database helper and the static loader fields, then launch. launch builds
 * the activity and runs the main looper and the AsyncTask serial executor in turns until a puzzle
 * shows. drag, find, newGame and importFile act on the screen, and run, runUntil and awaitTasks
 * let the queued work finish before a test checks results.
 */
package studio.talvatec.vortoserc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.vocab.CategoryStats;
import app.vocab.HighScores;
import app.vocab.ImportSummary;
import app.vocab.LanguageList;
import app.vocab.TextLayoutMetrics;
import app.vocab.VocabularyImporter;
import app.vocab.WordEntry;
import app.vocab.WordSearchGenerator;
import data.DatabaseHelper;
import studio.talvatec.vortoserc.ui.VrtsApplication;
import studio.talvatec.vortoserc.ui.VrtsMainActivity;

/**
 * Runs the app in Robolectric as a user starts it: the manifest's VrtsApplication sets up the
 * database, VrtsMainActivity is launched, and the main looper and the background tasks run until the
 * screen shows what is asked for.
 */
public final class Host {

    private Host() {
    }

    /**
     * A new process: the app's static state and its database start empty, as on a first start.
     * Robolectric keeps static fields from one test to the next, so they are cleared here.
     */
    public static void newProcess() throws Exception {
        // Waiting first ensures that no task from the previous test still uses the helper while it
        // is closed and replaced.
        awaitTasks();
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((DatabaseHelper) instance.get(null)).close();
        }
        // With the static field null, the next getInstance call builds a new helper with a new
        // connection.
        instance.set(null, null);
        // The setup runs on the test thread instead of through StartupTask, so the database is
        // ready before any activity is built.
        VrtsApplication.setUpDatabase();
        restartProcess();
    }

    /**
     * The app is started again: static state is gone, the database and preferences stay.
     */
    public static void restartProcess() throws Exception {
        awaitTasks();
        // Puts each loader field back to the value a fresh process starts with. A new static field
        // that keeps state needs the same reset here, or one test's state leaks into the next.
        WordSearchGenerator.state = 1;
        WordSearchGenerator.boardReady = false;
        WordSearchGenerator.loaded = false;
        WordSearchGenerator.hasEntries = false;
        WordSearchGenerator.finished = true;
        WordSearchGenerator.timing = false;
        WordSearchGenerator.elapsedTime = 0L;
        WordSearchGenerator.entries.clear();
        LanguageList.selected.setLength(0);
        LanguageList.loaded = false;
        HighScores.count = 0;
        HighScores.entries.clear();
        VocabularyImporter.ready = false;
        ImportSummary.loaded = false;
        CategoryStats.loaded = false;
    }

    /**
     * Launches the app and waits until the first puzzle is on screen.
     */
    public static ActivityController<VrtsMainActivity> launch() throws Exception {
        // setup() takes the activity through create, start and resume, so its first puzzle request
        // is already under way when settle starts waiting.
        ActivityController<VrtsMainActivity> controller = Robolectric.buildActivity(VrtsMainActivity.class).setup();
        settle(controller.get());
        return controller;
    }

    /**
     * Waits until a puzzle is on screen and no other is on its way. At a start both onResume and
     * the saved-game check ask for a new puzzle 200 ms later; on a device the saved-game task still
     * sleeps its two seconds when the first asks, here that sleep passes at once and both come
     * through, so the host waits for the second puzzle too.
     */
    public static void settle(VrtsMainActivity activity) throws InterruptedException {
        runUntil(() -> puzzleShown(activity));
        // 1000 ms leaves ample room for the 200 ms delay of the second request, and the second
        // runUntil then waits until that puzzle is on screen too.
        run(1000);
        runUntil(() -> puzzleShown(activity));
    }

    public static boolean puzzleShown(VrtsMainActivity activity) {
        // A puzzle counts as shown only when four things agree: the state, the resumed fragment,
        // the grid view and a non-empty word list.
        return WordSearchGenerator.state == 3 && screen(activity, "puzzel") && activity.findViewById(R.id.grid) != null
                && ((ViewGroup) activity.findViewById(R.id.wordsList)).getChildCount() > 0;
    }

    /**
     * True when the fragment with this tag is the one resumed in the activity's container.
     */
    public static boolean screen(VrtsMainActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_een_container);
        // isResumed excludes a fragment that is being replaced or is not yet started, so the check
        // does not pass in the middle of a fragment switch.
        return fragment != null && tag.equals(fragment.getTag()) && fragment.isResumed();
    }

    /**
     * Waits for the background tasks queued so far: AsyncTask runs them one at a time.
     */
    public static void awaitTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The executor runs tasks in queue order, so the countdown runs only after every task
        // queued before it; tasks queued later are not waited for. The 60 s timeout fails the test
        // instead of letting it hang.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue("background tasks finished", done.await(60, TimeUnit.SECONDS));
    }

    /**
     * Keeps the serial executor busy, as an earlier task would, until the latch is counted down.
     */
    public static CountDownLatch busyBackground() {
        CountDownLatch busy = new CountDownLatch(1);
        // Any task queued after this one waits behind it, so a test can look at the app while its
        // work is still pending. The latch must be counted down, or the next awaitTasks fails
        // after 60 s.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return busy;
    }

    /**
     * Lets the app run for the given time: the main looper and the background tasks.
     */
    public static void run(long millis) throws InterruptedException {
        // Each 50 ms step first drains the background tasks and then moves the looper clock, so
        // results posted by a task are handled in the same step. Steps are whole, so run(120)
        // advances 150 ms, and run(0) only drains and idles.
        for (long t = 0; t < millis; t += 50) {
            awaitTasks();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        awaitTasks();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Allows at most 1200 rounds of 50 ms, a minute of app time, before the final assertion
        // fails.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            run(50);
        }
        assertTrue("the app reached the expected state", condition.getAsBoolean());
    }

    /**
     * Drags a finger over the grid from cell to cell, touching each cell's centre.
     */
    public static void drag(VrtsMainActivity activity, int[] cols, int[] rows, int count) {
        View grid = activity.findViewById(R.id.grid);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < count; i++) {
            // The first of the count points is sent as ACTION_DOWN and the rest as ACTION_MOVE,
            // one ms apart, and ACTION_UP follows on the last point. count must be at least 1 and
            // no larger than either array's length, or an index throws.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + i, action, centreX(cols[i]), centreY(rows[i]), 0);
            grid.dispatchTouchEvent(event);
            event.recycle();
        }
        MotionEvent up = MotionEvent.obtain(time, time + count, MotionEvent.ACTION_UP, centreX(cols[count - 1]), centreY(rows[count - 1]), 0);
        grid.dispatchTouchEvent(up);
        up.recycle();
    }

    /**
     * Drags over a word as a player who found it does: from its first to its last letter when words
     * run straight (difficulty 1 to 3), along its path when they bend.
     */
    public static void find(VrtsMainActivity activity, WordEntry entry) {
        if (WordSearchGenerator.difficulty < 4) {
            int last = entry.length - 1;
            // With two points, the grid sees the press on the first letter and the release on the
            // last, with nothing in between.
            drag(activity, new int[] {entry.cols[0], entry.cols[last]}, new int[] {entry.rows[0], entry.rows[last]}, 2);
        } else {
            drag(activity, entry.cols, entry.rows, entry.length);
        }
    }

    /**
     * Sets preferences as the preferences screen stores them, before the app starts.
     */
    public static void preferences(String key, int value) {
        // commit writes synchronously, unlike apply, so the value is stored before the app reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt(key, value).commit();
    }

    private static float centreX(int col) {
        // Every cell has padding on both sides, so column c's centre lies past 2c + 1 paddings and
        // c + 0.5 letter widths. Column 0 is offsetX + paddingX + textWidth / 2, and column 2 is
        // offsetX + 5 paddingX + 2.5 textWidth; centreY works the same way for rows.
        return TextLayoutMetrics.offsetX + (col * 2 + 1) * TextLayoutMetrics.paddingX + (col + 0.5f) * TextLayoutMetrics.textWidth;
    }

    private static float centreY(int row) {
        return TextLayoutMetrics.offsetY + (row * 2 + 1) * TextLayoutMetrics.paddingY + (row + 0.5f) * TextLayoutMetrics.textHeight;
    }

    /**
     * Taps New game, confirms that the unfinished puzzle may go, and waits for the new puzzle.
     */
    public static void newGame(VrtsMainActivity activity) throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.action_nieuw_spel);
        // Gives the ConsentDialog time to show; its OK button then calls onCancelRequested(2) on
        // the activity, and settle waits for the resulting puzzle.
        run(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(activity);
    }

    /**
     * Taps Import and picks the file in the document picker that it opens; returns the picker's
     * intent.
     */
    public static Intent importFile(VrtsMainActivity activity, File file) {
        shadowOf(activity).clickMenuItem(R.id.action_import);
        // The menu item starts the picker for a result, and receiveResult answers it with the
        // file's uri as though the user had chosen it. The import itself is not waited for here.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return picker.intent;
    }

    /**
     * The texts of the word list, in the order shown.
     */
    public static List<String> wordList(VrtsMainActivity activity) {
        ViewGroup list = activity.findViewById(R.id.wordsList);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every child of the list is taken to be a TextView; any other view throws
            // ClassCastException.
            words.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return words;
    }

    /**
     * The grid row by row, as the letters stand on the board.
     */
    public static List<String> gridRows() {
        List<String> rows = new ArrayList<>();
        int width = WordSearchGenerator.getBoardWidth();
        for (int row = 0; row < WordSearchGenerator.getBoardHeight(); row++) {
            // gridText holds the rows back to back, width letters each, so with width 10, row 2 is
            // characters 20 to 29.
            rows.add(WordSearchGenerator.gridText.substring(row * width, (row + 1) * width));
        }
        return rows;
    }
}
