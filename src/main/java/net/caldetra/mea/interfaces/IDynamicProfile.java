/*
 * Declares the contracts between a dynamic profile form, its builder and its backing data. A
 * builder collects layout ids, access flags, person, email, convention id and a layout tag, then
 * builds a DynamicProfileLayout. Views report edits through a DataObserver and describe themselves
 * through IProfileView and IProfileViewActions.
 */
package net.caldetra.mea.interfaces;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.Observer;

import net.caldetra.mea.helper.ProfileAction;
import net.caldetra.mea.model.greenDao.MetaFieldOptions;
import net.caldetra.mea.view.builders.DynamicProfileLayoutBuilder;
import net.caldetra.mea.view.customViews.profile.DynamicProfileLayout;

public interface IDynamicProfile {

    /**
     * Each setter returns the DynamicProfileLayoutBuilder, so calls can be chained before build().
     */
    interface Builder {

        DynamicProfileLayoutBuilder setPostCustomLayoutIds(@NonNull HashMap<Integer, String> customLayoutIds);

        DynamicProfileLayoutBuilder setPreCustomLayoutIds(@NonNull HashMap<Integer, String> customLayoutIds);

        DynamicProfileLayoutBuilder setPublicAccess(boolean isPublicAccess);

        DynamicProfileLayoutBuilder setIsPrivateAndSystem(boolean isPrivateAndSystem);

        DynamicProfileLayoutBuilder setPerson(String personID);

        DynamicProfileLayoutBuilder setEmail(String email);

        DynamicProfileLayoutBuilder setConventionId(@NonNull String conventionId);

        DynamicProfileLayoutBuilder setIsSetup(boolean isSetup);

        DynamicProfileLayoutBuilder setLayoutTag(@NonNull String layoutTag);

        DynamicProfileLayout build();
    }

    /**
     * Receives a single edited value keyed by its meta field id; isImage marks the value as a
     * profile photo rather than a field value.
     */
    interface DataObserver {

        void updateUserProfile(long fieldId, String profileField, boolean isImage);
    }


    interface Data {
        HashMap<Integer, String> getPreCustomLayoutIds();
        HashMap<Integer, String> getPostCustomLayoutIds();
    }

    /**
     * Per-field view contract: flags for required, read-only and private, plus its actions,
     * observer id, starting value and selectable options.
     */
    interface IProfileView {
        boolean isRequired();

        boolean isReadOnly();

        boolean isPrivate();

        ProfileAction setActions();

        long setObserverId();

        String setOriginValue();

        List<MetaFieldOptions> setMetaFieldOptions();

        @NonNull
        Observer getObserver();

        String setSelectedMetaFields();
    }

    /**
     * Hooks around a value edit, plus a callback for input the view rejects.
     */
    interface IProfileViewActions {

        void beforeValueChange();

        void afterValueChange();

        void onIllegalInput();
    }
}
