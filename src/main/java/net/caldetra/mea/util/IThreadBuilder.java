/*
 * Each setter returns the builder so calls can be chained, and build() ends the chain by producing
 * the Thread.
 */
package net.caldetra.mea.util;

/** The fluent thread builder that ThreadBuilder implements. */
public interface IThreadBuilder {
    IThreadBuilder setRunnable(Runnable runnable);

    IThreadBuilder setName(String threadName);

    IThreadBuilder setPriority(int threadPrio);

    IThreadBuilder isDaemon(boolean isDaemon);

    IThreadBuilder setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler);

    Thread build();
}
