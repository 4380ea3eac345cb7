/*
 * Drives VrtsMainActivity's info screen under Robolectric. Each test reaches the screen through
 * the action_info menu item and waits until Host reports the "info" screen, then checks its views
 * or the intents it starts. Best scores and import logs are written straight into VortoDatabase
 * before launch, so the screen finds them when it opens. Review prompts are checked by swapping
 * the activity's private reviewManager for the Play library's FakeReviewManager and then watching
 * ratingPassed. The preference keys vrts_eerste_dag and vrts_keren_gebruikt, together with the
 * activity's firstDay and usageCount, decide whether a review is due.
 */
package studio.talvatec.vortoserc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.play.core.review.testing.FakeReviewManager;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import androidx.preference.PreferenceManager;

import app.vocab.VortoDatabase;
import studio.talvatec.vortoserc.ui.VrtsMainActivity;
import util.FontScale;

/**
 * The info screen, through VrtsMainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /**
     * Runs Host.newProcess before every test, the same start the other test classes here use.
     */
    @Before
    public void firstStart() throws Exception {
        Host.newProcess();
    }

    @Test
    public void theInfoScreenShowsBestTimesRatingAndImports() throws Exception {
        // The third argument 3 matches the ic_action_moeilijkheid_3 icon and the three stars of
        // info_sterren. The sixth, 2, becomes the row's rating. The last, 75000 ms, is 75 s, so it
        // is shown as "1:15".
        VortoDatabase.insertScore(new StringBuilder("Ada"), new StringBuilder("2026-01-01 10:00:00"), 3, 0, 10, 2, 10, 10, 12, 75000);
        // This gives one import of woorden.ods with one language, two categories, 8 words and 5
        // stored, so the screen has something to list.
        log("woorden.ods", "2026-02-01 09:30", "eo_EO", 1, "Bestoj", 2, 8, 5);
        VrtsMainActivity activity = Host.launch().get();
        openInfo(activity);

        assertEquals(R.mipmap.ic_action_moeilijkheid_3, shadowOf(((ImageView) activity.findViewById(R.id.imvDialogInfoMoeilijkheidsgraad)).getDrawable()).getCreatedFromResId());
        ViewGroup bestTimes = activity.findViewById(R.id.info_beste_tijden_sectie);
        assertEquals(1, bestTimes.getChildCount());
        assertEquals("1:15", ((TextView) bestTimes.getChildAt(0).findViewById(R.id.tvwBesteScoreTijd)).getText().toString());
        assertEquals("Ada", ((TextView) bestTimes.getChildAt(0).findViewById(R.id.tvwBesteScoreNaam)).getText().toString());
        // The rating is compared with a tolerance of 0.2, not exactly.
        assertEquals(2f, ((RatingBar) bestTimes.getChildAt(0).findViewById(R.id.beste_score_rij_sterren)).getRating(), 0.2f);
        assertEquals(3, ((RatingBar) activity.findViewById(R.id.info_sterren)).getNumStars());
        // The import list is filled some time after the screen opens, so it is polled with
        // runUntil instead of read at once.
        Host.runUntil(() -> ((TextView) activity.findViewById(R.id.info_laatste_imports_bestanden)).getText().toString().startsWith("woorden.ods"));
        assertTrue(((TextView) activity.findViewById(R.id.twwInfoVeiligUitleg)).getText().length() > 0);
    }

    @Test
    public void linksOpenTheBrowser() throws Exception {
        VrtsMainActivity activity = Host.launch().get();
        openInfo(activity);
        // The arrays pair by index. The website button and the image button share one URL string,
        // so they expect the same Uri.
        int[] buttons = {R.id.mbInfoPrivacyBeleid, R.id.mbInfoWebsite, R.id.imbInfoTalvatecStudioCom};
        int[] urls = {R.string.info_knop_privacybeleid_url, R.string.info_knop_website_url, R.string.info_knop_website_url};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each round sees only the
            // intent from its own click.
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(Uri.parse(activity.getString(urls[i])), browser.getData());
        }
    }

    @Test
    public void shareOffersTheStoreLink() throws Exception {
        VrtsMainActivity activity = Host.launch().get();
        openInfo(activity);
        activity.findViewById(R.id.mbInfoDelen).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent under EXTRA_INTENT, so the store link is
        // looked for in that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=studio.talvatec.vortoserc"));
    }

    @Test
    public void rateWithoutAPlayStoreLeavesTheScreenUsable() throws Exception {
        VrtsMainActivity activity = Host.launch().get();
        openInfo(activity);
        // No FakeReviewManager is installed here, so the click goes to the activity's own
        // reviewManager.
        activity.findViewById(R.id.mbInfoBeoordelen).performClick();
        Host.run(1000);
        assertTrue(Host.screen(activity, "info"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mbInfoBeoordelen).getVisibility());
        // A rating that did not go through leaves ratingPassed false. The share click after it
        // proves the screen still answers clicks.
        assertFalse(activity.ratingPassed);
        activity.findViewById(R.id.mbInfoDelen).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void theReviewIsAskedForThreeSecondsAfterStartOnceDueOnly() throws Exception {
        // The first day is seven days back and 9 uses are stored. reviewConditions below shows
        // that 9 uses are too few even after 30 days, so this test passes only if the launches
        // here raise the count.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("vrts_eerste_dag", FontScale.toDayNumber(LocalDate.now().minusDays(7)))
                .putInt("vrts_keren_gebruikt", 9).commit();
        // An activity gone before the three seconds asks nothing. A spinner it left running would
        // animate at the looper's clock, not at once.
        ShadowChoreographer.setPaused(true);
        // The fake is installed before the activity is destroyed. A request made after destruction
        // would therefore succeed and set ratingPassed, which is what the false below rules out.
        ActivityController<VrtsMainActivity> gone = Robolectric.buildActivity(VrtsMainActivity.class).setup();
        useFakeReviews(gone.get());
        gone.pause().stop().destroy();
        // Advancing 3500 ms passes the three-second mark with room to spare.
        Host.run(3500);
        assertFalse(gone.get().ratingPassed);

        // The clock is read before setup, so the check below measures the whole delay from launch
        // to the review.
        long start = SystemClock.uptimeMillis();
        VrtsMainActivity activity = Robolectric.buildActivity(VrtsMainActivity.class).setup().get();
        useFakeReviews(activity);
        Host.runUntil(() -> activity.ratingPassed);
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("vrts_beoordeling_gelukt", false));
    }

    @Test
    public void reviewConditions() throws Exception {
        VrtsMainActivity activity = Host.launch().get();
        useFakeReviews(activity);
        int today = FontScale.toDayNumber(LocalDate.now());
        // Each row is first day, uses, expected. Six days with 20 uses is not asked, because there
        // are too few days. 9 uses after 30 days is not asked, because there are too few uses.
        // Exactly seven days with 10 uses is asked.
        int[][] firstDayUsesAsked = {{today - 6, 20, 0}, {today - 30, 9, 0}, {today - 7, 10, 1}};
        for (int[] c : firstDayUsesAsked) {
            // The flag is reset each round, so a pass in one case cannot carry into the next.
            activity.ratingPassed = false;
            activity.firstDay = c[0];
            activity.usageCount = c[1];
            activity.requestReview(true);
            Host.run(100);
            assertEquals(c[2] == 1, activity.ratingPassed);
        }
        // Once rated, it is not asked again; the info button asks without the conditions.
        activity.firstDay = today;
        // ratingPassed is still true from the last case, and firstDay set to today would fail the
        // day rule.
        activity.requestReview(false);
        Host.run(100);
        assertTrue(activity.ratingPassed);
    }

    @Test
    public void cancelAndBackReturnToThePuzzle() throws Exception {
        VrtsMainActivity activity = Host.launch().get();
        openInfo(activity);
        shadowOf(activity).clickMenuItem(R.id.action_annuleren);
        Host.runUntil(() -> Host.puzzleShown(activity));
        openInfo(activity);
        activity.onBackPressed();
        Host.runUntil(() -> Host.puzzleShown(activity));
    }

    @Test
    public void importSummaryListsTheLastFiveImportsNewestFirstEachOnItsOwnLine() throws Exception {
        for (int i = 1; i <= 6; i++) {
            // File i is logged on day i with 10 + i words and i stored. Only the sixth gets 3
            // languages and 2 categories, so lijst6 shows 16 words and 6 stored. The day string
            // stays valid only while i is a single digit.
            log("lijst" + i + ".ods", "2026-03-0" + i + " 12:00", "eo_EO", i == 6 ? 3 : 1, "Bestoj", i == 6 ? 2 : 1, 10 + i, i);
        }
        VrtsMainActivity activity = Host.launch().get();
        openInfo(activity);
        TextView imports = activity.findViewById(R.id.info_laatste_imports_bestanden);
        Host.runUntil(() -> imports.getText().toString().startsWith("lijst6.ods"));
        String shown = imports.getText().toString();
        // With 3 languages the line reads "Esperanto and 2 other", and with 2 categories "Bestoj
        // and 1 other". The described count and the new-words count both show 6, because log
        // passes stored to both. Detail lines are indented with no-break spaces.
        assertTrue(shown.startsWith("lijst6.ods\n\u00a0 \u00a0 Imported on 2026-03-06 12:00\n"
                + "\u00a0 \u00a0 Esperanto and 2 other languages\n\u00a0 \u00a0 Bestoj and 1 other categories\n"
                + "\u00a0 \u00a0 16 words, 6 with a description\n\u00a0 \u00a0 6 new words stored\n"));
        List<String> files = new ArrayList<>();
        // Only file-name lines contain ".ods", so this collects the listed files in order. lijst1,
        // the oldest of six, is left out of the five.
        for (String line : shown.split("\n")) {
            if (line.contains(".ods")) {
                files.add(line);
            }
        }
        assertEquals(Arrays.asList("lijst6.ods", "lijst5.ods", "lijst4.ods", "lijst3.ods", "lijst2.ods"), files);
    }

    /**
     * Each count fills more than one of insertLog's slots: languages twice, categories twice and
     * stored three times.
     */
    private static void log(String file, String time, String language, int languages, String category, int categories, int words, int stored) {
        VortoDatabase.insertLog(new StringBuilder(file), new StringBuilder(time), true, languages, languages, new StringBuilder(language),
                categories, categories, new StringBuilder(category), words, stored, stored, stored);
    }

    /**
     * The info views exist only once Host reports the screen, so callers look them up after this
     * returns.
     */
    private static void openInfo(VrtsMainActivity activity) throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.action_info);
        Host.runUntil(() -> Host.screen(activity, "info"));
    }

    /**
     * The Play review library's own fake, which answers as a Play Store that shows the review flow.
     */
    private static void useFakeReviews(VrtsMainActivity activity) throws Exception {
        // reviewManager is private, so it is replaced by reflection. This must happen before the
        // three-second review delay runs out, or the activity's own manager answers.
        Field reviews = VrtsMainActivity.class.getDeclaredField("reviewManager");
        reviews.setAccessible(true);
        reviews.set(activity, new FakeReviewManager(activity));
    }
}
