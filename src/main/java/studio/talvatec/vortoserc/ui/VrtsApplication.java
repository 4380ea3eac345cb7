/*
 * Holds process-wide static state: a thread pool sized to the processor count, the application
 * context, and a writable SQLite handle obtained through DatabaseHelper. onCreate stores the
 * context and starts a StartupTask. The database is built only when setUpDatabase is called, and
 * that call must come after onCreate, because createDatabase hands appContext to
 * DatabaseHelper.getInstance.
 */
package studio.talvatec.vortoserc.ui;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import data.DatabaseHelper;
import startup.StartupTask;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VrtsApplication extends Application {

    private static Context appContext;
    private static DatabaseHelper dbHelper;

    public static SQLiteDatabase database;

    private static int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;

    /**
     * Core and maximum size are both the processor count and the queue is unbounded, so no thread
     * beyond that count is ever started. Surplus tasks wait in the queue, and the one-second
     * keep-alive does not retire core threads.
     */
    public static ThreadPoolExecutor executor = new ThreadPoolExecutor(cpuCount, cpuCount, 1L, keepAliveUnit, new LinkedBlockingQueue<Runnable>());

    private final BlockingQueue taskQueue = new LinkedBlockingQueue();

    private StartupTask startupTask;

    private static void createDatabase() {
        dbHelper = DatabaseHelper.getInstance(VrtsApplication.appContext);
        dbHelper.prepare();
        try {
            dbHelper.createDatabase();
        } catch (IOException e) {
            // The checked IOException becomes an unchecked Error, so callers need no handler; in
            // that case openDatabase and the database field are never reached.
            throw new Error("Unable to create database");
        }
        dbHelper.openDatabase();
        VrtsApplication.database = dbHelper.getWritableDatabase();
    }

    @Override
    public void onCreate() {
        // loads the AsyncTask class early
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable e) {
        }
        super.onCreate();

        VrtsApplication.appContext = this;
        VrtsApplication.appContext = this.getApplicationContext();

        this.startupTask = new StartupTask();
        this.startupTask.start();
    }

    public static Context getAppContext() {
        return VrtsApplication.appContext;
    }

    public static void setUpDatabase() {
        VrtsApplication.createDatabase();
    }

}
