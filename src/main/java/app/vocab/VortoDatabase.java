/*
 * Wraps the app's SQLite database (VrtsApplication.database) in static helpers for five tables:
 * inhoud (word and description counts per language and category), woorden, spellen, scores and
 * logboek. Insert and update methods turn StringBuilder and int arguments into ContentValues
 * through one private builder per table, then call insert or update. The find methods copy the
 * first matching row into public static fields and return a found flag. The query methods hand
 * back an open Cursor that the caller reads and closes. Every method shares the static whereClause
 * and cursor fields and rebuilds them on each call, so calls must not run at the same time.
 */
package app.vocab;

import android.content.ContentValues;
import android.database.Cursor;

import columns.ColumnSets;
import studio.talvatec.vortoserc.ui.VrtsApplication;

/**
 * Declared abstract and holding only static members, so it is used through the class name and
 * never instantiated.
 */
public abstract class VortoDatabase {
    /**
     * Holds the row id returned by the latest insert; SQLiteDatabase.insert returns -1 when the
     * insert fails.
     */
    private static long lastRowId;
    /**
     * Holds the cursor from the most recent query, and each call replaces it; only findContent and
     * loadWord close their cursor themselves.
     */
    private static Cursor cursor;
    /**
     * The word fields from here to wordDescription hold the row read by loadWord; resetWord clears
     * them at the start of every lookup that reaches the database.
     */
    public static Boolean wordFound = false;
    public static long wordId = 0;
    public static StringBuilder wordLanguage = new StringBuilder(50);
    public static StringBuilder wordCategory = new StringBuilder(200);
    public static StringBuilder wordText = new StringBuilder(100);
    public static StringBuilder wordDescription = new StringBuilder(500);

    private static StringBuilder[] categories = new StringBuilder[10];
    private static int selectedCategory = -1;

    private static StringBuilder contentText = new StringBuilder(200);
    /**
     * contentFound through contentDescriptionCount hold the first inhoud row matched by
     * findContent; after a miss they are false and -1, with empty buffers.
     */
    public static Boolean contentFound = false;
    public static long contentId = -1;
    public static StringBuilder contentLanguage = new StringBuilder(50);
    public static StringBuilder contentCategory = new StringBuilder(200);
    public static int contentWordCount = -1;
    public static int contentDescriptionCount = -1;

    public static Boolean recordFound = false;
    public static long recordId = 0;

    public static StringBuilder spareBuffer1 = new StringBuilder(100);
    public static StringBuilder spareBuffer2 = new StringBuilder(50);
    public static StringBuilder spareBuffer3 = new StringBuilder(50);
    public static int spareCount1 = -1;
    public static int spareCount2 = -1;
    public static int spareCount3 = -1;
    public static int spareCount4 = -1;
    public static Boolean spareFlag1 = false;
    public static long spareId1 = -1;

    public static StringBuilder gameBuffer = new StringBuilder(100);
    public static StringBuilder playerBuffer = new StringBuilder(50);
    public static StringBuilder languageBuffer = new StringBuilder(50);
    public static int gameCount = -1;
    public static int gameIndex = -1;

    public static StringBuilder bulkBuffer = new StringBuilder(2500);
    public static StringBuilder scoreBuffer = new StringBuilder(5000);
    public static StringBuilder wordListBuffer = new StringBuilder(5000);
    public static StringBuilder exportBuffer = new StringBuilder(2000);
    public static StringBuilder importBuffer = new StringBuilder(5000);

    public static Boolean gameFound = false;
    public static long gameId = -1;
    public static StringBuilder statusBuffer = new StringBuilder(100);
    public static StringBuilder nameBuffer = new StringBuilder(50);
    public static Boolean isReady = true;

    public static int minWords = -1;
    public static int maxWords = -1;
    public static StringBuilder spareBuffer4 = new StringBuilder(50);
    
    public static int widthHint = -1;
    public static int heightHint = -1;

    public static StringBuilder letterBuffer = new StringBuilder(200);

    public static int scoreWidth = -1;
    public static int scoreHeight = -1;
    public static int scoreLetters = -1;
    public static int scoreWords = -1;
    
    /**
     * Hold the row counts from the latest update and delete; zero means no row had the given _id.
     */
    private static int updatedRows = 0;
    private static int deletedRows = 0;

    /**
     * Shared buffer for WHERE text. Each method that uses it clears it first, so text left from an
     * earlier call never reaches a new query.
     */
    private static StringBuilder whereClause = new StringBuilder(100);
    private static StringBuilder orderClause = new StringBuilder(100);

    /**
     * Holds the single letter built by flagToText.
     */
    private static StringBuilder booleanBuffer = new StringBuilder(10);

    // Takes the text before " (", cut at its last space beyond position 2 (or just the first character if none)
    private static String extractCategoryName(String text) {
        // The text needs "(" at index 1 or later; otherwise openParen - 1 is negative and
        // substring throws StringIndexOutOfBoundsException.
        int openParen = text.indexOf("(");
        int nameEnd = 1;

        // openParen - 1 drops the space expected before "(", so "Animals 12 (3)" gives the section
        // "Animals 12".
        String section = text.substring(0, openParen - 1);
        // Scans from the end for the last space. In "Animals 12" it stops at index 7 and returns
        // "Animals"; indexes 0 to 2 are never checked, so "Fish (3)" keeps nameEnd 1 and yields
        // "F".
        for (int i = section.length() - 1; i > 2; i -= 1)
            if (section.charAt(i) == ' ') {
                nameEnd = i;
                break;
            }
        return section.substring(0, nameEnd);
    }

    /**
     * Overwrites all four columns of the inhoud row with this _id; an unknown id updates zero rows
     * and inserts nothing.
     */
    public static void updateContent(long identifier, StringBuilder lang, StringBuilder category, int wordCount, int descriptionCount ) {
        whereClause.setLength(0);
        whereClause.append("_id = ?");
        String[] parameters = {Long.toString(identifier)};
        ContentValues contentValues = buildContentValues(lang, category, wordCount, descriptionCount );
        updatedRows = VrtsApplication.database.update("inhoud", contentValues, whereClause.toString(), parameters);
    }

    /**
     * Adds one logboek row; importExport is stored as the text "t" or "f" through flagToText.
     */
    public static void insertLog(StringBuilder filename, StringBuilder dateTimeStamp, Boolean importExport, int languagesRead, int languagesStored, StringBuilder firstLanguage, int categoriesRead, int categoriesStored, StringBuilder firstCategory, int wordsRead, int wordsStored, int descriptionsRead, int descriptionsStored) {
        ContentValues logValues = buildLogValues(filename, dateTimeStamp, importExport, languagesRead, languagesStored, firstLanguage, categoriesRead, categoriesStored, firstCategory, wordsRead, wordsStored, descriptionsRead, descriptionsStored);
        lastRowId = VrtsApplication.database.insert("logboek", null, logValues);
    }

    /**
     * The time argument is stored in the column named score, not in a time column.
     */
    public static void insertScore(StringBuilder player, StringBuilder dateTimeStamp, int difficulty, int descriptionMode, int questionMarks, int stars, int gridWidth, int gridHeight, int wordCount, long time) {
        ContentValues scoreValues = buildScoreValues(player, dateTimeStamp, difficulty, descriptionMode, questionMarks, stars, gridWidth, gridHeight, wordCount, time);
        lastRowId = VrtsApplication.database.insert("scores", null, scoreValues);
    }

    /**
     * Stores each board part as the text of its StringBuilder; difficulty goes in as text here,
     * unlike the int that insertScore writes.
     */
    public static void insertGame(StringBuilder player, StringBuilder timestamp, StringBuilder difficulty, int width, int height, StringBuilder letters, StringBuilder words, StringBuilder descriptions, StringBuilder positions, StringBuilder found) {
        ContentValues gameValues = buildGameValues(player, timestamp, difficulty, width, height, letters, words, descriptions, positions, found);
        lastRowId = VrtsApplication.database.insert("spellen", null, gameValues);
    }

    public static void insertWord(StringBuilder language, StringBuilder category, StringBuilder word, StringBuilder description) {
        ContentValues wordValues = buildWordValues(language, category, word, description);
        lastRowId = VrtsApplication.database.insert("woorden", null, wordValues);
    }

    /**
     * Removes the spellen row with this _id; deletedRows is 0 when no row matched.
     */
    public static void deleteGame(long identifier) {
        whereClause.setLength(0);
        whereClause.append("_id = ?");
        String[] parameters = {Long.toString(identifier)};
        deletedRows = VrtsApplication.database.delete("spellen", whereClause.toString(), parameters);
    }

    /**
     * Clears the content fields so that a miss in findContent cannot leave the previous row's
     * values. The buffers are truncated, not replaced, so references callers already hold stay
     * current.
     */
    private static void resetContent() {
        contentFound = false;
        contentId = -1;
        contentLanguage.setLength(0);
        contentCategory.setLength(0);
        contentWordCount = -1;
        contentDescriptionCount = -1;
    }

    private static void resetWord() {
        wordFound = false;
        wordId = 0;
        wordLanguage.setLength(0);
        wordCategory.setLength(0);
        wordDescription.setLength(0);
        wordText.setLength(0);
    }

    /**
     * Replaces every column of the spellen row with this _id, using the same value set as
     * insertGame.
     */
    public static void updateGame(long identifier, StringBuilder player, StringBuilder timestamp, StringBuilder difficulty, int width, int height, StringBuilder letters, StringBuilder words, StringBuilder descriptions, StringBuilder positions, StringBuilder found) {
        whereClause.setLength(0);
        whereClause.append("_id = ?");
        String[] parameters = {Long.toString(identifier)};
        ContentValues gameValues = buildGameValues(player, timestamp, difficulty, width, height, letters, words, descriptions, positions, found);
        updatedRows = VrtsApplication.database.update("spellen", gameValues, whereClause.toString(), parameters);
    }

    public static void updateWord(long identifier, StringBuilder language, StringBuilder category, StringBuilder word, StringBuilder description) {
        whereClause.setLength(0);
        whereClause.append("_id = ?");
        String[] parameters = {Long.toString(identifier)};
        ContentValues wordValues = buildWordValues(language, category, word, description);
        updatedRows = VrtsApplication.database.update("woorden", wordValues, whereClause.toString(), parameters);

    }

    /**
     * Makes no check for an existing row with the same taal and categorie, and findContent reads
     * only the first such row.
     */
    public static void insertContent(StringBuilder language, StringBuilder category, int wordCount, int definitionCount) {
        ContentValues contentValues = buildContentValues(language, category, wordCount, definitionCount);
        lastRowId = VrtsApplication.database.insert("inhoud", null, contentValues);
    }

    /**
     * Both language and category must match exactly. Only the first row is read when several
     * match, and the cursor is closed before returning, so the result exists only in the content
     * fields.
     */
    public static Boolean findContent(StringBuilder lang, StringBuilder category) {
        resetContent();
        whereClause.setLength(0);
        whereClause.append("taal = ? AND categorie = ?");
        String[] parameters = {lang.toString(), category.toString()};
        cursor = VrtsApplication.database.query("inhoud", ColumnSets.contentColumns(), whereClause.toString(), parameters, null, null, null);
        if (cursor.getCount() > 0) {
            contentFound = true;
            cursor.moveToFirst();
            contentId = cursor.getInt(cursor.getColumnIndex("_id"));
            contentLanguage.append(cursor.getString(cursor.getColumnIndex("taal")));
            contentCategory.append(cursor.getString(cursor.getColumnIndex("categorie")));
            contentWordCount = cursor.getInt(cursor.getColumnIndex("aantwrdn"));
            contentDescriptionCount = cursor.getInt(cursor.getColumnIndex("aantomschr"));
        }
        if (cursor != null)
            cursor.close();
        return contentFound;
    }

    /**
     * A negative id returns false without querying and without calling resetWord, so the word
     * fields keep their previous values.
     */
    public static Boolean findWordById(long identifier) {
        if (identifier > -1) {
            whereClause.setLength(0);
            whereClause.append("_id = ?");
            return loadWord(new String[] {Long.toString(identifier)});
        } else {
            return false;
        }
    }

    /**
     * An empty word returns false before resetWord runs, leaving earlier word fields in place;
     * otherwise taal, categorie and woord must all match.
     */
    public static Boolean findWord(StringBuilder lang, StringBuilder category, StringBuilder word) {
        if (word.length() > 0) {
            whereClause.setLength(0);
            whereClause.append("taal = ? AND categorie = ?");
            whereClause.append(" AND woord = ?");
            return loadWord(new String[] {lang.toString(), category.toString(), word.toString()});
        } else {
            return false;
        }
    }

    /**
     * Needs the caller to have written whereClause with one ? for each entry in parameters. It
     * reads the first match into the word fields and closes the cursor.
     */
    private static Boolean loadWord(String[] parameters) {
        resetWord();
        cursor = VrtsApplication.database.query("woorden", ColumnSets.wordColumns(), whereClause.toString(), parameters, null, null, null);
        if (cursor.getCount() > 0) {
            wordFound = true;
            cursor.moveToFirst();
            wordId = cursor.getInt(cursor.getColumnIndex("_id"));
            wordLanguage.append(cursor.getString(cursor.getColumnIndex("taal")));
            wordCategory.append(cursor.getString(cursor.getColumnIndex("categorie")));
            // A SQL NULL column comes back as null, and StringBuilder.append writes it as the text
            // "null". Any value isNullString flags is emptied here.
            if (LanguageUtils.isNullString(wordCategory))
                wordCategory.setLength(0);
            wordDescription.append(cursor.getString(cursor.getColumnIndex("omschrijving")));
            if (LanguageUtils.isNullString(wordDescription))
                wordDescription.setLength(0);
            wordText.append(cursor.getString(cursor.getColumnIndex("woord")));
            if (LanguageUtils.isNullString(wordText))
                wordText.setLength(0);
        }
        if (cursor != null)
            cursor.close();
        return wordFound;
    }

    /**
     * These column names must match the ones findContent reads back.
     */
    private static ContentValues buildContentValues(StringBuilder language, StringBuilder category, int wordCount, int descriptionCount) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("taal", language.toString());
        contentValues.put("categorie", category.toString());
        contentValues.put("aantwrdn", wordCount);
        contentValues.put("aantomschr", descriptionCount);
        return contentValues;
    }

    private static ContentValues buildLogValues(StringBuilder filename, StringBuilder dateTimeStamp, Boolean importExport, int languagesRead, int languagesStored, StringBuilder firstLanguage, int categoriesRead, int categoriesStored, StringBuilder firstCategory, int wordsRead, int wordsStored, int descriptionsRead, int descriptionsStored) {
        ContentValues logValues = new ContentValues();
        logValues.put("bestand", filename.toString());
        logValues.put("datumtijd", dateTimeStamp.toString());

        // Booleans are stored as "t" or "f"; toString copies the shared buffer before a later
        // flagToText call can overwrite it.
        logValues.put("impexp", flagToText(importExport).toString());
        logValues.put("taalgel", languagesRead);
        logValues.put("taalges", languagesStored);
        logValues.put("eerstetaal", firstLanguage.toString());

        logValues.put("catgel", categoriesRead);
        logValues.put("catges", categoriesStored);
        logValues.put("eerstecat", firstCategory.toString());

        logValues.put("wrdgel", wordsRead);
        logValues.put("wrdges", wordsStored);
        logValues.put("omsgel", descriptionsRead);
        logValues.put("omsges", descriptionsStored);
        return logValues;
    }

    private static ContentValues buildScoreValues(StringBuilder player, StringBuilder dateTimeStamp, int difficulty, int descriptionMode, int questionMarks, int stars, int gridWidth, int gridHeight, int wordCount, long time) {
        ContentValues scoreValues = new ContentValues();
        scoreValues.put("speler", player.toString());
        scoreValues.put("datumtijd", dateTimeStamp.toString());
        scoreValues.put("moeilijkheid", difficulty);
        scoreValues.put("omschrijving", descriptionMode);
        scoreValues.put("vraagtekens", questionMarks);
        scoreValues.put("sterren", stars);
        scoreValues.put("breedte", gridWidth);
        scoreValues.put("hoogte", gridHeight);
        scoreValues.put("aantwoorden", wordCount);
        scoreValues.put("score", time);
        return scoreValues;
    }

    private static ContentValues buildGameValues(StringBuilder player, StringBuilder timestamp, StringBuilder difficulty, int width, int height, StringBuilder letters, StringBuilder words, StringBuilder descriptions, StringBuilder positions, StringBuilder found) {
        ContentValues gameValues = new ContentValues();
        gameValues.put("speler", player.toString());
        gameValues.put("datumtijd", timestamp.toString());
        gameValues.put("moeilijkheid", difficulty.toString());
        gameValues.put("breedte", width);
        gameValues.put("hoogte", height);
        gameValues.put("letters", letters.toString());
        gameValues.put("woorden", words.toString());
        gameValues.put("omschrijvingen", descriptions.toString());
        gameValues.put("posities", positions.toString());
        gameValues.put("gevonden", found.toString());
        return gameValues;
    }

    private static ContentValues buildWordValues(StringBuilder language, StringBuilder category, StringBuilder word, StringBuilder description) {
        ContentValues wordValues = new ContentValues();
        wordValues.put("taal", language.toString());
        wordValues.put("categorie", category.toString());
        wordValues.put("woord", word.toString());
        wordValues.put("omschrijving", description.toString());
        return wordValues;
    }

    /**
     * Returns an open cursor over every woorden row, with no filter or order; the caller must
     * close it.
     */
    public static Cursor queryAllWords() {
        cursor = VrtsApplication.database.query("woorden", ColumnSets.wordColumns(), null, null, null, null, null);
        return cursor;
    }

    /**
     * Builds the filter from whichever arguments are non-empty: neither, category only, language
     * only, or both.
     */
    public static Cursor queryContents(String language, StringBuilder category) {
        String[] parameters = new String[] {"", ""};
        whereClause.setLength(0);
        if (language.length() == 0) {
            if (category.length() == 0) {
                // Any non-null text value compares >= the empty string, so with both filters empty
                // this returns every row whose taal and categorie hold text.
                whereClause.append("taal >= ? AND categorie >= ?");
            } else {
                whereClause.append("categorie = ?");
                // The parameters array is replaced with a one-element array because the bind
                // argument count must equal the number of ? marks.
                parameters = new String[] {category.toString()};
            }
        } else {
            if (category.length() == 0) {
                whereClause.append("taal = ?");
                parameters = new String[] {language};
            } else {
                whereClause.append("taal = ? AND categorie = ?");
                parameters[0] = language;
                parameters[1] = category.toString();
            }
        }
        cursor = VrtsApplication.database.query("inhoud", ColumnSets.contentColumns(), whereClause.toString(), parameters, null, null, null);
        return cursor;
    }

    /**
     * Returns every log row sorted by the datumtijd text in descending order; the caller closes
     * the cursor.
     */
    public static Cursor queryLog() {
        orderClause.setLength(0);
        orderClause.append("datumtijd DESC");
        cursor = VrtsApplication.database.query("logboek", ColumnSets.logColumns(), null, null, null, null, orderClause.toString());
        return cursor;
    }

    public static Cursor queryWordsByCategories(StringBuilder language, StringBuilder[] categories, Boolean addNull) {
        // Has room for the language plus up to 20 category names; a 21st non-empty category would
        // index past the array.
        String[] parameters = new String[21];
        int counter = 0;
        whereClause.setLength(0);
        whereClause.append("taal = ?");
        parameters[counter] = language.toString();
        counter += 1;
        // When addNull is true, or the first category is empty, the category filter is skipped and
        // every word of the language is returned.
        if (!addNull) {
            // categories[0] must be non-null here, while null slots after it are skipped.
            if (categories[0].length() > 0) {
                whereClause.append(" AND (");
                for (int i = 0; i < categories.length; i += 1) {
                    if (categories[i] != null)
                        if (categories[i].length() > 0) {
                            // counter > 1 means a category is already in the clause, so the next
                            // one is joined with OR. For example, "en" with "Animals 12 (3)" and
                            // "Food 5 (2)" gives taal = ? AND (categorie = ? OR categorie = ?)
                            // with the arguments en, Animals and Food.
                            if (counter > 1) {
                                whereClause.append(" OR ");
                            }
                            whereClause.append("categorie = ?");
                            parameters[counter] = extractCategoryName(categories[i].toString());
                            counter += 1;
                        }
                }
                whereClause.append(")");
            }
        }
        // Copies into a trimmed array because the number of bind arguments must equal the ? count.
        String[] bindArgs = new String[counter];
        for (int j = 0; j < counter; j += 1) {
            bindArgs[j] = parameters[j];
        }
        cursor = VrtsApplication.database.query("woorden", ColumnSets.wordColumns(), whereClause.toString(), bindArgs, null, null, null);
        return cursor;
    }

    /**
     * Returns the scores rows for one difficulty level with no ORDER BY; the caller closes the
     * cursor.
     */
    public static Cursor queryScoresByDifficulty(int difficultyLevel) {
        whereClause.setLength(0);
        whereClause.append("moeilijkheid = ?");
        String[] parameters = {Integer.toString(difficultyLevel)};
        cursor = VrtsApplication.database.query("scores", ColumnSets.scoreColumns(), whereClause.toString(), parameters, null, null, null);
        return cursor;
    }

    /**
     * Returns the saved games whose speler equals player; the caller closes the cursor.
     */
    public static Cursor queryGamesByPlayer(StringBuilder player) {
        whereClause.setLength(0);
        whereClause.append("speler = ?");
        String[] parameters = {player.toString()};
        cursor = VrtsApplication.database.query("spellen", ColumnSets.gameColumns(), whereClause.toString(), parameters, null, null, null);
        return cursor;
    }

    /**
     * Returns the shared booleanBuffer itself, so the result must be read before the next call
     * overwrites it.
     */
    private static StringBuilder flagToText(Boolean flag) {
        booleanBuffer.setLength(0);
        if (flag) {
            booleanBuffer.append("t");
        } else {
            booleanBuffer.append("f");
        }
        return booleanBuffer;
    }
}
