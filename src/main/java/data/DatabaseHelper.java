/*
 * Owns the app's single SQLite connection. getInstance hands out one shared helper, and prepare or
 * openDatabase opens the writable database into a field. createDatabase can only run after that,
 * since it reads and writes through the field. On the first open SQLiteOpenHelper calls onCreate,
 * which makes every table in TABLES. createDatabase then loads the starter words into woorden once
 * and, in the same transaction, derives the per-language, per-category counts stored in inhoud.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's database: words (woorden), word counts per language and category (inhoud), the import
 * log (logboek), best scores (scores) and the saved game (spellen). On the first start the word
 * table is filled with the starter word list of the assets.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "vortoserc.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * One word a line: language code, category, word and description, separated by tabs.
     */
    private static final String STARTER_WORDS = "woorden.tsv";

    /**
     * onCreate runs these CREATE statements in array order, and the column order in each is the
     * order ColumnSets lists them in.
     */
    private static final String[] TABLES = {
            "CREATE TABLE woorden (_id INTEGER PRIMARY KEY AUTOINCREMENT, taal TEXT, categorie TEXT, woord TEXT, omschrijving TEXT)",
            "CREATE TABLE inhoud (_id INTEGER PRIMARY KEY AUTOINCREMENT, taal TEXT, categorie TEXT, aantwrdn INTEGER, aantomschr INTEGER)",
            "CREATE TABLE logboek (_id INTEGER PRIMARY KEY AUTOINCREMENT, bestand TEXT, datumtijd TEXT, impexp TEXT, taalgel INTEGER, taalges INTEGER, eerstetaal TEXT, "
                    + "catgel INTEGER, catges INTEGER, eerstecat TEXT, wrdgel INTEGER, wrdges INTEGER, omsgel INTEGER, omsges INTEGER)",
            "CREATE TABLE scores (_id INTEGER PRIMARY KEY AUTOINCREMENT, speler TEXT, datumtijd TEXT, moeilijkheid INTEGER, omschrijving INTEGER, vraagtekens INTEGER, "
                    + "sterren INTEGER, breedte INTEGER, hoogte INTEGER, aantwoorden INTEGER, score INTEGER)",
            "CREATE TABLE spellen (_id INTEGER PRIMARY KEY AUTOINCREMENT, speler TEXT, datumtijd TEXT, moeilijkheid TEXT, breedte INTEGER, hoogte INTEGER, "
                    + "letters TEXT, woorden TEXT, omschrijvingen TEXT, posities TEXT, gevonden TEXT)"};

    private static DatabaseHelper instance;

    private final Context context;
    private SQLiteDatabase database;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Synchronized so that two threads asking at once still get the same helper. The application
     * context is kept instead of the caller's, so the helper holds no ended activity.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL(table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens the database; on the first start onCreate makes the tables.
     */
    public void prepare() {
        database = getWritableDatabase();
    }

    /**
     * Fills an empty word table with the starter word list, and inhoud with its counts.
     */
    public void createDatabase() throws IOException {
        // Any row in woorden means the list was loaded before, so calling this on every start
        // never adds the starter words twice.
        if (DatabaseUtils.queryNumEntries(database, "woorden") > 0) {
            return;
        }
        // Words and descriptions per "language\tcategory", in the order of the list.
        Map<String, int[]> counts = new LinkedHashMap<>();
        // The inserts of both tables commit together. If reading fails, or a short line throws,
        // endTransaction runs without setTransactionSuccessful and rolls everything back, so
        // woorden stays empty and the next call tries again.
        database.beginTransaction();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(STARTER_WORDS), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit -1 keeps trailing empty fields: "eo\tBestoj\thundo\t" gives four
                // fields with the last one "". A plain split would give three fields, and
                // fields[3] would throw.
                String[] fields = line.split("\t", -1);
                ContentValues word = new ContentValues();
                word.put("taal", fields[0]);
                word.put("categorie", fields[1]);
                word.put("woord", fields[2]);
                word.put("omschrijving", fields[3]);
                database.insert("woorden", null, word);
                // The key joins language and category with a tab, which no field can contain after
                // the split. The LinkedHashMap keeps first-seen order, so the inhoud rows come in
                // list order. count[0] counts words and count[1] only words with a non-empty
                // description, so three Bestoj lines with one empty description give 3 and 2.
                int[] count = counts.computeIfAbsent(fields[0] + "\t" + fields[1], key -> new int[2]);
                count[0]++;
                if (fields[3].length() > 0) count[1]++;
            }
            for (Map.Entry<String, int[]> count : counts.entrySet()) {
                String[] key = count.getKey().split("\t");
                ContentValues content = new ContentValues();
                content.put("taal", key[0]);
                content.put("categorie", key[1]);
                content.put("aantwrdn", count.getValue()[0]);
                content.put("aantomschr", count.getValue()[1]);
                database.insert("inhoud", null, content);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Opens the database for the app; VrtsApplication keeps it in VrtsApplication.database.
     */
    public void openDatabase() {
        database = getWritableDatabase();
    }
}
