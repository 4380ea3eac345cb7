/*
 * Turns the per-category counts of one language into display lines: each category with a positive
 * aantwrdn value becomes "name answers (descriptions)", and a header line with the language name
 * and the summed counts goes first. The loading and loaded flags tell readers whether a load is
 * running or has finished, and reset clears loaded only between loads.
 */
package app.vocab;

import android.database.Cursor;

import java.util.ArrayList;

public abstract class CategoryStats {
	
	private static String currentLine;

	private static final StringBuilder buffer = new StringBuilder(0);
	
	public static ArrayList lines = new ArrayList();
	
	private static Cursor cursor;

	private static int answerCount = 0;
	private static int descriptionCount = 0;
	private static int totalAnswers = 0;
	private static int totalDescriptions = 0;

    public static boolean loading = false;
	public static boolean loaded = false;

	public static void loadCategories(String language) {
        loading = true;
        loaded = false;

		// Built apart and handed to lines only when whole, so a reader keeps the last whole list.
		ArrayList newLines = new ArrayList();
		answerCount = 0;
		descriptionCount = 0;
		totalAnswers = 0;
		totalDescriptions = 0;

        cursor = VortoDatabase.queryContents(language,buffer);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				answerCount = cursor.getInt(cursor.getColumnIndex("aantwrdn"));
				descriptionCount = cursor.getInt(cursor.getColumnIndex("aantomschr"));
			
				// Rows with zero answers are dropped and add nothing to the totals.
				if ( answerCount > 0 ) {
					if ( descriptionCount > 0 ) {
						currentLine = cursor.getString(cursor.getColumnIndex("categorie")) + " " + Integer.toString(answerCount) + " (" + Integer.toString(descriptionCount) + ")";
					} else {
						// A category with no descriptions shows (-) instead of (0); for example,
						// 12 answers gives "name 12 (-)".
						currentLine = cursor.getString(cursor.getColumnIndex("categorie")) + " " + Integer.toString(answerCount) + " (-)";
					}
				
					totalAnswers += answerCount;
					totalDescriptions += descriptionCount;
				
					newLines.add(currentLine);
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		// The header always shows a number: categories of 12 (3) and 5 (-) give a header of 17
		// (3).
		currentLine = LanguageUtils.getCategoryName(language) + " " + Integer.toString(totalAnswers) + " (" + Integer.toString(totalDescriptions) + ")";
		newLines.add(0,currentLine);
		lines = newLines;
	
		loaded = true;

		loading = false;
	}

	
	public static void reset() {
        if (!loading) loaded = false;
	}
	
}
