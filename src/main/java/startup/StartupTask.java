/*
 * Queues the database setup as a background task when start() is called, so
 * VrtsApplication.setUpDatabase runs off the UI thread and before any task queued later.
 */
package startup;

import studio.talvatec.vortoserc.ui.VrtsApplication;
import tasks.SerialTask;

/**
 * Sets the database up when the app starts. It runs on the same serial executor as the loaders,
 * so every loader started later finds the database ready.
 */
public class StartupTask extends SerialTask {

    public void start() {
        execute();
    }

    @Override
    protected void run() {
        VrtsApplication.setUpDatabase();
    }
}
