/*
 * Ranks WordEntry objects alphabetically by word text, ignoring case, so "apple" and "Apple"
 * compare equal; other argument types throw ClassCastException.
 */
package app.vocab;

import java.util.Comparator;

public class WordTextComparator implements Comparator {
    public int compareByText(WordEntry entry1, WordEntry entry2) {
        return entry1.word.toString().compareToIgnoreCase(entry2.word.toString());
    }

    @Override
    public int compare(Object ent1, Object ent2) {
        return compareByText((WordEntry) ent1, (WordEntry) ent2);
    }
}
