/*
 * Tests the preferences screen of VrtsMainActivity, its category list and colour picker, and how
 * the saved choices reach the next puzzle and a new process. Each test opens the screen from the
 * action_voorkeuren menu item and waits for Host to report "voorkeuren". The category spinner is
 * driven through the AlertDialog list it opens once its four lines are loaded. Leaving with
 * action_annuleren or Back is what writes the choices to the default SharedPreferences. The checks
 * then read those keys, the activity's fields or WordSearchGenerator and HighScores, and
 * Host.restartProcess shows what survives.
 */
package studio.talvatec.vortoserc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import androidx.preference.PreferenceManager;

import app.vocab.CategoryStats;
import app.vocab.HighScores;
import app.vocab.VortoDatabase;
import app.vocab.WordEntry;
import app.vocab.WordSearchGenerator;
import studio.talvatec.vortoserc.ui.ColorPickerDialog;
import studio.talvatec.vortoserc.ui.VrtsMainActivity;
import studio.talvatec.vortoserc.ui.VrtsMultiSpinner;
import tasks.LanguageLoader;
import util.CategoryCodec;

/**
 * The preferences screen, its colour picker and the screen orientation, through VrtsMainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * Runs Host.newProcess before every test, so the preferences and stored data start afresh for
     * each test.
     */
    @Before
    public void firstStart() throws Exception {
        Host.newProcess();
    }

    @Test
    public void leavingThePreferencesSavesThemForTheNextPuzzle() throws Exception {
        // A score at difficulty 5 makes HighScores.count show whether the scores were reloaded for
        // the new difficulty.
        VortoDatabase.insertScore(new StringBuilder("Ada"), new StringBuilder("2026-01-01 10:00:00"), 5, 0, 0, 5, 10, 10, 12, 1000);
        VrtsMainActivity activity = Host.launch().get();
        openPreferences(activity);
        ((Spinner) activity.findViewById(R.id.spMoeilijkheidsGraad)).setSelection(4);
        ((Spinner) activity.findViewById(R.id.spOmschrijving)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.spVraagtekens)).setSelection(2);
        chooseFood(activity);
        assertEquals("Food 12 (11)", CategoryStats.lines.get(2));

        shadowOf(activity).clickMenuItem(R.id.action_annuleren);
        Host.runUntil(() -> Host.puzzleShown(activity));
        // The background tasks are awaited before HighScores is read, so its reload for difficulty
        // 5 is done.
        Host.awaitTasks();
        assertEquals(5, HighScores.difficulty);
        assertEquals(1, HighScores.count);
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(activity);
        // The spinner positions map to stored values: position 4 of spMoeilijkheidsGraad gives 5,
        // position 2 of spVraagtekens gives 10, and position 1 of spOmschrijving gives 1.
        assertEquals(5, stored.getInt("moeilijkheid", 0));
        assertEquals(10, stored.getInt("fractievraagtekens", 0));
        assertEquals(1, stored.getInt("omschrijving", 0));
        assertFalse(stored.getBoolean("allecategorien", true));

        Host.newGame(activity);
        assertEquals(5, WordSearchGenerator.difficulty);
        assertEquals(10, WordSearchGenerator.questionCount);
        for (WordEntry entry : WordSearchGenerator.entries) {
            assertEquals("Food", entry.category.toString());
        }
        WordEntry first = WordSearchGenerator.entries.get(0);
        // With omschrijving 1 each word is listed with its definition in brackets.
        assertEquals(first.word + " (" + first.definition + ")", Host.wordList(activity).get(0));
    }

    @Test
    public void aNewGameMadeWhileTheBackgroundIsBusyKeepsTheChosenCategory() throws Exception {
        VrtsMainActivity activity = Host.launch().get();
        openPreferences(activity);
        chooseFood(activity);
        shadowOf(activity).clickMenuItem(R.id.action_annuleren);
        Host.runUntil(() -> Host.puzzleShown(activity));

        // An earlier task (an import reading its file, say) keeps the serial executor busy. The
        // progress spinner animates meanwhile: frames come at the looper's clock, not at once.
        ShadowChoreographer.setPaused(true);
        CountDownLatch busy = Host.busyBackground();
        shadowOf(activity).clickMenuItem(R.id.action_nieuw_spel);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This runs 20 rounds of 50 ms, about one second of main-looper time, while the generator
        // waits behind the busy task.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        busy.countDown();
        Host.settle(activity);
        for (WordEntry entry : WordSearchGenerator.entries) {
            assertEquals("Food", entry.category.toString());
        }
    }

    @Test
    public void aShownCategoryListStaysWholeWhileAnotherLanguageLoads() throws Exception {
        VrtsMainActivity activity = Host.launch().get();
        openPreferences(activity);
        VrtsMultiSpinner categories = activity.findViewById(R.id.spCategorie);
        Host.runUntil(() -> categories.getAdapter() != null && categories.selected.length == 4);
        // This keeps a reference to the list object the screen shows, not a copy of it.
        List<?> shown = CategoryStats.lines;
        List<Object> before = new ArrayList<>(shown);

        new LanguageLoader("nl_NL").start();
        Host.awaitTasks();
        // The shown list is unchanged while CategoryStats.lines now holds a single line. This
        // means the loader replaces the list rather than editing it in place.
        assertEquals(before, shown);
        assertEquals(Arrays.asList("Alle categorieën 0 (0)"), CategoryStats.lines);
    }

    @Test
    public void checkingAllCategoriesClearsTheOtherChecksOnScreen() throws Exception {
        VrtsMainActivity activity = Host.launch().get();
        openPreferences(activity);
        ListView choices = openCategories(activity);
        // Checking Food (item 2) clears the all-categories check at item 0.
        shadowOf(choices).performItemClick(2);
        assertFalse(choices.isItemChecked(0));
        shadowOf(choices).performItemClick(0);
        // Checking item 0 afterwards leaves only it selected, both in the spinner's array and on
        // the list.
        assertArrayEquals(new boolean[] {true, false, false, false}, ((VrtsMultiSpinner) activity.findViewById(R.id.spCategorie)).selected);
        assertFalse(choices.isItemChecked(2));
    }

    @Test
    public void aPickedBackgroundColourIsKeptAndShownOnThePuzzle() throws Exception {
        VrtsMainActivity activity = Host.launch().get();
        openPreferences(activity);
        activity.findViewById(R.id.tvwAchtergrondKleur).performClick();
        Host.runUntil(() -> Host.screen(activity, "kleurkiezer"));
        assertEquals(activity.getString(R.string.fragment_kleurkiezer_achtergrond), ((TextView) activity.findViewById(R.id.fragment_een_header)).getText().toString());
        // Hue 120 at full saturation and brightness is the colour expected for "green".
        int green = pick(activity, 120f);

        // The picker's action brings the colour back to the preferences.
        shadowOf(activity).clickMenuItem(R.id.action_annuleren);
        Host.runUntil(() -> Host.screen(activity, "voorkeuren"));
        assertEquals(green, ((ColorDrawable) activity.findViewById(R.id.tvwAchtergrondKleur).getBackground()).getColor());

        shadowOf(activity).clickMenuItem(R.id.action_annuleren);
        Host.runUntil(() -> Host.puzzleShown(activity));
        // 500 ms pass after leaving, before the stored key and the puzzle backgrounds are
        // compared.
        Host.run(500);
        assertEquals(green, PreferenceManager.getDefaultSharedPreferences(activity).getInt("achtergrondkleur", 0));
        assertEquals(green, ((ColorDrawable) activity.findViewById(R.id.words).getBackground()).getColor());
        assertEquals(green, ((ColorDrawable) activity.findViewById(R.id.fragmenten).getBackground()).getColor());

        // Back on the picker keeps the colour there was.
        openPreferences(activity);
        activity.findViewById(R.id.tvwAchtergrondKleur).performClick();
        Host.runUntil(() -> Host.screen(activity, "kleurkiezer"));
        pick(activity, 240f);
        // Back is pressed on the picker with hue 240 chosen, so the stored and shown colour must
        // stay green.
        activity.onBackPressed();
        Host.runUntil(() -> Host.puzzleShown(activity));
        Host.run(500);
        assertEquals(green, PreferenceManager.getDefaultSharedPreferences(activity).getInt("achtergrondkleur", 0));
        assertEquals(green, ((ColorDrawable) activity.findViewById(R.id.words).getBackground()).getColor());
    }

    @Test
    public void anotherOrientationDropsTheSavedGameAndRestarts() throws Exception {
        VrtsMainActivity activity = Host.launch().get();
        Host.find(activity, WordSearchGenerator.entries.get(0));
        Host.run(500);
        // Finding one word leaves one saved game for Build.MODEL.
        assertEquals(1, VortoDatabase.queryGamesByPlayer(new StringBuilder(Build.MODEL)).getCount());
        openPreferences(activity);
        activity.findViewById(R.id.rbLiggend).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_annuleren);
        // Leaving the screen applies the new orientation: the saved game is dropped and the
        // activity is started again.
        Host.run(500);

        assertEquals(0, VortoDatabase.queryGamesByPlayer(new StringBuilder(Build.MODEL)).getCount());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("schermorientatie", true));
        // The restart intent is read from the application's shadow, not the activity's.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VrtsMainActivity.class.getName(), restart.getComponent().getClassName());
        VrtsMainActivity restarted = Robolectric.buildActivity(VrtsMainActivity.class, restart).setup().get();
        // The restarted activity, built from that intent, requests sensor landscape, which fits
        // schermorientatie now being false.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, restarted.getRequestedOrientation());
    }

    @Test
    public void chosenCategoriesRoundTripThroughTheirCodes() {
        // The activity is built but not set up, and serves only as the context for the spinner
        // made below.
        VrtsMainActivity activity = Robolectric.buildActivity(VrtsMainActivity.class).get();
        List<String> items = Arrays.asList("All categories", "Animals 12 (10)", "Food 12 (11)", "Colours 12 (10)");
        StringBuilder[] chosen = CategoryCodec.parseCategories(new StringBuilder());
        chosen[0].append(items.get(1));
        chosen[1].append(items.get(3));
        // encode joins the filled slots with "+", skipping empty ones, so Animals and Colours give
        // "Animals 12 (10)+Colours 12 (10)".
        StringBuilder codes = CategoryCodec.encode(chosen);
        assertEquals("Animals 12 (10)+Colours 12 (10)", codes.toString());
        StringBuilder[] decoded = CategoryCodec.parseCategories(codes);
        // Decoding always yields 20 slots, so encoding them again must give the same code string.
        assertEquals(20, decoded.length);
        assertEquals(codes.toString(), CategoryCodec.encode(decoded).toString());

        VrtsMultiSpinner spinner = new VrtsMultiSpinner(activity, null);
        spinner.setItems(items, CategoryCodec.encode(decoded).toString(), false, "");
        // setItems checks the lines whose text appears in the codes, here items 1 and 3.
        assertArrayEquals(new boolean[] {false, true, false, true}, spinner.selected);
    }

    @Test
    public void theFontSliderStepsByThree() throws Exception {
        VrtsMainActivity activity = Host.launch().get();
        openPreferences(activity);
        SeekBar slider = activity.findViewById(R.id.skbFontAanpassing);
        TextView label = activity.findViewById(R.id.voorkeur_selectie_font_aanpassing_waarde);
        // Each pair is slider progress and expected adjustment. The values fit progress minus 44,
        // rounded to the nearest multiple of three: 33 gives -11, then -12, and 90 gives 46, then
        // 45.
        int[][] progressAndAdjustment = {{33, -12}, {47, 3}, {44, 0}, {90, 45}};
        for (int[] step : progressAndAdjustment) {
            slider.setProgress(step[0]);
            assertEquals(step[1], activity.fontSizeAdjust);
        }
        // The label keeps the last value set, 90, shown as +45.
        assertEquals("Letter size +45", label.getText().toString());
    }

    @Test
    public void storedPreferencesComeBackAfterARestart() throws Exception {
        ActivityController<VrtsMainActivity> controller = Host.launch();
        VrtsMainActivity activity = controller.get();
        openPreferences(activity);
        ((Spinner) activity.findViewById(R.id.spOmschrijving)).setSelection(2);
        // This click turns markingFound off, and it must still be off after the restart.
        activity.findViewById(R.id.cbMarkeringKleur).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_annuleren);
        Host.runUntil(() -> Host.puzzleShown(activity));
        controller.pause().stop().destroy();

        Host.restartProcess();
        VrtsMainActivity again = Host.launch().get();
        assertEquals(2, again.descriptionMode);
        assertFalse(again.markingFound);
        // The language was never changed, so it is still en_GB after the restart.
        assertEquals("en_GB", again.languageBuilder.toString());
        openPreferences(again);
        assertEquals(2, ((Spinner) again.findViewById(R.id.spOmschrijving)).getSelectedItemPosition());
    }

    /**
     * Chooses Food alone in the categories of the preferences screen.
     */
    private static void chooseFood(VrtsMainActivity activity) throws InterruptedException {
        ListView choices = openCategories(activity);
        // The first click toggles the all-categories item at 0, and the second checks Food at 2,
        // before the dialog's positive button is pressed.
        shadowOf(choices).performItemClick(0);
        shadowOf(choices).performItemClick(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Opens the list of categories once the language's categories are in; returns its checks.
     */
    private static ListView openCategories(VrtsMainActivity activity) throws InterruptedException {
        VrtsMultiSpinner categories = activity.findViewById(R.id.spCategorie);
        // The dialog is only opened once the adapter holds four lines: the all-categories line and
        // three categories. A further 500 ms follow before the click.
        Host.runUntil(() -> categories.getAdapter() != null && categories.selected.length == 4);
        Host.run(500);
        categories.performClick();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static void openPreferences(VrtsMainActivity activity) throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.action_voorkeuren);
        Host.runUntil(() -> Host.screen(activity, "voorkeuren"));
    }

    /**
     * Touches the hue slider at the given hue, then the top right corner of the square: full
     * saturation and brightness. Returns the colour the picker shows as the new one.
     */
    private static int pick(VrtsMainActivity activity, float hue) {
        View slider = activity.findViewById(R.id.kleurkiezer_viewHue);
        View square = activity.findViewById(R.id.kleurkiezer_viewSatBri);
        // The hue runs from 360 at the top of the slider to 0 at the bottom. For a height of 300,
        // hue 120 is touched at y 200.
        touch(slider, 0f, slider.getMeasuredHeight() * (360f - hue) / 360f);
        // The square's top right corner, x equal to its width and y 0, gives saturation 1 and
        // brightness 1.
        touch(square, square.getMeasuredWidth(), 0f);
        int colour = ((ColorPickerDialog) activity.getSupportFragmentManager().findFragmentByTag("kleurkiezer")).getColor();
        assertEquals(Color.HSVToColor(new float[] {hue, 1f, 1f}), colour);
        assertEquals(colour, ((ColorDrawable) activity.findViewById(R.id.kleurkiezer_nieuwe_kleur).getBackground()).getColor());
        return colour;
    }

    private static void touch(View view, float x, float y) {
        // The down and up events land on the same point 1 ms apart, so each acts as one tap.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
    }
}
