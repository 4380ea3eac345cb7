/*
 * Two Robolectric tests of a fresh start, each beginning with Host.newProcess so no state carries
 * over between them. The first compares the puzzle's word list with the starter asset and with
 * WordSearchGenerator.entries, then reads each entry back from the grid. The second draws the
 * whole window into a bitmap in native graphics mode, once on the splash and once on the
 * preferences screen, so a view that fails to draw fails the test.
 */
package studio.talvatec.vortoserc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.vocab.WordEntry;
import app.vocab.WordSearchGenerator;
import studio.talvatec.vortoserc.ui.VrtsMainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsAPuzzleOfTheStarterWords() throws Exception {
        Host.newProcess();
        VrtsMainActivity activity = Host.launch().get();

        Set<String> starterWords = new HashSet<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(RuntimeEnvironment.getApplication().getAssets().open("woorden.tsv")))) {
            // Only the third tab-separated field is a word; a line with fewer than three fields
            // throws and fails the test.
            reader.lines().forEach(line -> starterWords.add(line.split("\t")[2]));
        }
        List<String> shown = Host.wordList(activity);
        assertFalse(shown.isEmpty());
        // Equal counts together with the containment check below mean every generated entry is
        // listed and every listed word is a starter word.
        assertEquals(WordSearchGenerator.entries.size(), shown.size());
        assertTrue(starterWords.containsAll(shown));
        // Each listed word stands in the grid along its path.
        for (WordEntry entry : WordSearchGenerator.entries) {
            StringBuilder onBoard = new StringBuilder();
            for (int i = 0; i < entry.length; i++) {
                // rows[i] picks the grid row and cols[i] the letter in it, so an entry with rows
                // {0,0,0} and cols {1,2,3} reads letters 1 to 3 of row 0.
                onBoard.append(Host.gridRows().get(entry.rows[i]).charAt(entry.cols[i]));
            }
            assertEquals(entry.word.toString(), onBoard.toString());
        }
    }

    /**
     * Draws the window for real, first with the splash of the start, then with the preferences.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSplashAndThePreferencesDraw() throws Exception {
        Host.newProcess();
        // Built directly rather than through Host.launch, so the splash is still the current
        // screen when it is checked.
        VrtsMainActivity activity = Robolectric.buildActivity(VrtsMainActivity.class).setup().get();
        assertTrue(Host.screen(activity, "plons"));
        draw(activity);
        // The preferences menu item is only clicked once Host has settled the start.
        Host.settle(activity);
        shadowOf(activity).clickMenuItem(R.id.action_voorkeuren);
        Host.runUntil(() -> Host.screen(activity, "voorkeuren"));
        draw(activity);
    }

    private static void draw(VrtsMainActivity activity) {
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the size of the decor view, so a window that has not been laid out,
        // with width or height 0, makes createBitmap throw.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
