/*
 * Queues the import summary load when start() is called; it runs off the UI thread, after every
 * task queued before it.
 */
package u3;

import app.vocab.ImportSummary;
import tasks.SerialTask;

/**
 * Loads the summary of the last imports (ImportSummary.loadImports); the info screen polls
 * ImportSummary.loaded.
 */
public class ProgressTimer extends SerialTask {

    public void start() {
        execute();
    }

    @Override
    protected void run() {
        ImportSummary.loadImports();
    }
}
