/*
 * Base of every background task here. A subclass supplies run() and its own start method calls
 * execute(); doInBackground only calls run().
 */
package tasks;

import android.os.AsyncTask;

/**
 * Runs run() off the UI thread. AsyncTask.execute queues every task on one serial executor, so the
 * tasks run one at a time, in the order they were started. The results are left in the static
 * fields of the loaders, which the screens poll.
 */
public abstract class SerialTask extends AsyncTask<Void, Void, Void> {

    protected abstract void run();

    @Override
    protected Void doInBackground(Void... params) {
        run();
        return null;
    }
}
