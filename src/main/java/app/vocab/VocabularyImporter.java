package app.vocab;

import android.database.Cursor;
import android.net.Uri;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import studio.talvatec.vortoserc.ui.VrtsApplication;

import com.github.miachm.sods.Range;
import com.github.miachm.sods.Sheet;
import com.github.miachm.sods.SpreadSheet;

/**
 * All import state is static, so one import runs at a time. resetState clears it at the start of
 * each import, and busy stays true until importFromUri returns.
 */
public abstract class VocabularyImporter {
  public static int entryCount = 0;

  private static int languageIndex = -1; // Index of current language
  private static Locale locale; // Current locale

  private static StringBuilder logBuilder = new StringBuilder(100); // Log file name
  private static StringBuilder dateBuilder = new StringBuilder(100); // Formatted import date
  private static StringBuilder rawLanguage = new StringBuilder(100); // Raw language
  private static StringBuilder prevLanguage = new StringBuilder(100); // Previous raw language
  private static StringBuilder firstLanguage = new StringBuilder(100); // First active language
  private static StringBuilder rawCategory = new StringBuilder(400); // Raw category
  private static StringBuilder categoryBuilder = new StringBuilder(400); // Category to add to database
  private static StringBuilder firstCategory = new StringBuilder(400); // First imported category
  private static StringBuilder rawWord = new StringBuilder(200); // Raw value of the third column
  private static StringBuilder rawDescription = new StringBuilder(1000); // Raw value of the fourth column
  private static StringBuilder scratchBuilder = new StringBuilder(2000); // Temp building for function normalizeText
  private static StringBuilder defaultLanguage = new StringBuilder(10); // Default locale
  private static StringBuilder dialectTag = new StringBuilder(10);
  private static StringBuilder languageCode = new StringBuilder(10); // Language code of the current row
  private static StringBuilder keyBuilder = new StringBuilder(500);
  private static ArrayList categoryKeys = new ArrayList();
  private static int keyIndex = -1;
  private static int[] wordCounts = new int[300];
  private static int[] descriptionCounts = new int[300];
  private static ArrayList languageList = new ArrayList(); // List of unique languages imported
  private static ArrayList storedLanguageList = new ArrayList(); // List of unique languages stored
  private static ArrayList categoryList = new ArrayList(); // List of unique categories imported
  private static ArrayList storedCategoryList = new ArrayList(); // List of unique categories stored
  private static ArrayList logRows = new ArrayList(); // Row numbers of log entries
  private static ArrayList logColumns = new ArrayList(); // Column numbers of log entries
  private static ArrayList logMessages = new ArrayList(); // Log entries messages for import
  private static ArrayList logTypes = new ArrayList(); // Log entries types for import
  private static int currentRow = 0; // Current import row
  private static int currentCol = 0; // Current import column
  private static StringBuilder debugBuilderOne = new StringBuilder(200);
  private static StringBuilder pathBuilder = new StringBuilder(200); // File name of the imported file
  private static StringBuilder debugBuilderTwo = new StringBuilder(200);

  private static Boolean importing = false;
  private static int languagesRead = 0;
  private static int languagesStored = 0;
  private static int categoriesRead = 0;
  private static int categoriesStored = 0;
  private static int wordsRead = 0;
  private static int descriptionsRead = 0;
  private static int descriptionsStored = 0;

  private static long currentWordId = 0;
  private static StringBuilder currentLanguage = new StringBuilder(50);
  private static StringBuilder currentCategory = new StringBuilder(200);
  private static StringBuilder currentWord = new StringBuilder(100);
  private static StringBuilder currentDescription = new StringBuilder(500);

  public static long sourceId = -1;
  public static StringBuilder sourceLanguage = new StringBuilder(50);
  public static StringBuilder sourceCategory = new StringBuilder(200);
  public static int sourceWordCount = -1;
  public static int sourceDescriptionCount = -1;

  public static boolean busy = false;
  public static boolean ready = false;

  /**
   * Columns must arrive in order 0 to 3, because the language step sets languageCode, locale and
   * currentLanguage, which the later steps read. Raw values are appended, so the buffers must be
   * empty before each row. A null cell clears its buffer, and columns above 3 are ignored.
   */
  private static void addParsedField(String rawValue, int columnIndex) {
    currentCol = columnIndex + 1; // 1 based column number
    switch (columnIndex) {
      case 0:
        if (rawValue != null) {
          rawLanguage.append(rawValue.trim());
        } else {
          rawLanguage.setLength(0);
        }
        handleLanguage();
        break;
      case 1:
        if (rawValue != null) {
          rawCategory.append(rawValue.trim());
        } else {
          rawCategory.setLength(0);
        }
        handleCategory();
        break;
      case 2:
        if (rawValue != null) {
          rawWord.append(rawValue.trim());
        } else {
          rawWord.setLength(0);
        }
        handleWord();
        break;
      case 3:
        if (rawValue != null) {
          rawDescription.append(rawValue.trim());
        } else {
          rawDescription.setLength(0);
        }
        handleDescription();
        break;
      default:
        break;
    }
  }

  /**
   * Adds the words counted in this import to the stored per-category totals, or creates a record
   * when the category is new and its category part is not blank. Counters share the index of
   * categoryKeys, so at most 300 distinct keys fit.
   */
  private static void flushPendingEntries() {
    for (int i = 0; i < categoryKeys.size(); i++) {
      if (wordCounts[i] > 0) {
        sourceLanguage.setLength(0);
        sourceCategory.setLength(0);
        // Keys have the form language+category and are split at the first '+', so the language
        // part must not contain '+'.
        int j = ((String) categoryKeys.get(i)).indexOf("+");
        sourceLanguage.append(((String) categoryKeys.get(i)).substring(0, j));
        sourceCategory.append(((String) categoryKeys.get(i)).substring(j + 1));
        if (VortoDatabase.findContent(sourceLanguage, sourceCategory)) {
          sourceId = VortoDatabase.contentId;
          sourceWordCount = VortoDatabase.contentWordCount + wordCounts[i];
          sourceDescriptionCount = VortoDatabase.contentDescriptionCount + descriptionCounts[i];
          VortoDatabase.updateContent(sourceId, sourceLanguage, sourceCategory, sourceWordCount, sourceDescriptionCount);
        } else {
          if (sourceCategory.length() > 0 && !LanguageUtils.isNullString(sourceCategory)) {
            VortoDatabase.insertContent(sourceLanguage, sourceCategory, wordCounts[i], descriptionCounts[i]);
          }
        }
      }
    }
  }

  private static String readCellText(Range grid, int row, int col) {
    return (String) grid.getCell(row, col).getValue();
  }

  /**
   * Add a category to the list of unique categories
   *
   * @param buffer Category to add, as StringBuilder
   */
  private static void addUniqueCategory(StringBuilder buffer) {
    String temp = buffer.toString();
    if (!categoryList.contains(temp)) {
      categoryList.add(temp);
      categoriesRead++;
    }
  }

  /**
   * Count a non-empty description
   *
   * @param buffer Description text, as StringBuilder
   */
  private static void countDescriptions(StringBuilder buffer) {
    if (buffer.length() > 0) {
      descriptionsRead++;
    }
  }

  /**
   * Add a language to the list of unique languages
   *
   * @param buffer Language to add, as StringBuilder
   */
  private static void addUniqueLanguage(StringBuilder buffer) {
    String temp = buffer.toString();
    if (!languageList.contains(temp)) {
      languageList.add(temp);
      languagesRead++;
    }
  }

  /**
   * An empty category cell keeps the previous category of the same language. Only after handleLanguage
   * clears categoryBuilder does it fall back to the default category name, or to "General" when no
   * language matched.
   */
  private static void handleCategory() {
    // Clear values that count as empty
    if (LanguageUtils.isNullString(rawCategory)) {
      rawCategory.setLength(0);
    }

    // If the category is empty, use the general category name of the language
    if (rawCategory.length() == 0) {
      if (categoryBuilder.length() == 0) {
        if (languageIndex < 0) {
          categoryBuilder.append("General");
          addCategoryKey();
        } else {
          categoryBuilder.append(LanguageUtils.generalCategoryNames[languageIndex]);
          addCategoryKey();
        }
      }
    } else {
      // Add the category if not the same as previous category
      if (!LanguageUtils.contentEquals(rawCategory, categoryBuilder)) {
        // Trim and collapse multiple spaces
        normalizeText(rawCategory, false, false);

        // If contents is too big, log and truncate
        if (scratchBuilder.length() > 100) {
          // Keeps the first 100 characters, and the log stores the shortened text under type 2.
          scratchBuilder.delete(100, scratchBuilder.length());
          addLogEntry(currentRow, currentCol, scratchBuilder.toString(), 2);
        }

        // Set category to contain cleaned up category
        categoryBuilder.setLength(0);
        categoryBuilder.append(scratchBuilder);
        addCategoryKey();
      }
    }

    // If firstCategory string not set yet, set it now.
    if (firstCategory.length() == 0) {
      // resetEntry never clears firstCategory, so it keeps the first category of the whole import.
      firstCategory.append(categoryBuilder);
    }

    // Append the category to the current row
    currentCategory.append(categoryBuilder);
  }

  private static void handleDescription() {
    // Clear values that count as empty
    if (LanguageUtils.isNullString(rawDescription)) {
      rawDescription.setLength(0);
    }

    if (rawDescription.length() > 0) {
      // Trim and collapse multiple spaces
      normalizeText(rawDescription, false, false);

      // If contents is too big, log and truncate
      if (scratchBuilder.length() > 100) {
        // Uses the same 100-character limit as the category column, logged as type 5.
        scratchBuilder.delete(100, scratchBuilder.length());
        addLogEntry(currentRow, currentCol, scratchBuilder.toString(), 5);
      }

      currentDescription.append(scratchBuilder);
    }
  }

  private static void handleLanguage() {
    // Clear values that count as empty
    if (LanguageUtils.isNullString(rawLanguage)) {
      rawLanguage.setLength(0);
    }

    // If the language is empty, use the current language
    if (rawLanguage.length() == 0) {
      // A blank language keeps languageCode from the previous row. The default locale applies only
      // when no language has been set yet in this import.
      if (languageCode.length() == 0) {
        languageCode.append(defaultLanguage);
        locale = LanguageUtils.parseLocale(defaultLanguage.toString());
        categoryBuilder.setLength(0);
        languageIndex = LanguageUtils.findLocaleIndex(defaultLanguage);
      }
    } else {
      // Do not use the current language if it is same as the previous language
      if (!LanguageUtils.contentEquals(rawLanguage, prevLanguage)) {
        categoryBuilder.setLength(0);

        // If no matching language is found, fall back to the current language
        if ((languageIndex = LanguageUtils.findLocaleIndex(rawLanguage)) < 0) {
          // Unknown language names fall back to the default language set in resetState.
          languageCode.setLength(0);
          languageCode.append(defaultLanguage);
          locale = LanguageUtils.parseLocale(defaultLanguage.toString());
          languageIndex = LanguageUtils.findLocaleIndex(defaultLanguage);
        } else {
          languageCode.setLength(0);
          languageCode.append(LanguageUtils.localeCodes[languageIndex]);
          locale = LanguageUtils.parseLocale(LanguageUtils.localeCodes[languageIndex]);
        }
      }
    }

    // Add first active language to global language variable
    if (firstLanguage.length() == 0) {
      firstLanguage.append(languageCode);
    }

    // Append the language to the current row and remember the raw language
    currentLanguage.append(languageCode);
    // prevLanguage keeps the raw cell text, not the resolved tag. A blank row between two equal
    // languages therefore makes the second one count as a change, which clears the category.
    prevLanguage.setLength(0);
    prevLanguage.append(rawLanguage);
  }

  /**
   * Column 2 text loses its punctuation and spaces and is uppercased. An empty cell logs type 4
   * with an empty message.
   */
  private static void handleWord() {
    StringBuilder temp = new StringBuilder(1);

    if (rawWord.length() > 0) {
      // Replace punctuation by spaces and remove spaces
      normalizeText(rawWord, true, true);

      // If contents is too big, log and truncate
      if (scratchBuilder.length() > 50) {
        // Limit of 50 characters, logged as type 3.
        scratchBuilder.delete(50, scratchBuilder.length());
        addLogEntry(currentRow, currentCol, scratchBuilder.toString(), 3);
      }

      // Uppercase the text, keeping ß as it is for German
      if (LanguageUtils.isGerman(currentLanguage)) {
        // Uppercased one character at a time because String.toUpperCase turns ß into "SS". Every
        // other character uses the current locale.
        for (int i = 0; i < scratchBuilder.length(); i++) {
          if (scratchBuilder.charAt(i) != 'ß') {
            temp.setLength(0);
            temp.append(scratchBuilder.toString().substring(i, i + 1));
            currentWord.append(temp.toString().toUpperCase(locale));
          } else {
            currentWord.append(scratchBuilder.toString().subSequence(i, i + 1));
          }
        }
      } else {
        currentWord.append(scratchBuilder.toString().toUpperCase(locale).trim());
      }
    } else {
      addLogEntry(currentRow, currentCol, "", 4);
    }
  }

  /**
   * Remove all contents from temporary storage variables and start ready for new import
   */
  private static void resetState() {
    // Clear all global variables
    importing = false;
    wordsRead = 0;
    entryCount = 0;
    categoriesStored = 0;
    descriptionsRead = 0;
    descriptionsStored = 0;
    languagesRead = 0;
    languagesStored = 0;
    categoriesRead = 0;
    currentWordId = 0;

    currentLanguage.setLength(0);
    currentCategory.setLength(0);
    currentWord.setLength(0);
    currentDescription.setLength(0);

    rawLanguage.setLength(0);
    prevLanguage.setLength(0);
    firstLanguage.setLength(0);
    rawCategory.setLength(0);
    categoryBuilder.setLength(0);
    firstCategory.setLength(0);
    rawWord.setLength(0);
    rawDescription.setLength(0);

    defaultLanguage.setLength(0);
    // Locale.toString gives forms such as "en_US". This is the fallback for blank or unknown
    // languages.
    defaultLanguage.append(Locale.getDefault().toString());
    dialectTag.setLength(0);
    languageCode.setLength(0);
    languageIndex = -1;

    scratchBuilder.setLength(0);
    logBuilder.setLength(0);
    dateBuilder.setLength(0);
    locale = null;

    keyBuilder.setLength(0);
    categoryKeys.clear();
    keyIndex = -1;
    // Must match the 300-slot counter arrays.
    for (int i = 0; i < 300; i++) {
      wordCounts[i] = 0;
      descriptionCounts[i] = 0;
    }

    sourceLanguage.setLength(0);
    sourceCategory.setLength(0);
    sourceWordCount = -1;
    sourceDescriptionCount = -1;

    // Reset lists
    languageList.clear();
    storedLanguageList.clear();
    categoryList.clear();
    storedCategoryList.clear();

    logRows.clear();
    logColumns.clear();
    logMessages.clear();
    logTypes.clear();

    currentRow = 0;
    currentCol = 0;

    debugBuilderOne.setLength(0);
    pathBuilder.setLength(0);
    debugBuilderTwo.setLength(0);

    // Use the Aalto StAX implementation for reading the workbook
    System.setProperty("org.apache.poi.javax.xml.stream.XMLInputFactory", "com.fasterxml.aalto.stax.InputFactoryImpl");
    System.setProperty("org.apache.poi.javax.xml.stream.XMLOutputFactory", "com.fasterxml.aalto.stax.OutputFactoryImpl");
    System.setProperty("org.apache.poi.javax.xml.stream.XMLEventFactory", "com.fasterxml.aalto.stax.EventFactoryImpl");
  }

  /**
   * Remove all contents from temporary storage variables
   * and get ready for next record
   */
  private static void resetEntry() {
    // Clear variables
    currentLanguage.setLength(0);
    // Clears only per-row buffers. categoryBuilder, languageCode and prevLanguage carry over, so
    // blank language and category cells inherit the previous row. wordsRead counts every data row,
    // including rows that are never stored.
    currentCategory.setLength(0);
    currentWord.setLength(0);
    currentDescription.setLength(0);

    // Increment total entries counter
    wordsRead++;

    // Clear temporary storage variables
    rawLanguage.setLength(0);
    rawCategory.setLength(0);
    rawWord.setLength(0);
    rawDescription.setLength(0);
  }

  public static void finishImport() {
    // ready is cleared only while no import is running, so it cannot undo the ready = true set at
    // the end of an import.
    if (!busy) {
      ready = false;
    }
  }

  private static void addUniqueStoredCategory(StringBuilder buffer) {
    String temp = buffer.toString();

    // If the category is not in the list
    if (!storedCategoryList.contains(temp)) {
      storedCategoryList.add(temp);
      categoriesStored++;
    }
  }

  private static void countStoredDescriptions(StringBuilder buffer) {
    if (buffer.length() > 0) {
      descriptionsStored++;
    }
  }

  private static void addUniqueStoredLanguage(StringBuilder buffer) {
    String temp = buffer.toString();

    // If the language is not in the list
    if (!storedLanguageList.contains(temp)) {
      storedLanguageList.add(temp);
      languagesStored++;
    }
  }

  private static void addCategoryKey() {
    keyBuilder.setLength(0);
    keyBuilder.append(languageCode);
    keyBuilder.append("+");
    keyBuilder.append(categoryBuilder);
    String temp = keyBuilder.toString();
    // The key identifies one language and category pair, and keyIndex then points at its counters
    // for commitEntry. This is called whenever categoryBuilder changes.
    if (!categoryKeys.contains(temp)) {
      categoryKeys.add(temp);
    }
    // Counters are kept at the index of the key
    keyIndex = categoryKeys.indexOf(temp);
  }

  // Recount words and descriptions per language and category and update the content table
  private static void recountContents() {
    ArrayList entries = new ArrayList();
    ArrayList totals = new ArrayList();
    ArrayList notes = new ArrayList();
    StringBuilder key = new StringBuilder(100);
    StringBuilder langbl = new StringBuilder(10);
    StringBuilder catbl = new StringBuilder(90);
    int i = 0;
    int j = 0;

    // Recounts every stored word, so the content table ends up matching the database whatever
    // flushPendingEntries added.
    Cursor wordRecs = VortoDatabase.queryAllWords();
    if (wordRecs != null) {
      for (wordRecs.moveToFirst(); !wordRecs.isAfterLast(); wordRecs.moveToNext()) {
        key.setLength(0);
        key.append(wordRecs.getString(wordRecs.getColumnIndex("taal")));
        key.append("+");
        key.append(wordRecs.getString(wordRecs.getColumnIndex("categorie")));

        i = entries.indexOf(key.toString());
        if (i == -1) {
          entries.add(key.toString());
          totals.add(1);
          if (wordRecs.getString(wordRecs.getColumnIndex("omschrijving")).length() > 0) {
            notes.add(1);
          } else {
            notes.add(0);
          }
        } else {
          totals.set(i, (Integer) totals.get(i) + 1);
          if (wordRecs.getString(wordRecs.getColumnIndex("omschrijving")).length() > 0) {
            notes.set(i, (Integer) notes.get(i) + 1);
          }
        }
      }
      wordRecs.close();
    }

    j = entries.size();
    if (j > 0) {
      for (i = 0; i < j; i++) {
        langbl.setLength(0);
        catbl.setLength(0);
        int k = ((String) entries.get(i)).indexOf("+");
        // k > 0 skips keys with an empty language part.
        if (k > 0) {
          langbl.append(((String) entries.get(i)).toString().substring(0, k));
          catbl.append(((String) entries.get(i)).toString().substring(k + 1));
          if (VortoDatabase.findContent(langbl, catbl)) {
            // Writes only when a stored count differs.
            if (VortoDatabase.contentWordCount != (Integer) totals.get(i) || VortoDatabase.contentDescriptionCount != (Integer) notes.get(i)) {
              VortoDatabase.updateContent(VortoDatabase.contentId, langbl, catbl, (Integer) totals.get(i), (Integer) notes.get(i));
            }
          } else {
            VortoDatabase.insertContent(langbl, catbl, (Integer) totals.get(i), (Integer) notes.get(i));
          }
        }
      }
    }
  }

  /**
   * Trim the input into scratchBuilder, optionally replace punctuation by spaces,
   * collapse multiple spaces and optionally remove spaces.
   *
   * @param buffer     Character string that needs normalization
   * @param punctCheck True if punctuation characters need to be replaced by spaces
   * @param spaceCheck True if spaces need to be removed
   */
  private static void normalizeText(StringBuilder buffer, Boolean punctCheck, Boolean spaceCheck) {
    // Output always goes to scratchBuilder and the input buffer is left unchanged. With both
    // flags, "a.b  c" becomes "a b  c", then "a b c", then "abc".
    scratchBuilder.setLength(0);
    scratchBuilder.append(buffer.toString().trim());

    if (punctCheck) {
      for (int i1 = 0; i1 < scratchBuilder.length(); i1++) {
        if (".,:;?!&#%()[]/\\{}<>@^*-=~'\"".indexOf(scratchBuilder.charAt(i1)) > -1) {
          scratchBuilder.replace(i1, i1 + 1, " ");
        }
      }
    }
    // The index advances only when nothing was deleted, so a run of spaces of any length shrinks
    // to one.
    for (int i0 = 0; i0 < scratchBuilder.length() - 1; ) {
      if (scratchBuilder.charAt(i0) == ' ' && scratchBuilder.charAt(i0 + 1) == ' ') {
        scratchBuilder.deleteCharAt(i0 + 1);
      } else {
        i0++;
      }
    }

    if (spaceCheck) {
      for (int i2 = 0; i2 < scratchBuilder.length(); ) {
        if (scratchBuilder.charAt(i2) == ' ') {
          scratchBuilder.deleteCharAt(i2);
        } else {
          i2++;
        }
      }
    }
  }

  /**
   * Append the file name of the imported path when there are log entries
   */
  private static void appendPath(StringBuilder buffer) {
    int i = 0;
    if (logRows.size() > 0) {

      i = buffer.lastIndexOf("/");
      // i > 0 means nothing is added when there is no '/' or only a leading one.
      if (i > 0) {
        pathBuilder.append(buffer.substring(i + 1));
      }
    }
  }

  private static void exportReport(StringBuilder buffer) {
    int i = buffer.lastIndexOf("vortoserc");
    Date today = new Date();
    int l_entries = languagesStored + categoriesStored + entryCount + descriptionsStored;
    dateBuilder.append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(today));

    // The report is written only when at least one word was inserted or a non-empty description
    // was written. Its name keeps the path from "vortoserc" onward, or the whole path when that
    // text is absent.
    if (l_entries > 0) {
      if (i > -1) {
        logBuilder.append(buffer.substring(i));
      } else {
        logBuilder.append(buffer);
      }

      // Insert new log
      VortoDatabase.insertLog(logBuilder,
          dateBuilder,
          true,
          languagesRead,
          languagesStored,
          firstLanguage,
          categoriesRead,
          categoriesStored,
          firstCategory,
          wordsRead,
          entryCount,
          descriptionsRead,
          descriptionsStored);
    }
  }

  private static void commitEntry() {
    StringBuilder temp = new StringBuilder(1);
    // The totals in these three calls count every row. The word itself is stored only when the
    // column 2 text is at least 4 characters.
    addUniqueLanguage(currentLanguage);
    addUniqueCategory(currentCategory);
    countDescriptions(currentDescription);

    // Insert the word if it does not exist yet
    if (currentWord.length() >= 4) {
      if (!VortoDatabase.findWord(currentLanguage, currentCategory, currentWord)) {
        VortoDatabase.insertWord(currentLanguage, currentCategory, currentWord, currentDescription);
        entryCount++;
        addUniqueStoredLanguage(currentLanguage);
        addUniqueStoredCategory(currentCategory);
        countStoredDescriptions(currentDescription);

        // keyIndex was set by addCategoryKey for this row's language and category.
        wordCounts[keyIndex]++;
        if (currentDescription.length() > 0) {
          descriptionCounts[keyIndex]++;
        }

      } else {
        // Entry exists, check if description should be updated
        temp.setLength(0);
        temp.append(currentLanguage.toString());
        temp.append("/");
        temp.append(currentCategory.toString());
        temp.append("/");
        temp.append(currentWord.toString());
        // A duplicate is logged as type 1 against column 3, with its three parts joined by '/'.
        addLogEntry(currentRow, 3, temp.toString(), 1);
        currentWordId = VortoDatabase.wordId;

        // The description is rewritten only when it differs from the stored one.
        if (!LanguageUtils.contentEquals(currentDescription, VortoDatabase.wordDescription)) {
          VortoDatabase.updateWord(currentWordId, currentLanguage, currentCategory, currentWord, currentDescription);
          countStoredDescriptions(currentDescription);
        }
      }
    }
  }

  /**
   * The same position in the four lists forms one entry: row, column, message and type.
   */
  private static void addLogEntry(int row, int col, String msg, int type) {
    logRows.add(row);
    logColumns.add(col);
    logMessages.add(msg);
    logTypes.add(type);
  }

  public static void importFromUri(Uri inUri) {
    busy = true;
    ready = false;
    resetState();
    // With a null uri the storing steps below are skipped, yet ready still ends true.
    parseSpreadsheet(inUri);

    if (inUri != null) {
      // Path of the imported file
      StringBuilder logFile = new StringBuilder(inUri.getPath());

      // Export import report to database
      exportReport(logFile);
      // Store the counts per category
      flushPendingEntries();
      // Keep the file name
      appendPath(logFile);
      // Fill out content list
      recountContents();
    }
    ready = true;
    busy = false;
  }

  private static void parseSpreadsheet(Uri inputUri) {
    InputStream inputStream;
    try {
      // Any exception stops all remaining sheets and rows. Rows already written stay in the
      // database.
      inputStream = VrtsApplication.getAppContext().getContentResolver().openInputStream(inputUri);
      SpreadSheet spreadsheet = new SpreadSheet(inputStream);

      for (Sheet sheet : (List<Sheet>) spreadsheet.getSheets()) {
        parseSheet(sheet);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void parseRow(Range grid, int rowIndex, int totalCols) {
    String rawValue;
    // Buffers must be cleared first because addParsedField appends to them.
    resetEntry();
    for (int columnIndex = 0; columnIndex < totalCols; columnIndex++) {
      rawValue = readCellText(grid, rowIndex, columnIndex);
      addParsedField(rawValue, columnIndex);
    }
    commitEntry();
  }

  private static void parseSheet(Sheet sheet) {
    Range grid = sheet.getDataRange();

    int lastRow = grid.getLastRow();
    int rowCount = lastRow + 1;
    // A sheet of three columns has no description column to read.
    int totalCols = Math.min(4, grid.getLastColumn() + 1);

    // Only process sheets with at least three columns
    if (grid.getLastColumn() + 1 < 3) {
      return;
    }
    if (rowCount > 1) {
      // Skip the header row
      for (int rowIndex = 1; rowIndex < rowCount; rowIndex++) {
        // Row 0 is the header. Log entries use 1-based row numbers, so index 1 is logged as row 2.
        currentRow = rowIndex + 1; // 1 based row number
        parseRow(grid, rowIndex, totalCols);
      }
    }
  }
}
