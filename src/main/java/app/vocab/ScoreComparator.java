package app.vocab;

import java.util.Comparator;

import studio.talvatec.vortoserc.ui.ScoreEntry;

/**
 * Orders ScoreEntry objects by higher score first, then less time first when scores tie. Any
 * other type makes the cast throw ClassCastException.
 */
public class ScoreComparator implements Comparator {
    public int compareRanked(ScoreEntry score1, ScoreEntry score2) {
        Integer localPenalties1 = score1.time;
        Integer remotePenalties2 = score2.time;
        Integer localScore1 = score1.score;
        Integer remoteScore2 = score2.score;
        if (localScore1.compareTo(remoteScore2) < 0)
            return 1;
        else
            if (localScore1.compareTo(remoteScore2) > 0)
                return -1;
            else
                if (localPenalties1.compareTo(remotePenalties2) < 0)
                    return -1;
                else
                    if (localPenalties1.compareTo(remotePenalties2) > 0)
                        return 1;
                    else
                        return 0;
    }

    @Override
    public int compare(Object ent1, Object ent2) {
        return compareRanked((ScoreEntry) ent1, (ScoreEntry) ent2);
    }
}
