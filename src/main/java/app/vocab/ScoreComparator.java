package app.vocab;

import java.util.Comparator;

import studio.talvatec.vortoserc.ui.ScoreEntry;

/**
 * Orders ScoreEntry objects by higher score first, then less time first when scores tie. Any
 * other type makes the cast throw ClassCastException.
 */
public class ScoreComparator implements Comparator {
    public int compareRanked(ScoreEntry entry1, ScoreEntry entry2) {
        Integer time1 = entry1.time;
        Integer time2 = entry2.time;
        Integer score1 = entry1.score;
        Integer score2 = entry2.score;
        if (score1.compareTo(score2) < 0)
            return 1;
        else
            if (score1.compareTo(score2) > 0)
                return -1;
            else
                if (time1.compareTo(time2) < 0)
                    return -1;
                else
                    if (time1.compareTo(time2) > 0)
                        return 1;
                    else
                        return 0;
    }

    @Override
    public int compare(Object ent1, Object ent2) {
        return compareRanked((ScoreEntry) ent1, (ScoreEntry) ent2);
    }
}
