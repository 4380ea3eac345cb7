/*
 * Loads the score rows of one difficulty into ScoreEntry objects, sorts them with ScoreComparator,
 * and checks whether a new result beats the first entry in that order. Each row's columns pass
 * through the public static fields before an entry is built, so after a load those fields hold the
 * last row's values. count is set only after sorting, and qualifiesForTop reads count and
 * entries.get(0), so its answer reflects the board only once loadScores has finished.
 */
package app.vocab;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;

import studio.talvatec.vortoserc.ui.ScoreEntry;

public abstract class HighScores {
	
	public static int count;

    public static int scoreId;
	public static String playerName;
	public static int score;
	public static String dateTime;
	public static int difficulty;
	public static int description;
	public static int questionMarks;
	public static int stars;
	public static int width;
	public static int height;
	public static int answerCount;

	@SuppressWarnings("rawtypes")
	public static ArrayList entries = new ArrayList();
	
	private static final StringBuilder buffer = new StringBuilder(0);
    private static Cursor cursor;
    private static StringBuilder scratchBuilder = new StringBuilder(100);

    private static ScoreEntry currentEntry;
    private static StringBuilder playerNameBuilder = new StringBuilder(100);

    private static int reserved1 = 0;
    private static int reserved2 = 0;
    private static int reserved3 = 0;
    private static int reserved4 = 0;

	public static boolean loading = false;
	public static boolean loaded = false;

	/* 
	 * Fetches all scoreboard entries for the given difficulty level from the database and sorts them.
	 */
	public static void loadScores(int difficultyLevel) {
        loading = true;
        loaded = false;

		entries.clear();
		// count stays zero until the sorted list is complete, so qualifiesForTop treats the board
		// as empty while a load runs.
		count = 0;
		
		cursor = VortoDatabase.queryScoresByDifficulty(difficultyLevel);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			scoreId = cursor.getInt(cursor.getColumnIndex("_id"));
			playerName = cursor.getString(cursor.getColumnIndex("speler"));
			// The same builder is cleared and refilled for every row before it is handed to the
			// new entry.
			playerNameBuilder.setLength(0);
			playerNameBuilder.append(playerName);
			score = cursor.getInt(cursor.getColumnIndex("score"));
			dateTime = cursor.getString(cursor.getColumnIndex("datumtijd"));
			difficulty = cursor.getInt(cursor.getColumnIndex("moeilijkheid"));
			description = cursor.getInt(cursor.getColumnIndex("omschrijving"));
			questionMarks = cursor.getInt(cursor.getColumnIndex("vraagtekens"));
			stars = cursor.getInt(cursor.getColumnIndex("sterren"));
			width = cursor.getInt(cursor.getColumnIndex("breedte"));
			height = cursor.getInt(cursor.getColumnIndex("hoogte"));
			answerCount = cursor.getInt(cursor.getColumnIndex("aantwoorden"));
			
			currentEntry = new ScoreEntry(scoreId,score,playerNameBuilder,dateTime,difficulty,description,questionMarks,stars,width,height,answerCount);
			entries.add(currentEntry);
			cursor.moveToNext();
		}
		cursor.close();
		// Sorting must come before count is set, since qualifiesForTop compares against
		// entries.get(0).
		sortEntries();
		count = entries.size();

		loaded = true;
		loading = false;
	}


    /* 
     * Returns true if there are no entries yet or the candidate beats the first entry of the sorted list; false otherwise.
     */
	public static Boolean qualifiesForTop(int time, int score) {
        Boolean qualifying = false;

		if ( count == 0 ) {
			qualifying = true;
		} else if ( score > ((ScoreEntry)entries.get(0)).score ) {
			qualifying = true;
		} else if ( score == ((ScoreEntry) entries.get(0)).score ) {
			// Equal scores are decided by time: against a first entry of 500 points in 90, a
			// candidate of 500 in 80 qualifies, while 500 in 90 does not.
			if ( time < ((ScoreEntry) entries.get(0)).time ) 	qualifying = true;
		}
		
		return qualifying;
	}

	
    /* 
     * Sorts the entries with ScoreComparator.
     */
	@SuppressWarnings("unchecked")
	private static void sortEntries() {
		Collections.sort(entries,new ScoreComparator());
	}
	
}
