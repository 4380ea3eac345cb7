/*
 * Reads the import log and writes up to five imports as HTML paragraphs, each giving the file
 * name, the import time, the first language and category with counts of the others, and the word
 * counts. Each paragraph is stored in rows and then concatenated into html by buildHtml. Labels
 * come from string resources through the application context. The loading and loaded flags report
 * progress, and reset clears loaded only when no load is running.
 */
package app.vocab;

import android.database.Cursor;

import java.util.ArrayList;

import studio.talvatec.vortoserc.R;
import studio.talvatec.vortoserc.ui.VrtsApplication;

public abstract class ImportSummary {
	
	private static final StringBuilder buffer = new StringBuilder(0);
	private static Cursor cursor;

	public static StringBuilder rowBuilder = new StringBuilder(200);
	public static ArrayList rows = new ArrayList();

	public static int rowCount;
	private static int languageCount;
	private static int categoryCount;
	private static int wordCount;
	private static int wordsStored;
	private static int descriptionCount;

	public static StringBuilder html = new StringBuilder(1000);
	private static StringBuilder extraBuilder = new StringBuilder(100);

	private static StringBuilder languageBuilder = new StringBuilder(10);
	
	public static boolean loading = false;
	public static boolean loaded = false;

	/*
	 * Builds an HTML summary of the last imports in ImportSummary.html, one entry per import in ImportSummary.rows.
	 */
	public static void loadImports() {
        loading = true;
        loaded = false;

		// rows and rowCount restart at zero so a reload replaces the previous summary instead of
		// adding to it.
		rows.clear();

		rowCount = 0;
		
		cursor = VortoDatabase.queryLog();
		cursor.moveToFirst();
		while (!cursor.isAfterLast() && rowCount < 5) /* max last 5 imports */ {

			// rowBuilder is shared by all rows, so it is emptied before each import; rows keeps
			// its own String copy from toString.
			rowBuilder.setLength(0);
			rowBuilder.append("<p>");

			languageCount = 0;
			categoryCount = 0;
			wordsStored = 0;
			wordCount = 0;
			descriptionCount = 0;
			
			rowBuilder.append(cursor.getString(cursor.getColumnIndex("bestand")));
			rowBuilder.append("<br />");
			
			// Two non-breaking spaces, each followed by a plain space, indent every detail line,
			// since HTML collapses runs of ordinary spaces.
			rowBuilder.append("&nbsp;");
			rowBuilder.append(' ');
			rowBuilder.append("&nbsp;");
			rowBuilder.append(' ');
			rowBuilder.append(VrtsApplication.getAppContext().getString(R.string.info_import_tijd));
			rowBuilder.append(' ');
			rowBuilder.append(cursor.getString(cursor.getColumnIndex("datumtijd")));

			rowBuilder.append("<br />");

			rowBuilder.append("&nbsp;");
			rowBuilder.append(' ');
			rowBuilder.append("&nbsp;");
			rowBuilder.append(' ');
			languageBuilder.setLength(0);
			languageBuilder.append(cursor.getString(cursor.getColumnIndex("eerstetaal")));
			// The stored code is shown by its native language name from LanguageUtils.
			rowBuilder.append(LanguageUtils.getNativeLanguageName(languageBuilder.toString()));
			languageCount = cursor.getInt(cursor.getColumnIndex("taalgel"));
			// The first language is named, so only the rest are counted: a taalgel of 3 adds the
			// info_import_en label, 2 and the info_import_andere_talen label; a value of 1 or less
			// adds nothing.
			if (languageCount > 1) {
				rowBuilder.append(' ');
				rowBuilder.append(VrtsApplication.getAppContext().getString(R.string.info_import_en));
				rowBuilder.append(' ');
				rowBuilder.append(Integer.toString(languageCount-1));
				rowBuilder.append(' ');
				rowBuilder.append(VrtsApplication.getAppContext().getString(R.string.info_import_andere_talen));
			}

			rowBuilder.append("<br />");

			rowBuilder.append("&nbsp;");
			rowBuilder.append(' ');
			rowBuilder.append("&nbsp;");
			rowBuilder.append(' ');
			rowBuilder.append(cursor.getString(cursor.getColumnIndex("eerstecat")));
			categoryCount = cursor.getInt(cursor.getColumnIndex("catgel"));
			// Categories follow the same rule: a catgel of 4 adds the first category plus 3
			// others.
			if (categoryCount > 1) {
				rowBuilder.append(' ');
				rowBuilder.append(VrtsApplication.getAppContext().getString(R.string.info_import_en));
				rowBuilder.append(' ');
				rowBuilder.append(Integer.toString(categoryCount-1));
				rowBuilder.append(' ');
				rowBuilder.append(VrtsApplication.getAppContext().getString(R.string.info_import_andere_categorien));
			}

			rowBuilder.append("<br />");

			rowBuilder.append("&nbsp;");
			rowBuilder.append(' ');
			rowBuilder.append("&nbsp;");
			rowBuilder.append(' ');
			wordCount = cursor.getInt(cursor.getColumnIndex("wrdgel"));
			rowBuilder.append(Integer.toString(wordCount));
			rowBuilder.append(' ');
			rowBuilder.append(VrtsApplication.getAppContext().getString(R.string.info_import_woorden));
			rowBuilder.append(' ');
			// The count from omsges follows the word count from wrdgel on the same line.
			descriptionCount = cursor.getInt(cursor.getColumnIndex("omsges"));
			rowBuilder.append(Integer.toString(descriptionCount));
			rowBuilder.append(' ');
			rowBuilder.append(VrtsApplication.getAppContext().getString(R.string.info_import_met_omschrijving));

			rowBuilder.append("<br />");

			rowBuilder.append("&nbsp;");
			rowBuilder.append(' ');
			rowBuilder.append("&nbsp;");
			rowBuilder.append(' ');
			wordsStored = cursor.getInt(cursor.getColumnIndex("wrdges"));
			rowBuilder.append(Integer.toString(wordsStored));
			rowBuilder.append(' ');
			rowBuilder.append(VrtsApplication.getAppContext().getString(R.string.info_import_woorden_naar_database));

			// buildHtml joins rows with nothing in between: each import is a paragraph of its own,
			// so it starts on a new line.
			rowBuilder.append("</p>"); 

			rows.add(rowBuilder.toString());

			rowCount++;				
			cursor.moveToNext();				

		}
		cursor.close();
		
		// html is rebuilt only after the cursor is closed and all rows are collected.
		buildHtml();
		
		loaded = true;

		loading = false;
	}

	public static void reset() {
        if (!loading) loaded = false;
	}


	/**
	 * html is emptied first so repeated loads do not accumulate; with no rows it stays empty.
	 */
	private static void buildHtml() {
		html.setLength(0);
		if (rows.size() > 0) {
			for(int i=0;i<rows.size();i++) {
				html.append(rows.get(i).toString());
			}
		}
	}

}
