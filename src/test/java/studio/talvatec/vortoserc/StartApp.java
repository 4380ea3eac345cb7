/*
 * Everything runs through Host: it resets the process, launches the main activity and runs it for
 * 2000 before anything is read. The screen name, the action-bar title and timer, the grid rows and
 * the word list are then printed in that order. The import branch runs only after this, so its
 * toasts follow the puzzle printout.
 */
package studio.talvatec.vortoserc;

import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.vocab.VocabularyImporter;
import studio.talvatec.vortoserc.ui.VrtsMainActivity;

/**
 * The README's start command: starts the app in Robolectric, its host here, and prints what a user
 * sees once the first puzzle is on screen. With -Dimport=file.ods it then taps Import, picks that
 * file in the document picker and prints the toasts of the import.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.newProcess();
        VrtsMainActivity activity = Host.launch().get();
        Host.run(2000);
        System.out.println();
        // "puzzel" is the screen name Host checks; any other screen, such as the splash still
        // showing, prints as "other".
        System.out.println("Screen: " + (Host.screen(activity, "puzzel") ? "puzzle" : "other"));
        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle() + "   time "
                + ((TextView) activity.findViewById(R.id.tv_actionbar_tijd)).getText());
        System.out.println("Grid:");
        for (String row : Host.gridRows()) {
            // Replacing the empty string puts a space around every letter, so "KAT" becomes " K A
            // T " and then "K A T" after trim.
            System.out.println("  " + row.replace("", " ").trim());
        }
        System.out.println("Words:");
        for (String word : Host.wordList(activity)) {
            System.out.println("  " + word);
        }
        if (System.getProperty("import") != null) {
            Host.importFile(activity, new File(System.getProperty("import")).getAbsoluteFile());
            // The toast read right after the tap belongs to the start of the import, not its
            // result.
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast().toString().replace('\n', ' '));
            // Waits until the importer has stopped and the latest toast holds the new-words text,
            // so the result toast is printed and not an older one.
            Host.runUntil(() -> !VocabularyImporter.busy && ShadowToast.getTextOfLatestToast().toString().contains(activity.getString(R.string.toast_import_nieuwe_woorden)));
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast().toString().replace('\n', ' '));
        }
    }
}
