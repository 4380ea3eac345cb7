/*
 * Raw Comparator whose compare casts both arguments to WordEntry and ranks them by the length
 * field, shortest first; equal lengths give 0, so a stable sort keeps their input order.
 */
package app.vocab;

import java.util.Comparator;

/**
 * Orders WordEntry objects by ascending length. The result is always -1, 0 or 1.
 */
public class WordNumberComparator implements Comparator {
    public int compareByLength(WordEntry entry1, WordEntry entry2) {
        Integer length1 = entry1.length;
        Integer length2 = entry2.length;
        if (length1.compareTo(length2) < 0)
            return -1;
        else
            if (length1.compareTo(length2) > 0)
                return 1;
            else
                return 0;
    }

    @Override
    public int compare(Object ent1, Object ent2) {
        return compareByLength((WordEntry) ent1, (WordEntry) ent2);
    }
}
