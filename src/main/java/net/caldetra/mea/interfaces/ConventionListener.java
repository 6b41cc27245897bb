package net.caldetra.mea.interfaces;

import android.support.annotation.Nullable;

/**
 * Callbacks for convention sync; every callback carries the convention id so a listener can tell
 * which convention a result belongs to.
 */
public interface ConventionListener {

    interface IConventionDataSync {
        void syncOfflineData(boolean success, long conventionId);
        void syncPersonData(boolean success, long conventionId);
        void syncConfigData(boolean success, long conventionId);
    }

    interface IConventionSync {
        void conventionSynced(boolean success, long conventionId);
    }

    interface ConventionState {
        /**
         * Both values may be null, so handle a missing previous or new convention.
         */
        void onConventionStateChanged(@Nullable Long previousConventionId, @Nullable Long conventionId);
    }
}
