/*
 * Keeps parallel tables of supported locales, all indexed by position in localeCodes, and turns a
 * locale string into that position so that the other tables can be read at it. indexOfLocale does
 * a strict, case-sensitive code match and feeds getNativeLanguageName, getCategoryName and
 * getVoiceLocale, each of which falls back to a fixed value when the index is -1. findLocaleIndex
 * is the looser search, over codes, names and aliases. Other static helpers parse locale strings
 * into Locale objects, score a game setup, turn that score into a star count, and fill a
 * LinearLayout with the best scores held in the shared HighScores state.
 */
package app.vocab;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

import studio.talvatec.vortoserc.R;
import studio.talvatec.vortoserc.ui.ScoreEntry;
import util.CategoryCodec;

/**
 * Locale and language tables with helpers to look them up.
 */
public abstract class LanguageUtils {

    // For each entry of localeAliases: the matching index in localeCodes.
    public static final int[] localeAliasIndices = {
            17, 30, 30, 65, 31, 10, 30, 31, 10, 22, 6, 32, 32, 35, 35, 48, 30,
            0, 1, 2, 3, 4, 5, 9, 16, 14, 60, 25, 27, 28, 29, 24, 32, 35, 34, 33, 36, 37, 38, 39, 40, 41,
            42, 43, 44, 45, 18, 29, 66, 63, 67};

    /**
     * Matched case-insensitively in the last of findLocaleIndex's four passes. For example "Fries"
     * sits at position 3 and maps through localeAliasIndices[3] = 65 to "fy_NL". Both arrays hold
     * 51 entries and must keep the same length and order, and every index value must stay below
     * localeCodes.length.
     */
    public static final String[] localeAliases = {
            "Dutch (South Africa)", "Nederlands (Belgi\u00eb)", "Nederlands (Vlaanderen)", "Fries", "nl",
            "English", "Flemish", "Dutch (Netherlands)", "en", "fr", "de", "Norwegian", "Norsk",
            "Portuguese (Portugal)", "Portugu\u00eas (Portugal)", "Farsi", "vl", "af", "id", "ca", "cs", "da",
            "at", "au", "us", "nz", "ir", "it", "lv", "lt", "my", "hr", "no", "pt", "br", "pl", "ro", "sk",
            "sl", "fi", "sv", "vi", "tr", "el", "bg", "ru", "es", "hu", "la", "eo", "et"};

    /**
     * The master list of 68 codes. localeCodesAlt, voiceLocales, nativeLanguageNames,
     * englishLanguageNames, allCategoryNames and generalCategoryNames each also hold 68 entries in
     * this order, so adding or moving a code means editing every one of them at the same position.
     */
    public static final String[] localeCodes = {"af_ZA", "id_ID", // 0
            "ca_ES", "cs_CZ", "da_DK",
            "de_AT", "de_DE", "de_LI", "de_CH", "en_AU",
            "en_GB", "en_CA", "en_IN", "en_IE", "en_NZ", "en_SG", "en_US", "en_ZA", "es_ES", "es_US",
            "fr_BE", "fr_CA", "fr_FR", "fr_CH", "hr_HR",
            "it_IT", "it_CH", "lv_LV", "lt_LT", "hu_HU",
            "nl_BE", "nl_NL", "nb_NO", "pl_PL", "pt_BR",
            "pt_PT", "ro_RO", "sk_SK", "sl_SI", "fi_FI",
            "sv_SE", "vi_VN", "tr_TR", "el_GR", "bg_BG",
            "ru_RU", "sr_RS", "he_IL", "fa_IR", "th_TH",
            "ko_KR", "zh_CN", "zh_TW", "ja_JP", "tl_PH",
            "uk_UA", "ar_EG", "ar_IL", "hi_IN", "is_IS",
            "ga_IR", "sw_KE", "eu_ES", "eo_EO", "gd_GB",
            "fy_NL", "la_LA", "et_EE"};
    /**
     * Same positions as localeCodes with some entries swapped. For example index 1 holds "in_ID"
     * beside "id_ID", index 47 holds "iw_IL" beside "he_IL", and index 19 holds "es_ES" beside
     * "es_US". From index 60 on, most entries are "en_GB".
     */
    public static final String[] localeCodesAlt = {"en_GB", "in_ID",
            "ca_ES", "cs_CZ", "da_DK",
            "de_AT", "de_DE", "de_LI", "de_CH", "en_AU",
            "en_GB", "en_CA", "en_IN", "en_IE", "en_NZ", "en_SG", "en_US", "en_ZA", "es_ES", "es_ES",
            "fr_BE", "fr_CA", "fr_FR", "fr_CH", "hr_HR",
            "it_IT", "it_CH", "lv_LV", "lt_LT", "hu_HU",
            "nl_BE", "nl_NL", "nb_NO", "pl_PL", "pt_BR",
            "pt_PT", "ro_RO", "sk_SK", "sl_SI", "fi_FI",
            "sv_SE", "vi_VN", "tr_TR", "el_GR", "bg_BG",
            "ru_RU", "sr_RS", "iw_IL", "ar_EG", "th_TH",
            "ko_KR", "zh_CN", "zh_TW", "ja_JP", "tl_PH",
            "uk_UA", "ar_EG", "ar_IL", "hi_IN", "da_DK",
            "en_GB", "en_GB", "es_ES", "en_GB", "en_GB",
            "nl_NL", "en_GB", "en_GB"};

    /**
     * Read only through getVoiceLocale. For example index 5, "de_AT", speaks with "de_DE", and
     * index 1, "id_ID", speaks with "en_GB".
     */
    public static final String[] voiceLocales = {"en_GB", // tts voice locale
            "en_GB", "es_ES", "hu_HU", "sv_SE", "de_DE",
            "de_DE", "de_DE", "de_DE", "en_GB", "en_GB",
            "en_US", "en_GB", "en_GB", "en_GB", "en_GB",
            "en_US", "en_GB", "es_ES", "es_ES", "fr_FR",
            "fr_FR", "fr_FR", "fr_FR", "en_GB", "it_IT",
            "it_IT", "en_GB", "en_GB", "hu_HU", "nl_NL",
            "nl_NL", "sv_SE", "pl_PL", "pt_PT", "pt_PT",
            "hu_HU", "hu_HU", "hu_HU", "sv_SE", "sv_SE",
            "en_GB", "en_GB", "el_GR", "hu_HU", "ru_RU",
            "hu_HU", "en_GB", "en_GB", "en_GB", "en_GB",
            "en_GB", "en_GB", "en_GB", "en_GB", "hu_HU",
            "en_GB", "en_GB", "en_GB", "sv_SE", "en_GB", "en_GB", "es_ES", "eo_EO", "en_GB",
            "nl_NL", "la_LA", "et_EE"};

    /**
     * Read by getNativeLanguageName and by the second pass of findLocaleIndex. "العربية" appears
     * at both 56 and 57, so a name lookup always stops at 56.
     */
    public static final String[] nativeLanguageNames = { // in native language spelling.
            "Afrikaans", "Bahasa indonesia",
            "Català", "\u010de\u0161tina", "Dansk",
            "Deutsch (Österreich)", "Deutsch", "Deutsch (Liechtenstein)", "Deutsch (Schweiz)",
            "English (Australia)",
            "English (UK)", "English (Canada)", "English (India)", "English (Ireland)",
            "English (New Zealand)", "English (Singapore)", "English (United States)",
            "English (South Africa)",
            "Español", "Español (Estados Unidos)", "Français (Belgique)",
            "Français (Canada)", "Français",
            "Français (Suisse)", "Hrvatski", "Italiano",
            "Italiano (Svizzera)", "Latviešu",
            "Lietuvių", "Magyar", "Vlaams",
            "Nederlands", "Norsk bokmål", "Polski",
            "Português Brasileiro", "Português",
            "Română", "Slovenčina", "Slovenščina",
            "Suomi", "Svenska",
            "Ti\u00ea\u0301ng Vi\u00ea\u0323t",
            "T\u03cbrk\u00e7e", "Ελληνικά", "Български", "Pycc\u0138\u0438\u0439",
            "Српски", "Hebrew", "فارسی", "ภาษาไทย",
            "한국어", "中文", "繁體中文", "日本語",
            "wikang tagalog", "Українська",
            "العربية", "العربية", "हिंदी", "Íslenska",
            "Gaeilge", "Kiswahili", "Basque", "Esperanto",
            "Gaelic (Scots)", "Frysk", "Latine", "Eesti keel"};
    /**
     * Searched in findLocaleIndex's third pass, ignoring case. For example "dutch" gives 31 and
     * "french" gives 22.
     */
    public static final String[] englishLanguageNames = { // in EN spelling.
            "Afrikaans", "Indonesian", "Catalan", "Czech", "Danish",
            "German (Austria)", "German", "German (Liechtenstein)", "German (Switzerland)",
            "English (Australia)", "English (UK)", "English (Canada)", "English (India)",
            "English (Ireland)", "English (New Zealand)", "English (Singapore)", "English (United States)",
            "English (South Africa)", "Spanish", "Spanish (US)", "French (Belgium)",
            "French (Canada)", "French", "French (Switzerland)", "Croatian", "Italian",
            "Italian (Switzerland)", "Latvian", "Lithuanian", "Hungarian",
            "Dutch (Belgium)", "Dutch", "Norwegian-Bokmol", "Polish",
            "Portuguese (Brazil)", "Portuguese", "Romanian", "Slovak", "Slovenian",
            "Finnish", "Swedish",
            "Vietnamese",
            "Turkish", "Greek", "Bulgarian", "Russian",
            "Serbian", "Hebrew", "Persian", "Thai",
            "Korean", "Chinese", "Chinese (Taiwan)", "Japanese",
            "Tagalog", "Ukrainian",
            "Arabic (Egypt)", "Arabic (Israel)", "Hindi", "Icelandic",
            "Irish", "Swahili", "Basque", "Esperanto",
            "Gaelic", "Frysian", "Latin", "Estonian"};

    /**
     * Read by getCategoryName. Index 9 (en_AU) is its fallback, the first of the "All categories"
     * entries.
     */
    public static final String[] allCategoryNames = {
            "Alle kategorieë", "Semua kategori", "Totes les categories",
            "Všechny kategorie", "Alle kategorier",
            "Alle Kategorien", "Alle Kategorien",
            "Alle Kategorien", "Alle Kategorien",
            "All categories", "All categories", "All categories", "All categories",
            "All categories", "All categories", "All categories", "All categories",
            "All categories",
            "Todas las categorías", "Todas las categorías",
            "Toutes les catégories", "Toutes les catégories", "Toutes les catégories",
            "Toutes les catégories", "Sve kategorije",
            "Tutte le categorie", "Tutte le categorie",
            "Visas kategorijas", "Visos kategorijos",
            "Minden kategória", "Alle categorieën", "Alle categorieën",
            "Alle kategorier", "Wszystkie kategorie",
            "Todas as categorias", "Todas as categorias",
            "Toate categoriile", "Všetky kategórie", "Vse kategorije",
            "Kaikki kategoriat", "Alla kategorier",
            "Tất cả các loại", "Tüm kategoriler", "όλες τις κατηγορίες",
            "всички категории", "все категории",
            "\u0441\u0432\u0435 \u043a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u0458\u0435", "כל הקטגוריות", "All Categories",
            "ทุกประเภท", "모든 카테고리", "所有类别",
            "所有類別", "すべてのカテゴリ",
            "Lahat ng mga kategorya", "всі категорії",
            "جميع الفئات", "جميع الفئات",
            "सभी श्रेणियों", "Allir flokkar",
            "gach catagóir", "Makundi yote", "Kategoria guztietan", "\u0109iuj kategorioj",
            "Gach catagóir", "Alle kategoryen", "Omnium generum", "Kõik kategooriad"};

    /**
     * One name per localeCodes position, 68 entries, kept in the same order as the other tables.
     */
    public static final String[] generalCategoryNames = {
            "Algemeen", "Jenderal", "General",
            "Generální", "Generelt",
            "Allgemein", "Allgemein",
            "Allgemein", "Allgemein",
            "General", "General", "General", "General",
            "General", "General", "General", "General",
            "General", "General", "General",
            "Général", "Général", "Général",
            "Général", "Opći",
            "Generali", "Generali",
            "Visp\u0101r\u0113js", "Bendras",
            "Általános", "Algemeen", "Algemeen",
            "Generelt", "Ogólny",
            "Geral", "Geral",
            "Generală", "Všeobecný", "Splošno",
            "Yleinen", "Vanliga",
            "Chung", "Genel", "γενικός",
            "генерал", "O\u0431\u0449\u0438\u0439",
            "генерал", "כללי",
            "General", "ทั่วไป", "일반",
            "一般", "一般",
            "一般", "Pangkalahatang",
            "Загальний", "عام",
            "عام",
            "सामान्य", "Almennar",
            "Ginearálta", "Mkuu", "Orokor", "\u011cenerala",
            "Xeral", "Algemien", "Generalis", "üldine"};


    /**
     * Starts whatever launch activity the package manager reports for packageName.
     */
    public static void launchPackage(Context context, String packageName) {
        Intent LaunchIntent = context.getPackageManager()
                .getLaunchIntentForPackage(packageName);
        // NEW_TASK lets the start work from any Context, including one that is not an Activity,
        // and EXCLUDE_FROM_RECENTS keeps the launched task out of the recent-apps list.
        LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(LaunchIntent);
    }

    public static String getNativeLanguageName(String locale) {
        int li = indexOfLocale(locale);
        // For example "nl_NL" gives index 31 and "Nederlands", while "nl_nl" or "nl" gives -1 and
        // the fixed fallback text.
        if (li > -1 && li < nativeLanguageNames.length) {
            return nativeLanguageNames[li];
        } else
            return "Unknown language";
    }

    public static String getCategoryName(String locale) {
        int li = indexOfLocale(locale);
        // For example "fr_FR" gives 22 and "Toutes les catégories". Anything indexOfLocale rejects
        // falls back to index 9.
        if (li > -1 && li < allCategoryNames.length) {
            return allCategoryNames[li];
        } else
            return allCategoryNames[9]; // English
    }

    /**
     * Compares the builders character by character without building Strings. Different lengths
     * return false at once, and two empty builders count as equal.
     */
    public static boolean contentEquals(StringBuilder sb1, StringBuilder sb2) {
        boolean isEqual;
        if (sb1.length() == sb2.length()) {
            int len = sb1.length();
            for (int i = 0; i < len; i++) {
                if (sb1.charAt(i) != sb2.charAt(i))
                    return false;
            }
            return true;
        } else
            isEqual = false;

        return isEqual;
    }

    public static String getVoiceLocale(String language) {
        int index = indexOfLocale(language);
        // An unknown or badly formed code gets "en_GB".
        if (index > -1 && index < voiceLocales.length)
            return voiceLocales[index];
        else return "en_GB";
    }

    public static int indexOfLocale(String locale) {
        // Exact match against localeCodes; only codes of five characters are looked up.
        String col = locale.trim();
        // The length test uses the untrimmed argument while the comparison uses the trimmed one,
        // so "nl_NL " (six characters) returns -1. Case matters too, so "NL_NL" also returns -1.
        if (locale.length() == 5)
            for (int i = 0; i < localeCodes.length; i++) {
                if (localeCodes[i].equals(col))
                    return i;
            }
        return -1;
    }

    /**
     * Splits on the first two underscores: "sv" gives (sv, ""), "sv_SE" gives (sv, SE) and
     * "en_US_POSIX" gives (en, US, POSIX). Everything after the second underscore, including any
     * further underscores, becomes the variant. Null input returns null.
     */
    public static Locale parseLocale(String localeString) {
        /*
         * Converteert een locale string (zoals sv_SE) naar een 'Locale' object.
         */
        if (localeString == null) return null;
        else {
            localeString = localeString.trim();
            // Compared in lower case, so "Default" and "DEFAULT" also give the device default
            // locale.
            if (localeString.toLowerCase().equals("default")) {
                return Locale.getDefault();
            }
            int languageIndex = localeString.indexOf('_');
            if (languageIndex == -1) {
                // No further "_" so have lang ""
                return new Locale(localeString, "");
            }
            String lang = localeString.substring(0, languageIndex);
            int countryIndex = localeString.indexOf('_', languageIndex + 1);
            if (countryIndex == -1) {
                // No further "_" so is "{language}_{country}"
                String cntry = localeString.substring(languageIndex + 1);
                return new Locale(lang, cntry);
            } else {
                // Assume all remaining is the variant so is "{language}_{country}_{variant}"
                String cntry = localeString.substring(languageIndex + 1, countryIndex);
                String vari = localeString.substring(countryIndex + 1);
                return new Locale(lang, cntry, vari);
            }
        }
    }

    /**
     * Only the exact strings "de_DE" and "de_AT" (indices 6 and 5) count. "de_CH", "de_LI" and any
     * lower-case or padded form return false.
     */
    public static boolean isGerman(StringBuilder loca) {
        return loca.toString().equals(localeCodes[6]) || loca.toString().equals(localeCodes[5]);
    }

    /**
     * Appends rows to hsLL without removing its existing children, so calling it twice shows the
     * list twice. Reads the shared static HighScores.count and HighScores.entries, whose items are
     * cast to ScoreEntry, and the loop stops after five rows even when more entries exist.
     */
    public static void showBestScores(LinearLayout hsLL, FragmentActivity activity) {
        LinearLayout.LayoutParams HSLLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Toon lijst met beste scores
        if (HighScores.count == 0) { // geen scores
            TextView vwNoRecords = new TextView(activity);
            vwNoRecords.setText(activity.getResources().getString(R.string.info_geen_beste_tijden));
            vwNoRecords.setLayoutParams(HSLLP);
            hsLL.addView(vwNoRecords);
        } else {
            // alleen de top-5 tonen
            for (int i = 0; i < HighScores.count && i < 5; i++) {
                // The row is inflated with hsLL as parent but not attached, so its XML layout
                // parameters are resolved against hsLL and the addView at the end adds it exactly
                // once.
                final View alv = LayoutInflater.from(activity).inflate(R.layout.lijstrij_beste_score, hsLL, false);
                TextView tv = alv.findViewById(R.id.tvwBesteScoreTijd);
                tv.setText(CategoryCodec.formatTime(((ScoreEntry) HighScores.entries.get(i)).time));
                tv = alv.findViewById(R.id.tvwBesteScoreNaam);
                tv.setText(((ScoreEntry) HighScores.entries.get(i)).name);
                RatingBar srb = alv.findViewById(R.id.beste_score_rij_sterren);
                // The star count follows starsForScore: 5 and 4 keep their value, and any other
                // number, including 0, shows 3 stars.
                if (((ScoreEntry) HighScores.entries.get(i)).numStars == 5)
                    srb.setNumStars(5);
                else if (((ScoreEntry) HighScores.entries.get(i)).numStars == 4)
                    srb.setNumStars(4);
                else
                    srb.setNumStars(3);
                srb.setRating(((ScoreEntry) HighScores.entries.get(i)).score);
                hsLL.addView(alv);
            }
        }
    }

    /**
     * Runs four case-insensitive passes on the trimmed text and stops at the first hit: codes,
     * native names, English names, then aliases mapped through localeAliasIndices. For example
     * "FRENCH" misses the first two passes and matches englishLanguageNames[22], giving 22. "nl"
     * matches only the alias at position 4, giving 31.
     */
    public static int findLocaleIndex(StringBuilder rLoc) {
        /*
         * Zoek een locale in de lijst van ondersteunde. Met meer vrijheid dan
         * "parseLocale". Geeft -1 als de locale-indicatie niet overeenkomt.
         */
        Boolean foundIndex = false;
        int result = -1;
        int i;
        String rLocale = rLoc.toString().trim();

        // Controleer de 'gewone' indicaties.
        for (i = 0; i < localeCodes.length; i++) {
            if (localeCodes[i].equalsIgnoreCase(rLocale)) {
                foundIndex = true;
                result = i;
                break;
            }
        }

        if (!foundIndex) {
            // ...zoek de inheemse naam.
            for (i = 0; i < nativeLanguageNames.length; i++) {
                // Duplicate names resolve to the lowest index.
                if (nativeLanguageNames[i].equalsIgnoreCase(rLocale)) {
                    foundIndex = true;
                    result = i;
                    break;
                }
            }
        }

        if (!foundIndex) {
            // ..zoek de Engelse naam.
            for (i = 0; i < englishLanguageNames.length; i++) {
                if (englishLanguageNames[i].equalsIgnoreCase(rLocale)) {
                    foundIndex = true;
                    result = i;
                    break;
                }
            }
        }

        if (!foundIndex) {
            // Kijk tenslotte in de tabel met aliassen.
            for (i = 0; i < localeAliases.length; i++) {
                if (localeAliases[i].equalsIgnoreCase(rLocale)) {
                    foundIndex = true;
                    // The result is the value stored in localeAliasIndices at the alias's
                    // position, not the position itself.
                    result = localeAliasIndices[i];
                    break;
                }
            }
        }

        if (!foundIndex) {
            // This last pass works on the untrimmed text.
            String lLoc = rLoc.toString().toLowerCase();
            for (i = 0; i < localeCodes.length; i++) {
                if (localeCodes[i].toLowerCase().equalsIgnoreCase(lLoc)) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Result range is 0 to 5. difficulty 5 or more adds 2, difficulty 4 adds 1, description mode 2
     * adds 1, question marks 10 add 2 and 5 add 1. For example, 5, 2 and 10 give 5.
     */
    public static int computeScore(int difficulty, int descriptionMode, int questionMarks) {
        int score = 0;
        // Difficulty 4 gives 1, 5 or above gives 2, and anything up to 3, negatives included,
        // gives 0.
        if (difficulty > 3) {
            if (difficulty > 4) {
                score = 2;
            } else
                score = 1;
        } else
            score = 0;
        if (descriptionMode == 2)
            score += 1;

        // Only exactly 10 or 5 count. For example 7 adds nothing, so difficulty 4, mode 1 and 7
        // marks give 1.
        if (questionMarks == 10)
            score += 2;
        else if (questionMarks == 5)
            score += 1;
        return score;
    }

    public static int starsForScore(int score) {
        // Maps computeScore's range of 0 to 5 onto 3 to 5 stars: 5 gives 5, 4 gives 4, and 0 to 3
        // give 3. For example a score of 2 shows 3 stars.
        return score > 3 ? (score > 4 ? 5 : 4) : 3;
    }

    public static boolean isNullString(StringBuilder sb) {
        // True only for the exact lower-case four characters "null". "NULL", "null " and an empty
        // builder all give false.
        return (sb.length() == 4) && sb.charAt(0) == 'n' && sb.charAt(1) == 'u' && sb.charAt(2) == 'l' && sb.charAt(3) == 'l';
    }

}
