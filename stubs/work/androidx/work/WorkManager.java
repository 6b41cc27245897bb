/*
 * Stand-in for AndroidX WorkManager (androidx.work.WorkManager), whose served versions do not fit
 * this app's support-library base. It runs each enqueued request on one background thread: a new
 * Worker instance gets the input data and its doWork() runs; RETRY runs it again after an
 * exponential back-off (30 s, doubling, at most 5 h); SUCCESS and FAILURE end the work. Work is
 * kept in memory only, so it does not outlive the process.
 */
package androidx.work;

import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class WorkManager {
    private static final String TAG = "WorkManager";
    private static final long BACKOFF_MILLIS = 30_000L;
    private static final long MAX_BACKOFF_MILLIS = 5 * 60 * 60 * 1000L;

    private static WorkManager sInstance;
    private final ScheduledExecutorService mExecutor;

    private WorkManager() {
        mExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "WorkManager");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static synchronized WorkManager getInstance() {
        if (sInstance == null) {
            sInstance = new WorkManager();
        }
        return sInstance;
    }

    public void enqueue(OneTimeWorkRequest request) {
        schedule(request, 0, 0L);
    }

    private void schedule(final OneTimeWorkRequest request, final int attempt, long delayMillis) {
        mExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                Worker.Result result;
                try {
                    Worker worker = request.workerClass.newInstance();
                    worker.setInputData(request.inputData);
                    result = worker.doWork();
                } catch (Exception e) {
                    Log.e(TAG, "work " + request.workerClass.getName() + " failed", e);
                    result = Worker.Result.FAILURE;
                }
                if (result == Worker.Result.RETRY) {
                    long backoff = Math.min(MAX_BACKOFF_MILLIS, BACKOFF_MILLIS << Math.min(attempt, 20));
                    schedule(request, attempt + 1, backoff);
                }
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }
}
