/*
 * Builds unstarted Thread objects in a fluent style: each setter stores one value on the builder
 * and returns the builder, and build() passes the stored Runnable to a private ThreadFactory that
 * reads the other settings from the same fields. The builder can be reused, and every build()
 * makes a new thread from the values set at that moment. Each thread gets a wrapping
 * uncaught-exception handler that forwards to the configured handler, if there is one, and then
 * logs the thread name.
 */
package net.caldetra.mea.util;

import android.support.annotation.NonNull;

public class ThreadBuilder implements IThreadBuilder {
    private final static String TAG = "ThreadBuilder";
    private String threadName;
    /**
     * Defaults to Thread.NORM_PRIORITY. A value outside MIN_PRIORITY..MAX_PRIORITY is accepted
     * here but makes Thread.setPriority throw IllegalArgumentException during build().
     */
    private int threadPrio = Thread.NORM_PRIORITY;
    private boolean isDaemon = false;
    private Runnable runnable;
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    public ThreadBuilder() {

    }

    @Override
    public ThreadBuilder setRunnable(Runnable runnable) {
        this.runnable = runnable;
        return this;
    }

    @Override
    public ThreadBuilder setName(String threadName) {
        this.threadName = threadName;
        return this;
    }

    @Override
    public ThreadBuilder setPriority(int threadPrio) {
        this.threadPrio = threadPrio;
        return this;
    }

    @Override
    public ThreadBuilder isDaemon(boolean isDaemon) {
        this.isDaemon = isDaemon;
        return this;
    }

    @Override
    public ThreadBuilder setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        this.uncaughtExceptionHandler = uncaughtExceptionHandler;
        return this;
    }

    @Override
    public Thread build() {
        // The Runnable is the only required setting, so build() fails before any Thread is created
        // when it is missing.
        if (runnable == null) {
            throw new IllegalArgumentException("the given runnable is null");
        }
        // A fresh factory is created on each call, and the thread is returned unstarted, so the
        // caller must call start().
        return new ThreadFactory().newThread(runnable);
    }

    private class ThreadFactory implements java.util.concurrent.ThreadFactory {

        @Override
        public Thread newThread(@NonNull Runnable runnable) {

            final Thread thread = new Thread(runnable);

            // A null or empty name keeps the default name that Thread assigns.
            if (threadName != null && !threadName.isEmpty()) {
                thread.setName(threadName);
            }

            thread.setPriority(threadPrio);
            thread.setDaemon(isDaemon);
            final Thread.UncaughtExceptionHandler handler = uncaughtExceptionHandler;
            // A handler is always installed, even when none was configured, so the log lines below
            // run for every uncaught exception.
            thread.setUncaughtExceptionHandler(
                    new Thread.UncaughtExceptionHandler() {
                        @Override
                        public void uncaughtException(Thread t,
                                                      Throwable e) {
                            // The handler is the one set when the thread was built.
                            if (handler != null) {
                                handler.uncaughtException(t, e);
                            }
                            Log.b(TAG, "uncaughtException " + t.getName());
                            Log.e(TAG, "uncaughtException " + t.getName());
                        }
                    }
            );

            return thread;
        }
    }
}
