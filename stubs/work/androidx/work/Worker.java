/*
 * Stand-in for AndroidX WorkManager's unit of background work (androidx.work.Worker), in the form
 * this app uses: a no-arg constructor, doWork() returning Worker.Result, and getInputData().
 * WorkManager makes a new instance for each run and hands it the request's input data.
 */
package androidx.work;

public abstract class Worker {

    public enum Result {
        SUCCESS, FAILURE, RETRY
    }

    private Data mInputData;

    public Worker() {
    }

    public abstract Result doWork();

    public final Data getInputData() {
        return mInputData;
    }

    void setInputData(Data inputData) {
        mInputData = inputData;
    }
}
