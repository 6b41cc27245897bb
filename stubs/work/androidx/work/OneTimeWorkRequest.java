/*
 * Stand-in for AndroidX WorkManager's one-off work request (androidx.work.OneTimeWorkRequest):
 * which Worker class to run, with which input data.
 */
package androidx.work;

/**
 * Unlike WorkManager's request, this holds no id, tags, constraints or back-off policy, only the
 * worker class and its input data.
 */
public final class OneTimeWorkRequest {
    final Class<? extends Worker> workerClass;
    final Data inputData;

    private OneTimeWorkRequest(Class<? extends Worker> workerClass, Data inputData) {
        this.workerClass = workerClass;
        this.inputData = inputData;
    }

    public static final class Builder {
        private final Class<? extends Worker> mWorkerClass;
        private Data mInputData = new Data.Builder().build();

        public Builder(Class<? extends Worker> workerClass) {
            mWorkerClass = workerClass;
        }

        public Builder setInputData(Data inputData) {
            mInputData = inputData;
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(mWorkerClass, mInputData);
        }
    }
}
