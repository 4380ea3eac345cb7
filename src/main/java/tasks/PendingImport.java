/*
 * Queues VocabularyImporter.importFromUri for the uri given at construction, so the spreadsheet is
 * read and stored off the UI thread, one task at a time.
 */
package tasks;

import android.net.Uri;

import app.vocab.VocabularyImporter;

/**
 * Imports the chosen spreadsheet (VocabularyImporter.importFromUri). Started with execute().
 */
public class PendingImport extends SerialTask {
    private final Uri uri;

    public PendingImport(Uri uri) {
        this.uri = uri;
    }

    @Override
    protected void run() {
        VocabularyImporter.importFromUri(uri);
    }
}
