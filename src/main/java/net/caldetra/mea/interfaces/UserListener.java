package net.caldetra.mea.interfaces;

import android.support.annotation.NonNull;

import net.caldetra.mea.model.refac.profile.Profile;

/**
 * Notified when the signed-in user or the profile data changes.
 */
public interface UserListener {

    /**
     * Both id and token are required and never null.
     */
    void userHasChanged(@NonNull String userId, @NonNull String userToken);

    void profileUpdated(Profile profile);

    void profileGroupsUpdated();

}
