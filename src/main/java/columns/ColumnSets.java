/*
 * Supplies the projection for each of the five tables that DatabaseHelper creates. Each list
 * follows the column order of that table's CREATE statement, so a cursor read with one of these
 * lists has the same column indexes as the table itself.
 */
package columns;

/**
 * The columns read from each table of the database (see data.DatabaseHelper).
 */
public abstract class ColumnSets {

    /**
     * Every call builds a fresh array, so a caller may change the one it gets without touching
     * what later callers receive.
     */
    public static String[] contentColumns() {
        return new String[] {"_id", "taal", "categorie", "aantwrdn", "aantomschr"};
    }

    public static String[] wordColumns() {
        return new String[] {"_id", "taal", "categorie", "woord", "omschrijving"};
    }

    public static String[] logColumns() {
        return new String[] {"_id", "bestand", "datumtijd", "impexp", "taalgel", "taalges", "eerstetaal",
                "catgel", "catges", "eerstecat", "wrdgel", "wrdges", "omsgel", "omsges"};
    }

    public static String[] scoreColumns() {
        return new String[] {"_id", "speler", "datumtijd", "moeilijkheid", "omschrijving", "vraagtekens",
                "sterren", "breedte", "hoogte", "aantwoorden", "score"};
    }

    public static String[] gameColumns() {
        return new String[] {"_id", "speler", "datumtijd", "moeilijkheid", "breedte", "hoogte", "letters",
                "woorden", "omschrijvingen", "posities", "gevonden"};
    }
}
