/*
 * End-to-end checks of the spreadsheet import, each on a fresh database. One test goes through the
 * menu, the document picker, the toasts and the preferences screen, then plays a puzzle in the
 * imported language. The other calls the importer directly and reads the resulting rows of
 * woorden, inhoud and logboek through rows. ods builds the spreadsheets in the app's cache
 * directory.
 */
package studio.talvatec.vortoserc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import android.database.Cursor;
import android.net.Uri;

import com.github.miachm.sods.Sheet;
import com.github.miachm.sods.SpreadSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.vocab.VocabularyImporter;
import app.vocab.VortoDatabase;
import app.vocab.WordEntry;
import app.vocab.WordSearchGenerator;
import studio.talvatec.vortoserc.ui.VrtsApplication;
import studio.talvatec.vortoserc.ui.VrtsMainActivity;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    @Before
    public void firstStart() throws Exception {
        Host.newProcess();
    }

    @Test
    public void anImportedLanguageCanBePlayed() throws Exception {
        VrtsMainActivity activity = Host.launch().get();
        // Backing out of the picker imports nothing.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(activity).clickMenuItem(R.id.action_import);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled picker must show no new toast, which is why the count was taken before, and
        // it must leave the progress view hidden.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(View.GONE, activity.findViewById(R.id.ronde_voortgangs_view).getVisibility());

        // The first row is the header, and the null language and category cells take the row
        // above's values, so all five words arrive as Esperanto Bestoj.
        File file = ods("bestoj.ods", new Object[][] {
                {"Lingvo", "Kategorio", "Vorto", "Priskribo"},
                {"Esperanto", "Bestoj", "hundo", "Bojas"},
                {null, null, "kato", "Miaŭas"},
                {null, null, "ĉevalo", ""},
                {null, null, "birdo", "Flugas"},
                {null, null, "fiŝo", "Naĝas"},
        });

        Intent picker = Host.importFile(activity, file);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals(List.of("application/vnd.oasis.opendocument.spreadsheet"), List.of(picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.toast_import_gestart)));
        // The progress view shows while the import is pending and hides again once the toast with
        // the word count has appeared.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ronde_voortgangs_view).getVisibility());
        Host.runUntil(() -> ShadowToast.getTextOfLatestToast().contains("5 " + activity.getString(R.string.toast_import_nieuwe_woorden)));
        assertEquals(View.GONE, activity.findViewById(R.id.ronde_voortgangs_view).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.action_voorkeuren);
        Host.runUntil(() -> Host.screen(activity, "voorkeuren"));
        Spinner languages = activity.findViewById(R.id.spTaal);
        // Two entries: the language already present and Esperanto.
        Host.runUntil(() -> languages.getAdapter() != null && languages.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            if ("Esperanto".equals(languages.getAdapter().getItem(i))) languages.setSelection(i);
        }
        // Gives the selection half a second to take effect before Cancel leaves the screen; the
        // new game then draws only on the imported words.
        Host.run(500);
        shadowOf(activity).clickMenuItem(R.id.action_annuleren);
        Host.runUntil(() -> Host.puzzleShown(activity));
        Host.newGame(activity);
        for (WordEntry entry : WordSearchGenerator.entries) {
            assertEquals("eo_EO", entry.language.toString());
        }
        // The list shows words in upper case, the ĉ included.
        assertTrue(Host.wordList(activity).contains("ĈEVALO"));
    }

    @Test
    public void importerRules() throws Exception {
        // Two sheets; the second has no description column, so its word is stored with an empty
        // description.
        File file = ods("lijst.ods", new Object[][] {
                {"Taal", "Categorie", "Woord", "Omschrijving"},
                {"Esperanto", "Bestoj", "hundo", "Besto kiu bojas"},
                // Blank language and category keep the previous row's.
                {null, null, "ka-to!", "  Miaŭas   ofte "},
                {"eo", "Bestoj", "bo", "tro mallonga"},
                // A blank category of a new language is its general category; ß stays.
                {"Deutsch", null, "Straße", "Weg"},
                // A trailing punctuation mark goes, in German too.
                {null, "Tiere", "Katze!", null},
                // An unknown language falls back to the device's.
                {"Klingon", "Diversaj", "ŝipo", null},
                // Portugal's Portuguese by its alias, in English and in its own spelling.
                {"Portuguese (Portugal)", "Frutas", "banana", null},
                {"Português (Portugal)", "Frutas", "laranja", null},
        }, new Object[][] {
                {"Taal", "Categorie", "Woord"},
                {"eo", "Fruktoj", "pomo"},
        });
        VocabularyImporter.importFromUri(Uri.fromFile(file));
        // Nine rows are read and eight stored, because bo, the two-letter word, is not stored.
        assertEquals(8, VocabularyImporter.entryCount);
        // Words are stored upper-cased with the hyphen and the trailing mark removed, so ka-to!
        // becomes KATO, and runs of spaces in a description collapse. Klingon gets the test
        // device's en_US. The en_GB rows are excluded so that only the imported words are
        // compared.
        assertEquals(List.of("eo_EO|Bestoj|HUNDO|Besto kiu bojas", "eo_EO|Bestoj|KATO|Miaŭas ofte", "de_DE|Allgemein|STRAßE|Weg",
                "de_DE|Tiere|KATZE|", "en_US|Diversaj|ŜIPO|", "pt_PT|Frutas|BANANA|", "pt_PT|Frutas|LARANJA|", "eo_EO|Fruktoj|POMO|"),
                rows("SELECT taal, categorie, woord, omschrijving FROM woorden WHERE taal <> ?", "en_GB"));
        assertEquals(List.of("eo_EO|Bestoj|2|2", "de_DE|Allgemein|1|1", "de_DE|Tiere|1|0", "en_US|Diversaj|1|0", "pt_PT|Frutas|2|0", "eo_EO|Fruktoj|1|0"),
                rows("SELECT taal, categorie, aantwrdn, aantomschr FROM inhoud WHERE taal <> ?", "en_GB"));
        // A category's counts in every language.
        try (Cursor frutas = VortoDatabase.queryContents("", new StringBuilder("Frutas"))) {
            assertEquals(1, frutas.getCount());
        }
        // Languages 4, first eo_EO; categories 6, first Bestoj; 9 rows, 8 words stored.
        assertEquals(List.of("lijst.ods|4|eo_EO|6|Bestoj|9|8"), rows("SELECT substr(bestand, -9), taalgel, eerstetaal, catgel, eerstecat, wrdgel, wrdges FROM logboek"));

        // A word already stored only gets its new description.
        File again = ods("opnieuw.ods", new Object[][] {
                {"Taal", "Categorie", "Woord", "Omschrijving"},
                {"eo_EO", "Bestoj", "Hundo", "Fidela amiko"},
        });
        VocabularyImporter.importFromUri(Uri.fromFile(again));
        // Hundo, in mixed case and under the full code eo_EO, matches the stored HUNDO, so no word
        // counts as new and only the description changes.
        assertEquals(0, VocabularyImporter.entryCount);
        assertEquals(List.of("HUNDO|Fidela amiko"), rows("SELECT woord, omschrijving FROM woorden WHERE woord = ?", "HUNDO"));
        // The counts stay at 2 and 2, since HUNDO already had a description.
        assertEquals(List.of("2|2"), rows("SELECT aantwrdn, aantomschr FROM inhoud WHERE taal = ? AND categorie = ?", "eo_EO", "Bestoj"));
        // The import is logged even though it added no word, which gives a second logboek row.
        assertEquals(2, rows("SELECT _id FROM logboek").size());
    }

    static File ods(String name, Object[][]... sheets) throws Exception {
        SpreadSheet book = new SpreadSheet();
        for (int i = 0; i < sheets.length; i++) {
            // Each sheet takes its size from its row count and the length of its first row, so it
            // is as wide as its header.
            Sheet sheet = new Sheet("Blad" + (i + 1), sheets[i].length, sheets[i][0].length);
            sheet.getDataRange().setValues(sheets[i]);
            book.appendSheet(sheet);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        book.save(file);
        return file;
    }

    static List<String> rows(String sql, String... args) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = VrtsApplication.database.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                // Columns are joined with '|', and a SQL NULL would show as "null". An empty
                // ending, as in "de_DE|Tiere|KATZE|", therefore means empty text was stored.
                for (int i = 0; i < cursor.getColumnCount(); i++) row.append(i > 0 ? "|" : "").append(cursor.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
