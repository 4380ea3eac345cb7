package app.vocab;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Locale;

public abstract class LanguageList {

	private static Cursor cursor;
	private static final StringBuilder buffer = new StringBuilder(0);

	public static ArrayList languages = new ArrayList();
	public static ArrayList codes = new ArrayList();
	public static StringBuilder selected = new StringBuilder(10);
	private static StringBuilder currentBuilder = new StringBuilder(10);
	private static StringBuilder previousBuilder = new StringBuilder(10);
	private static int reserved1 = 0;
	private static int reserved2 = 0;
	private static int reserved3 = 0;
	private static int reserved4 = 0;

    public static boolean loading = false;
	public static boolean loaded = false;

	/**
	 * Returns -1 when no codes are loaded or the code is absent. The result is an index into both
	 * codes and languages.
	 */
	public static int indexOfCode(String code) {
		int index = -1;
		if ( codes.size() > 0 ) {
			index = codes.indexOf(code);
		}
		return index;
	}


	public static void loadLanguages() {
        loading = true;
        loaded = false;

        languages.clear();
		codes.clear();
		currentBuilder.setLength(0);
		previousBuilder.setLength(0);
		reserved1 = 0;
		reserved2 = 0;
		reserved3 = 0;
		reserved4 = 0;

        cursor = VortoDatabase.queryContents(buffer.toString(),buffer);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				currentBuilder.append(cursor.getString(cursor.getColumnIndex("taal")));
				// A code is added only when it differs from the previous row's code, so repeated
				// codes are dropped only when they are adjacent in cursor order. codes and
				// languages grow together and stay index-aligned.
				if (!LanguageUtils.contentEquals(currentBuilder,previousBuilder)) {
					codes.add(currentBuilder.toString());
					languages.add(LanguageUtils.getNativeLanguageName(currentBuilder.toString()));
					previousBuilder.setLength(0);
					previousBuilder.append(currentBuilder);
				}
				currentBuilder.setLength(0);
				cursor.moveToNext();
			}		
			cursor.close();
		}
		
		// Must run after the lists are filled, because it checks the chosen code against codes.
		chooseDefaultLanguage();

		loaded = true;

		loading = false;

	}


	/*
	 * Marks the list for reloading unless a load is in progress.
	 */
	public static void reset() {
        if (!loading) loaded = false;
	}

	
	// Find and select a reasonable default language based on default locale of this device
	private static void chooseDefaultLanguage() {
		
		StringBuilder deviceLanguage = new StringBuilder(5);
		// An empty locale falls back to en_GB. A longer form such as "en_US" is passed to
		// parseLocale unchanged.
		deviceLanguage.append(Locale.getDefault().toString());
		if (deviceLanguage.length() == 0) {
			deviceLanguage.append("en_GB");
		} else if (deviceLanguage.length() == 2) {
			// Search for the first language starting with this language code
			for(int i=0;i<LanguageUtils.localeCodes.length;i++) {
				if (LanguageUtils.localeCodes[i].startsWith(deviceLanguage.toString())) {
					deviceLanguage.setLength(0);
					deviceLanguage.append(LanguageUtils.localeCodes[i]);
					break;
				}
			}
			// No entry in localeCodes starts with the two-letter code, so en_GB is used.
			if (deviceLanguage.length() == 2) {
				deviceLanguage.setLength(0);
				deviceLanguage.append("en_GB");
			}
		}
		selected.setLength(0);
		selected.append(LanguageUtils.parseLocale(deviceLanguage.toString()));
		
		// If the device-derived code is not among the loaded codes, the first loaded code is
		// selected. With no languages loaded, the device-derived value is kept.
		if (indexOfCode(selected.toString()) < 0 && languages.size() > 0)	{
			selected.setLength(0);
			selected.append(((String)codes.get(0)).toString());
		}

	}


}
