package app.vocab;

import java.util.Comparator;

/**
 * Orders WordEntry objects by ascending value. The result is always -1, 0 or 1.
 */
public class WordNumberComparator implements Comparator {
    public int compareByValue(WordEntry entry1, WordEntry entry2) {
        Integer localValue1 = entry1.length;
        Integer remoteValue2 = entry2.length;
        if (localValue1.compareTo(remoteValue2) < 0)
            return -1;
        else
            if (localValue1.compareTo(remoteValue2) > 0)
                return 1;
            else
                return 0;
    }

    @Override
    public int compare(Object ent1, Object ent2) {
        return compareByValue((WordEntry) ent1, (WordEntry) ent2);
    }
}
