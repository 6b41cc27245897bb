/*
 * Callback contract for a change of signed-in user and for updates to the profile or its groups.
 */
package net.caldetra.mea.interfaces;

import android.support.annotation.NonNull;

import net.caldetra.mea.model.refac.profile.Profile;

public interface UserListener {

    /**
     * Both ids are required and never null.
     */
    void userHasChanged(@NonNull String previousUserId, @NonNull String currentUserId);

    void profileUpdated(Profile profile);

    void profileGroupsUpdated();

}
