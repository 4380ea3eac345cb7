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

  private static int categoryIndex = -1; // Index of current category
  private static Locale locale; // Current locale

  private static StringBuilder logBuilder = new StringBuilder(100); // Log file name
  private static StringBuilder dateBuilder = new StringBuilder(100); // Formatted import date
  private static StringBuilder rawCategory = new StringBuilder(100); // Raw category
  private static StringBuilder prevCategory = new StringBuilder(100); // Previous raw category
  private static StringBuilder firstCategory = new StringBuilder(100); // First active category
  private static StringBuilder rawWord = new StringBuilder(400); // Raw word
  private static StringBuilder wordBuilder = new StringBuilder(400); // Word to add to database
  private static StringBuilder wordDetail = new StringBuilder(400); // First imported word
  private static StringBuilder rawExample = new StringBuilder(200); // Raw value of the third column
  private static StringBuilder exampleBuilder = new StringBuilder(1000); // Raw value of the fourth column
  private static StringBuilder scratchBuilder = new StringBuilder(2000); // Temp building for function normalizeText
  private static StringBuilder localeTag = new StringBuilder(10); // Default locale
  private static StringBuilder dialectTag = new StringBuilder(10);
  private static StringBuilder categoryTag = new StringBuilder(10); // Locale of current category
  private static StringBuilder sortBuilder = new StringBuilder(500);
  private static ArrayList categoryKeys = new ArrayList();
  private static int keyIndex = -1;
  private static int[] wordCounts = new int[300];
  private static int[] exampleCounts = new int[300];
  private static ArrayList wordList = new ArrayList(); // List of unique words imported
  private static ArrayList formList = new ArrayList(); // List of unique word forms imported
  private static ArrayList tagList = new ArrayList(); // List of unique tags imported
  private static ArrayList translationList = new ArrayList(); // List of unique translations imported
  private static ArrayList logKinds = new ArrayList(); // Row numbers of log entries
  private static ArrayList logRows = new ArrayList(); // Column numbers of log entries
  private static ArrayList logMessages = new ArrayList(); // Log entries messages for import
  private static ArrayList logTypes = new ArrayList(); // Log entries types for import
  private static int currentRow = 0; // Current import row
  private static int currentCol = 0; // Current import column
  private static StringBuilder debugBuilderOne = new StringBuilder(200);
  private static StringBuilder pathBuilder = new StringBuilder(200); // File name of the imported file
  private static StringBuilder debugBuilderTwo = new StringBuilder(200);

  private static Boolean importing = false;
  private static int wordTotal = 0;
  private static int formTotal = 0;
  private static int tagTotal = 0;
  private static int translationTotal = 0;
  private static int entryTotal = 0;
  private static int exampleTotal = 0;
  private static int noteTotal = 0;

  private static long currentWordId = 0;
  private static StringBuilder currentWord = new StringBuilder(50);
  private static StringBuilder currentTags = new StringBuilder(200);
  private static StringBuilder currentTranslation = new StringBuilder(100);
  private static StringBuilder currentNote = new StringBuilder(500);

  public static long sourceId = -1;
  public static StringBuilder sourcePathA = new StringBuilder(50);
  public static StringBuilder sourcePathB = new StringBuilder(200);
  public static int sourceRowA = -1;
  public static int sourceRowB = -1;

  public static boolean busy = false;
  public static boolean ready = false;

  /**
   * Columns must arrive in order 0 to 3, because the category step sets categoryTag, locale and
   * currentWord, which the later steps read. Raw values are appended, so the buffers must be empty
   * before each row. A null cell clears its buffer, and columns above 3 are ignored.
   */
  private static void addParsedField(String rawValue, int columnIndex) {
    currentCol = columnIndex + 1; // 1 based column number
    switch (columnIndex) {
      case 0:
        if (rawValue != null) {
          rawCategory.append(rawValue.trim());
        } else {
          rawCategory.setLength(0);
        }
        handleCategory();
        break;
      case 1:
        if (rawValue != null) {
          rawWord.append(rawValue.trim());
        } else {
          rawWord.setLength(0);
        }
        handleWord();
        break;
      case 2:
        if (rawValue != null) {
          rawExample.append(rawValue.trim());
        } else {
          rawExample.setLength(0);
        }
        handleAbbreviation();
        break;
      case 3:
        if (rawValue != null) {
          exampleBuilder.append(rawValue.trim());
        } else {
          exampleBuilder.setLength(0);
        }
        handleExample();
        break;
      default:
        break;
    }
  }

  /**
   * Adds the words counted in this import to the stored per-category totals, or creates a record
   * when the category is new and its word part is not blank. Counters share the index of
   * categoryKeys, so at most 300 distinct keys fit.
   */
  private static void flushPendingEntries() {
    for (int i = 0; i < categoryKeys.size(); i++) {
      if (wordCounts[i] > 0) {
        sourcePathA.setLength(0);
        sourcePathB.setLength(0);
        // Keys have the form tag+word and are split at the first '+', so the tag part must not
        // contain '+'.
        int j = ((String) categoryKeys.get(i)).indexOf("+");
        sourcePathA.append(((String) categoryKeys.get(i)).substring(0, j));
        sourcePathB.append(((String) categoryKeys.get(i)).substring(j + 1));
        if (VortoDatabase.findContent(sourcePathA, sourcePathB)) {
          sourceId = VortoDatabase.contentId;
          sourceRowA = VortoDatabase.contentWordCount + wordCounts[i];
          sourceRowB = VortoDatabase.contentDescriptionCount + exampleCounts[i];
          VortoDatabase.updateContent(sourceId, sourcePathA, sourcePathB, sourceRowA, sourceRowB);
        } else {
          if (sourcePathB.length() > 0 && !LanguageUtils.isNullString(sourcePathB)) {
            VortoDatabase.insertContent(sourcePathA, sourcePathB, wordCounts[i], exampleCounts[i]);
          }
        }
      }
    }
  }

  private static String readCellText(Range grid, int row, int col) {
    return (String) grid.getCell(row, col).getValue();
  }

  /**
   * Add a tag to the list of unique tags
   *
   * @param buffer Tag to add, as StringBuilder
   */
  private static void addUniqueTag(StringBuilder buffer) {
    String temp = buffer.toString();
    if (!tagList.contains(temp)) {
      tagList.add(temp);
      tagTotal++;
    }
  }

  /**
   * Count a non-empty example
   *
   * @param buffer Example text, as StringBuilder
   */
  private static void countExamples(StringBuilder buffer) {
    if (buffer.length() > 0) {
      exampleTotal++;
    }
  }

  /**
   * Add a word to the list of unique words
   *
   * @param buffer Word to add, as StringBuilder
   */
  private static void addUniqueWord(StringBuilder buffer) {
    String temp = buffer.toString();
    if (!wordList.contains(temp)) {
      wordList.add(temp);
      wordTotal++;
    }
  }

  /**
   * An empty word cell keeps the previous word of the same category. Only after handleCategory
   * clears wordBuilder does it fall back to the default category name, or to "General" when no
   * language matched.
   */
  private static void handleWord() {
    // Clear values that count as empty
    if (LanguageUtils.isNullString(rawWord)) {
      rawWord.setLength(0);
    }

    // If the word is empty, use the default name of the category
    if (rawWord.length() == 0) {
      if (wordBuilder.length() == 0) {
        if (categoryIndex < 0) {
          wordBuilder.append("General");
          addPendingCategory();
        } else {
          wordBuilder.append(LanguageUtils.generalCategoryNames[categoryIndex]);
          addPendingCategory();
        }
      }
    } else {
      // Add the word if not the same as previous word
      if (!LanguageUtils.contentEquals(rawWord, wordBuilder)) {
        // Trim and collapse multiple spaces
        normalizeText(rawWord, false, false);

        // If contents is too big, log and truncate
        if (scratchBuilder.length() > 100) {
          // Keeps the first 100 characters, and the log stores the shortened text under type 2.
          scratchBuilder.delete(100, scratchBuilder.length());
          addLogEntry(currentRow, currentCol, scratchBuilder.toString(), 2);
        }

        // Set word to contain cleaned up word
        wordBuilder.setLength(0);
        wordBuilder.append(scratchBuilder);
        addPendingCategory();
      }
    }

    // If wordDetail string not set yet, set it now.
    if (wordDetail.length() == 0) {
      // resetEntry never clears wordDetail, so it keeps the first word of the whole import.
      wordDetail.append(wordBuilder);
    }

    // Append the word to the tags
    currentTags.append(wordBuilder);
  }

  private static void handleExample() {
    // Clear values that count as empty
    if (LanguageUtils.isNullString(exampleBuilder)) {
      exampleBuilder.setLength(0);
    }

    if (exampleBuilder.length() > 0) {
      // Trim and collapse multiple spaces
      normalizeText(exampleBuilder, false, false);

      // If contents is too big, log and truncate
      if (scratchBuilder.length() > 100) {
        // Uses the same 100-character limit as the word column, logged as type 5.
        scratchBuilder.delete(100, scratchBuilder.length());
        addLogEntry(currentRow, currentCol, scratchBuilder.toString(), 5);
      }

      currentNote.append(scratchBuilder);
    }
  }

  private static void handleCategory() {
    // Clear values that count as empty
    if (LanguageUtils.isNullString(rawCategory)) {
      rawCategory.setLength(0);
    }

    // If the category is empty, use the current language
    if (rawCategory.length() == 0) {
      // A blank category keeps categoryTag from the previous row. The default locale applies only
      // when no category has been set yet in this import.
      if (categoryTag.length() == 0) {
        categoryTag.append(localeTag);
        locale = LanguageUtils.parseLocale(localeTag.toString());
        wordBuilder.setLength(0);
        categoryIndex = LanguageUtils.findLocaleIndex(localeTag);
      }
    } else {
      // Do not use the current Category if it is same as the previous Category
      if (!LanguageUtils.contentEquals(rawCategory, prevCategory)) {
        wordBuilder.setLength(0);

        // If no matching language is found, fall back to the current language
        if ((categoryIndex = LanguageUtils.findLocaleIndex(rawCategory)) < 0) {
          // Unknown category names fall back to the default locale tag set in resetState.
          categoryTag.setLength(0);
          categoryTag.append(localeTag);
          locale = LanguageUtils.parseLocale(localeTag.toString());
          categoryIndex = LanguageUtils.findLocaleIndex(localeTag);
        } else {
          categoryTag.setLength(0);
          categoryTag.append(LanguageUtils.localeCodes[categoryIndex]);
          locale = LanguageUtils.parseLocale(LanguageUtils.localeCodes[categoryIndex]);
        }
      }
    }

    // Add first active category to global category variable
    if (firstCategory.length() == 0) {
      firstCategory.append(categoryTag);
    }

    // Append the category to the word and remember the raw category
    currentWord.append(categoryTag);
    // prevCategory keeps the raw cell text, not the resolved tag. A blank row between two equal
    // categories therefore makes the second one count as a change, which clears the word.
    prevCategory.setLength(0);
    prevCategory.append(rawCategory);
  }

  /**
   * Column 2 text loses its punctuation and spaces and is uppercased. An empty cell logs type 4
   * with an empty message.
   */
  private static void handleAbbreviation() {
    StringBuilder temp = new StringBuilder(1);

    if (rawExample.length() > 0) {
      // Replace punctuation by spaces and remove spaces
      normalizeText(rawExample, true, true);

      // If contents is too big, log and truncate
      if (scratchBuilder.length() > 50) {
        // Limit of 50 characters, logged as type 3.
        scratchBuilder.delete(50, scratchBuilder.length());
        addLogEntry(currentRow, currentCol, scratchBuilder.toString(), 3);
      }

      // Uppercase the text, keeping ß as it is for German
      if (LanguageUtils.isGerman(currentWord)) {
        // Uppercased one character at a time because String.toUpperCase turns ß into "SS". Every
        // other character uses the current locale.
        for (int i = 0; i < scratchBuilder.length(); i++) {
          if (scratchBuilder.charAt(i) != 'ß') {
            temp.setLength(0);
            temp.append(scratchBuilder.toString().substring(i, i + 1));
            currentTranslation.append(temp.toString().toUpperCase(locale));
          } else {
            currentTranslation.append(scratchBuilder.toString().subSequence(i, i + 1));
          }
        }
      } else {
        currentTranslation.append(scratchBuilder.toString().toUpperCase(locale).trim());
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
    entryTotal = 0;
    entryCount = 0;
    translationTotal = 0;
    exampleTotal = 0;
    noteTotal = 0;
    wordTotal = 0;
    formTotal = 0;
    tagTotal = 0;
    currentWordId = 0;

    currentWord.setLength(0);
    currentTags.setLength(0);
    currentTranslation.setLength(0);
    currentNote.setLength(0);

    rawCategory.setLength(0);
    prevCategory.setLength(0);
    firstCategory.setLength(0);
    rawWord.setLength(0);
    wordBuilder.setLength(0);
    wordDetail.setLength(0);
    rawExample.setLength(0);
    exampleBuilder.setLength(0);

    localeTag.setLength(0);
    // Locale.toString gives forms such as "en_US". This is the fallback tag for blank or unknown
    // categories.
    localeTag.append(Locale.getDefault().toString());
    dialectTag.setLength(0);
    categoryTag.setLength(0);
    categoryIndex = -1;

    scratchBuilder.setLength(0);
    logBuilder.setLength(0);
    dateBuilder.setLength(0);
    locale = null;

    sortBuilder.setLength(0);
    categoryKeys.clear();
    keyIndex = -1;
    // Must match the 300-slot counter arrays.
    for (int i = 0; i < 300; i++) {
      wordCounts[i] = 0;
      exampleCounts[i] = 0;
    }

    sourcePathA.setLength(0);
    sourcePathB.setLength(0);
    sourceRowA = -1;
    sourceRowB = -1;

    // Reset lists
    wordList.clear();
    formList.clear();
    tagList.clear();
    translationList.clear();

    logKinds.clear();
    logRows.clear();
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
    currentWord.setLength(0);
    // Clears only per-row buffers. wordBuilder, categoryTag and prevCategory carry over, so blank
    // category and word cells inherit the previous row. entryTotal counts every data row,
    // including rows that are never stored.
    currentTags.setLength(0);
    currentTranslation.setLength(0);
    currentNote.setLength(0);

    // Increment total entries counter
    entryTotal++;

    // Clear temporary storage variables
    rawCategory.setLength(0);
    rawWord.setLength(0);
    rawExample.setLength(0);
    exampleBuilder.setLength(0);
  }

  public static void finishImport() {
    // ready is cleared only while no import is running, so it cannot undo the ready = true set at
    // the end of an import.
    if (!busy) {
      ready = false;
    }
  }

  private static void addUniqueTranslation(StringBuilder buffer) {
    String temp = buffer.toString();

    // If the word is not in the list
    if (!translationList.contains(temp)) {
      translationList.add(temp);
      translationTotal++;
    }
  }

  private static void countNotes(StringBuilder buffer) {
    if (buffer.length() > 0) {
      noteTotal++;
    }
  }

  private static void addUniqueWordForm(StringBuilder buffer) {
    String temp = buffer.toString();

    // If the word is not in the list
    if (!formList.contains(temp)) {
      formList.add(temp);
      formTotal++;
    }
  }

  private static void addPendingCategory() {
    sortBuilder.setLength(0);
    sortBuilder.append(categoryTag);
    sortBuilder.append("+");
    sortBuilder.append(wordBuilder);
    String temp = sortBuilder.toString();
    // The key identifies one language and category pair, and keyIndex then points at its counters
    // for commitEntry. This is called whenever wordBuilder changes.
    if (!categoryKeys.contains(temp)) {
      categoryKeys.add(temp);
    }
    // Counters are kept at the index of the key
    keyIndex = categoryKeys.indexOf(temp);
  }

  // Recount words and descriptions per language and category and update the content table
  private static void loadWordCounts() {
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
    if (logKinds.size() > 0) {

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
    int l_entries = formTotal + translationTotal + entryCount + noteTotal;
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
          wordTotal,
          formTotal,
          firstCategory,
          tagTotal,
          translationTotal,
          wordDetail,
          entryTotal,
          entryCount,
          exampleTotal,
          noteTotal);
    }
  }

  private static void commitEntry() {
    StringBuilder temp = new StringBuilder(1);
    // The totals in these three calls count every row. The word itself is stored only when the
    // column 2 text is at least 4 characters.
    addUniqueWord(currentWord);
    addUniqueTag(currentTags);
    countExamples(currentNote);

    // Insert the word if it does not exist yet
    if (currentTranslation.length() >= 4) {
      if (!VortoDatabase.findWord(currentWord, currentTags, currentTranslation)) {
        VortoDatabase.insertWord(currentWord, currentTags, currentTranslation, currentNote);
        entryCount++;
        addUniqueWordForm(currentWord);
        addUniqueTranslation(currentTags);
        countNotes(currentNote);

        // keyIndex was set by addPendingCategory for this row's category and word.
        wordCounts[keyIndex]++;
        if (currentNote.length() > 0) {
          exampleCounts[keyIndex]++;
        }

      } else {
        // Entry exists, check if description should be updated
        temp.setLength(0);
        temp.append(currentWord.toString());
        temp.append("/");
        temp.append(currentTags.toString());
        temp.append("/");
        temp.append(currentTranslation.toString());
        // A duplicate is logged as type 1 against column 3, with its three parts joined by '/'.
        addLogEntry(currentRow, 3, temp.toString(), 1);
        currentWordId = VortoDatabase.wordId;

        // The description is rewritten only when it differs from the stored one.
        if (!LanguageUtils.contentEquals(currentNote, VortoDatabase.wordDescription)) {
          VortoDatabase.updateWord(currentWordId, currentWord, currentTags, currentTranslation, currentNote);
          countNotes(currentNote);
        }
      }
    }
  }

  /**
   * The same position in the four lists forms one entry: row, column, message and type.
   */
  private static void addLogEntry(int row, int col, String msg, int type) {
    logKinds.add(row);
    logRows.add(col);
    logMessages.add(msg);
    logTypes.add(type);
  }

  public static void importFromUri(Uri inUri) {
    busy = true;
    ready = false;
    resetState();
    // With a null uri the storing steps below are skipped, yet ready still ends true.
    parseXmlFile(inUri);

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
      loadWordCounts();
    }
    ready = true;
    busy = false;
  }

  private static void parseXmlFile(Uri inputUri) {
    InputStream inputStream;
    try {
      // Any exception stops all remaining sheets and rows. Rows already written stay in the
      // database.
      inputStream = VrtsApplication.getAppContext().getContentResolver().openInputStream(inputUri);
      SpreadSheet inputWorkbook = new SpreadSheet(inputStream);

      for (Sheet outputSheet : (List<Sheet>) inputWorkbook.getSheets()) {
        parseSheet(outputSheet);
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
