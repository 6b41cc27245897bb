/*
 * Loads and holds the data behind a dynamic profile form, and writes the user's edits back to a
 * Profile before saving it. The constructor reads settings from a DynamicProfileLayoutBuilder and
 * loads meta fields, their options, the person's stored meta values and the convention profile
 * through the query singletons. ProfileObserver instances forward edit-view changes to
 * updateUserProfile, which mutates the shared userProfile. save() then converts a changed photo to
 * Base64, copies identity and server-side fields onto the profile and hands it to
 * ProfileController. Callers must let edits reach updateUserProfile before calling save().
 */
package net.caldetra.mea.model.dataStructures;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.caldetra.mea.constants.Const;
import net.caldetra.mea.controll.refac.user.ProfileController;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.database.customQueries.MetaQueries;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.image.ImageUtils;
import net.caldetra.mea.interfaces.IDynamicProfile;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.MetaFieldOptions;
import net.caldetra.mea.model.greenDao.MetaFields;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonMetaFields;
import net.caldetra.mea.model.refac.PError;
import net.caldetra.mea.model.refac.profile.Profile;
import net.caldetra.mea.model.refac.profile.ProfileMeta;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.builders.DynamicProfileLayoutBuilder;
import net.caldetra.mea.view.customViews.editText.MeaProfileEditTextView;
import net.caldetra.mea.view.customViews.editText.MeaSocialEditTextView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as both the layout-id source and the observer that receives field edits from the form
 * views.
 */
public class DynamicProfileData implements IDynamicProfile.Data, IDynamicProfile.DataObserver {

    private static final String TAG = DynamicProfileData.class.getSimpleName();

    private Person person;
    /**
     * Returned by getJsonProfile; no code here assigns it, so it stays null.
     */
    private String jsonProfile = null;
    private List<PersonMetaFields> personMetaFieldsList;
    private ConventionProfile conventionProfile;
    /**
     * Written by loadData, which reloadData can run again, so readers see the latest replacement.
     */
    private volatile List<MetaFields> metaFields;
    private volatile HashMap<Long, List<MetaFieldOptions>> metaOptions;
    private volatile HashMap<Long, PersonMetaFields> personMetaFields;
    private HashMap<Integer, String> preCustomLayoutIds;
    private HashMap<Integer, String> postCustomLayoutIds;
    /**
     * Holds the signed-in user's system field values, keyed like "person_firstname"; it is null
     * until generateTempPersonSystemField fills it.
     */
    private volatile HashMap<String, String> tempPersonSystemFields;
    /**
     * The profile that edits are written into and that save() sends; it is only loaded when the
     * builder is not in public access mode.
     */
    private Profile userProfile;
    private String layoutTag;
    private final DynamicProfileLayoutBuilder builder;

    /**
     * Set once the photo path in userProfile has been replaced by its Base64 form, so the second
     * pass of save() does not convert it again.
     */
    private boolean mIsCoverted = false;
    private boolean profileImageChanged;
    private boolean profileUpdated;


    /**
     * Calls DynamicProfileLayoutBuilder.throwException with the message "use the builder"; the
     * final field still has to be assigned for the constructor to compile.
     */
    private DynamicProfileData() {
        DynamicProfileLayoutBuilder.throwException("use the builder");
        builder = null;
    }


    /**
     * The builder must be non-null, because the layout tag is read from it before loadData runs.
     */
    public DynamicProfileData(DynamicProfileLayoutBuilder builder) {
        this.builder = builder;
        this.layoutTag = this.builder.getLayoutTag();
        loadData();
    }

    /**
     * Locks on this instance so two reloads cannot interleave their writes to the fields; the
     * first load in the constructor does not take this lock.
     */
    public void reloadData() {
        synchronized (this) {
            loadData();
        }
    }

    /**
     * The order matters here: userProfile is set first, because generateTempPersonSystemField
     * returns early when it is null. Meta fields are chosen next, then the person-specific data,
     * and the options are loaded last whatever the earlier branches did.
     */
    private void loadData() {
        if (builder == null) {
            return;
        }
        if (!builder.isPublicAccess()) {
            userProfile = UserPreferences.INSTANCE.getProfile();
            if (userProfile == null) {
                Log.w(TAG, "create userprofile temp");
                userProfile = new Profile();
            }
        }
        // Only runs when a person id is set; in public access mode userProfile stays null, so the
        // method adds nothing.
        if (Utils.hasContent(builder.getPersonId())) {
            generateTempPersonSystemField();
        }

        if (builder.isPrivateAndSystemAccess()) {
            // This local shadows the field; it is copied into this.metaFields only after the login
            // field has been adjusted.
            List<MetaFields> metaFields = MetaQueries.getInstance().getPrivateAndMetaFields(builder.getConventionId(), builder.isSetup());
            // users logged in through a provider get no login field; during setup it is split into username and divider
            if(UserManager.INSTANCE.isLoggedIn() && UserPreferences.INSTANCE.getProfile() != null && UserPreferences.INSTANCE.getProfile().getProviderId() != null){
                if(metaFields != null
                        && metaFields.size() > 0
                        && metaFields.get(0).getType().equals("login")){
                    // Only the first entry is checked, so the login field is dropped only when the
                    // query returns it at position 0.
                    metaFields.remove(0);
                }
            }else{
                // Two entries are inserted at index 0 and the login field is kept. For a list
                // [login, a], adding the username copy gives [login_username, login, a], and then
                // adding the divider gives [divider, login_username, login, a].
                if(builder.isSetup() && metaFields != null && metaFields.size() > 0 && metaFields.get(0).getType().equals("login")){
                    // The username entry copies the login field's id and every attribute; only the
                    // type changes to "login_username".
                    MetaFields metaFieldsUsername = new MetaFields(metaFields.get(0).getId());
                    metaFieldsUsername.setVisibility(metaFields.get(0).getVisibility());
                    metaFieldsUsername.setType("login_username");
                    metaFieldsUsername.setPosition(metaFields.get(0).getPosition());
                    metaFieldsUsername.setReadOnly(metaFields.get(0).getReadOnly());
                    metaFieldsUsername.setRequired(metaFields.get(0).getRequired());
                    metaFieldsUsername.setIsSystemField(metaFields.get(0).getIsSystemField());
                    metaFieldsUsername.setFieldRegex(metaFields.get(0).getFieldRegex());
                    metaFieldsUsername.setPersonKey(metaFields.get(0).getPersonKey());
                    metaFieldsUsername.setOptions(metaFields.get(0).getOptions());
                    metaFieldsUsername.setFieldName(metaFields.get(0).getFieldName());
                    metaFieldsUsername.setVisible(metaFields.get(0).getVisible());

                    MetaFields metaFieldDivider = new MetaFields();
                    metaFieldDivider.setFieldName(metaFields.get(0).getFieldName());
                    metaFieldDivider.setType("divider");

                    metaFields.add(0, metaFieldsUsername);
                    metaFields.add(0, metaFieldDivider);
                }
            }
            this.metaFields = metaFields;
        } else {
            // This branch assigns the field directly, since no local variable shadows it here.
            metaFields = MetaQueries.getInstance().getMetaFields(builder.isPublicAccess(), builder.getConventionId());
        }

        if (Utils.hasContent(builder.getPersonId())) {
            // person, personMetaFields and conventionProfile are only loaded for a known person;
            // save() later reads person and conventionProfile.
            person = new PersonQueries().getPersonById(builder.getPersonId(), builder.getConventionId(), true, true);
            personMetaFields = MetaQueries.getInstance().getPersonMetaFields(builder.getPersonId(), builder.getConventionId());
            conventionProfile = ConventionQueries.getInstance().getConventionProfile(builder.getPersonId(), builder.getConventionId());
        } else {
            // Uses an empty map without a person id, so getCurrentPersonMetaFields still returns
            // an empty list.
            personMetaFields = new HashMap<>();
        }
        metaOptions = MetaQueries.getInstance().getMetaFieldOptions(builder.getConventionId());
        Log.d(TAG, "data loaded");
    }

    public String getLayoutTag() {
        return layoutTag;
    }

    public String getJsonProfile() {
        return jsonProfile;
    }

    public Person getPerson() {
        return person;
    }

    /**
     * get a system field value from the temp hashmap
     */
    public String getSystemFieldValue(@NonNull String key) {
        // Returns "" only when no temporary map exists; for a key missing from an existing map,
        // HashMap.get returns null.
        return tempPersonSystemFields == null ? "" : tempPersonSystemFields.get(key);
    }

    public ConventionProfile getConventionProfile() {
        return conventionProfile;
    }


    public List<PersonMetaFields> getCurrentPersonMetaFields() {
        // Returns a new list of the map's values, so adding to or removing from the list leaves
        // the map unchanged.
        return new ArrayList<>(personMetaFields.values());
    }

    /**
     * Merges every field's option list into one list, in the map's iteration order; metaOptions
     * must already be loaded.
     */
    public List<MetaFieldOptions> getMetaFieldOptions() {
        Collection<List<MetaFieldOptions>> values = metaOptions.values();
        List<MetaFieldOptions> optionsList = new ArrayList<>();
        for (List<MetaFieldOptions> options : values) {
            optionsList.addAll(options);
        }
        return optionsList;
    }

    public List<MetaFields> getMetaFields() {
        return metaFields;
    }

    public HashMap<Long, PersonMetaFields> getPersonMetaFields() {
        return personMetaFields;
    }

    public HashMap<Long, List<MetaFieldOptions>> getMetaOptions() {
        return metaOptions;
    }

    @Override
    public HashMap<Integer, String> getPreCustomLayoutIds() {
        return preCustomLayoutIds;
    }

    @Override
    public HashMap<Integer, String> getPostCustomLayoutIds() {
        return postCustomLayoutIds;
    }

    /**
     * Both the pre and post maps must be non-null and non-empty; if either is empty, the result is
     * false.
     */
    public boolean hasCustomLayouts() {
        return preCustomLayoutIds != null && preCustomLayoutIds.size() > 0
                && postCustomLayoutIds != null && postCustomLayoutIds.size() > 0;
    }


    /**
     * fill the temp system field values from the logged in user's profile
     */
    private void generateTempPersonSystemField() {
        // Nothing is built unless a user is logged in and a profile exists, so getSystemFieldValue
        // then falls back to "".
        if (!UserManager.INSTANCE.isLoggedIn() || userProfile == null) return;
        tempPersonSystemFields = new HashMap<>();
        tempPersonSystemFields.put("person_title", userProfile.getPersonTitle());
        tempPersonSystemFields.put("person_firstname", userProfile.getFirstName());
        tempPersonSystemFields.put("person_lastname", userProfile.getLastName());
        tempPersonSystemFields.put("person_email", userProfile.getPersonEmail());
        tempPersonSystemFields.put("username", userProfile.getUsername());
        tempPersonSystemFields.put("person_photo", userProfile.getPhoto());
    }

    /**
     * Each observer holds this instance as its DataObserver, so edits from any view it observes
     * land in the same userProfile.
     */
    public ProfileObserver getNewObserver() {
        return new ProfileObserver(this);
    }


    /**
     * Can run twice when the photo changed. The first pass starts an asynchronous Base64
     * conversion, and its callback stores the encoded image and calls save again with mIsCoverted
     * set, so that call goes to the else branch. If the conversion fails, both flags are cleared
     * and this pass sends nothing.
     */
    public void save(SaveListener saveListener) {
        // Only a non-public form with a loaded profile can be saved; otherwise an error is logged
        // and the listener is not called.
        if (userProfile != null && !builder.isPublicAccess()) {

            try {
                // update photo
                if (profileImageChanged && !userProfile.getPhoto().isEmpty() && !mIsCoverted) {
                    ImageUtils.convertImageFileToBase64(this.userProfile.getPhoto(), new ImageUtils.ImageUtilsCb() {
                        @Override
                        public void onFinishConvertBase64(String encodedImage) {
                            userProfile.setPhoto(encodedImage);
                            mIsCoverted = true;
                            save(saveListener);
                        }

                        @Override
                        public void onFailConvertBase64() {
                            profileImageChanged=false;
                            mIsCoverted = false;
                        }
                    });
                } else {
                    //person data
                    if (person != null) {
                        // Profile is used as a Person here, and this does not copy it. The id,
                        // comparator names, sync, favorite, deleted and timestamp values are
                        // written onto userProfile itself, and the person field then points at
                        // that same object.
                        Person person = userProfile;
                        // retransfere id data
                        person.setID(this.person.getID());
                        person.setComperatorFirstname(this.person.getComperatorFirstname());
                        person.setComperatorLastname(this.person.getComperatorLastname());
                        person.setNeedSync(this.person.getNeedSync());
                        person.setFavorite(this.person.getFavorite());
                        person.setDeleted(this.person.getDeleted());
                        person.setPersonUnixTS(this.person.getPersonUnixTS());
                        person.setSetupCompleteUnixTS(this.person.getSetupCompleteUnixTS());
                        this.person = person;
                    }

                    // Takes a fresh copy of the profile's meta entries at save time.
                    personMetaFieldsList =  new ArrayList<>()  ;
                    personMetaFieldsList.addAll(userProfile.getMeta());

                    // In a convention context, the profile's ConventionProfile receives the stored
                    // record's id, ticket, check-in, exhibitor, rank, score and matchmaking
                    // values, so the send keeps these fields. conventionProfile must have been
                    // loaded, which needs a person id. Long.valueOf needs a numeric convention id;
                    // any exception from this block is caught below and printed, and nothing is
                    // sent.
                    if (builder.isConventionContext()) {
                        ConventionProfile profile = userProfile.getUserProfile();
                        profile.setConvention_id(Long.valueOf(builder.getConventionId()));
                        profile.setId(conventionProfile.getId());
                        profile.setPerson_id(conventionProfile.getPerson_id());
                        profile.setPerson_ticket(conventionProfile.getPerson_ticket());
                        profile.setCheckinUnixTS(conventionProfile.getCheckinUnixTS());
                        profile.setCheckin(getConventionProfile().getCheckin());
                        profile.setExhibitor_id(conventionProfile.getExhibitor_id());
                        profile.setPersonUnixTS(conventionProfile.getPersonUnixTS());
                        profile.setSetupCompleteUnixTS(conventionProfile.getSetupCompleteUnixTS());
                        profile.setRank(conventionProfile.getRank());
                        profile.setScore(conventionProfile.getScore());
                        profile.setMatchmaking(conventionProfile.getMatchmaking());
                        conventionProfile = profile;
                    }

                    sendProfileRequest(saveListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "##### NOT LOGGED IN");
        }
    }

    private void sendProfileRequest(SaveListener saveListener) {

        // The callbacks return null because the controller's callback types expect a return value.
        ProfileController.INSTANCE.saveProfile(builder.isConventionContext(), userProfile, () -> {
            // On success the photo flag is cleared, so the next save does not convert an already
            // sent image; the listener gets Const.Network.Success with no error.
            profileUpdated = true;
            profileImageChanged = false;
            saveListener.isSaved(Const.Network.Success, null);
            return null;

        }, (integer, error, throwable) -> {
            // On failure the listener gets the controller's status code and error unchanged.
            profileUpdated = false;
            saveListener.isSaved(integer, error);
            return null;
        });
    }

    @Override
    public void updateUserProfile(long fieldId, String profileField, boolean isImage) {
        if (isImage) {
            profileImageChanged = true;
            mIsCoverted = false;
            userProfile.setPhoto(profileField);
            return;
        }

        boolean isSystem = MetaQueries.getInstance().isMetaSystemField(fieldId);
        if (isSystem) {
            String personKey = MetaQueries.getInstance().getMetaFieldPersonKey(fieldId);
            switch (personKey) {
                case "person_title":
                    userProfile.setPersonTitle(profileField);
                    break;
                case "person_firstname":
                    userProfile.setFirstName(profileField);
                    break;
                case "person_lastname":
                    userProfile.setLastName(profileField);
                    break;
                case "username":
                    userProfile.setUsername(profileField);
                    break;
                default:
                    // Keys outside the four cases, such as person_email or person_photo, are
                    // logged and not stored.
                    Log.e(TAG, "undefined system field " + personKey);
                    break;
            }
        } else {
            // Scans the meta list for an entry with this field id. If the last index is reached
            // without a match, a new entry is appended and the method returns, so the list growing
            // does not affect the loop. For example, with ids [5, 7] and fieldId 9, neither index
            // matches, and at i == 1 an entry for 9 is added.
            if (userProfile.getMeta() != null && userProfile.getMeta().size() != 0) {
                for (int i = 0; i < userProfile.getMeta().size(); i++) {
                    ProfileMeta meta = userProfile.getMeta().get(i);
                    if (meta.getParsedFieldId() == fieldId) {
                        MetaFields fields = MetaQueries.getInstance().getMetaFieldById(fieldId);
                        // A field with options counts as a select field. Its value is stored both
                        // as the raw JSON text and as a parsed list of strings.
                        if (fields != null && Utils.hasContent(fields.getOptions())) {
                            meta.setOptions(profileField);
                            List<String> optionResult = new ArrayList<>();
                            // ProfileObserver builds the value with String.valueOf, which turns a
                            // null argument into the text "null"; that text clears both the
                            // options text and the list.
                            if(!profileField.equals("null")) {
                                try {
                                    JSONArray jsonArray = new JSONArray(profileField);
                                    for (int jsonArrayIndex = 0; jsonArrayIndex < jsonArray.length(); jsonArrayIndex++) {
                                        optionResult.add(jsonArray.getString(jsonArrayIndex));
                                    }
                                    meta.setOptionsList(optionResult);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                meta.setOptionsList(null);
                                meta.setOptions(null);
                            }
                        } else {
                            meta.setDataVal(profileField);
                        }
                        return;
                    } else if (i == userProfile.getMeta().size() - 1) {
                        ProfileMeta newMeta = new ProfileMeta();
                        // The convention id is only set in a convention context; otherwise the new
                        // entry has a null convention id.
                        newMeta.setConventionId(builder.isConventionContext() ? Long.valueOf(builder.getConventionId()) : null);
                        newMeta.setPersonId(builder.getPersonId());
                        newMeta.setFieldId(new Long(fieldId));
                        MetaFields metaFieldById = MetaQueries.getInstance().getMetaFieldById(fieldId);
                        //check if the field is a select field
                        if (metaFieldById != null && Utils.hasContent(metaFieldById.getOptions())) {
                            newMeta.setOptions(profileField);
                        } else {
                            newMeta.setDataVal(profileField);
                        }
                        userProfile.getMeta().add(newMeta);
                        return;
                    }
                }

            } else if (userProfile.getMeta() != null) {
                ProfileMeta newMeta = new ProfileMeta();
                newMeta.setConventionId(builder.isConventionContext() ? Long.valueOf(builder.getConventionId()) : null);
                newMeta.setPersonId(builder.getPersonId());
                newMeta.setFieldId(new Long(fieldId));
                MetaFields metaFieldById = MetaQueries.getInstance().getMetaFieldById(fieldId);
                //check if the field is a select field
                if (metaFieldById != null && Utils.hasContent(metaFieldById.getOptions())) {
                    newMeta.setOptions(profileField);
                } else {
                    newMeta.setDataVal(profileField);
                }
                userProfile.getMeta().add(newMeta);
            }
        }
    }

    public Profile getUserProfile() {
        return userProfile;
    }

    /**
     * isHasTags picks the tag list to replace: true sets the has-tags list, false sets the search
     * tags.
     */
    public void onTagsChanged(List<String> tags, boolean isHasTags) {
        if (isHasTags) {
            userProfile.setHasTags(tags);
        } else {
            userProfile.setSearchTags(tags);
        }
    }

    /**
     * On success the status code is Const.Network.Success and the error is null.
     */
    public interface SaveListener {
        void isSaved(int statusCode, PError error);

    }

    /**
     * Static, so it holds only the DataObserver passed in and no reference to an outer instance.
     */
    public static final class ProfileObserver implements Observer {

        private IDynamicProfile.DataObserver dataObserver;

        public ProfileObserver(IDynamicProfile.DataObserver dataObserver) {
            this.dataObserver = dataObserver;
        }


        /**
         * forwards value changes of profile edit views to the data observer
         */
        @Override
        public void update(Observable o, Object arg) {
            // The two type checks are independent of each other. Every forwarded value is marked
            // as not an image, and any exception from the data observer is printed and does not
            // reach the Observable.
            try {
                if (o instanceof MeaProfileEditTextView.ProfileElementObservable) {
                    long id = ((MeaProfileEditTextView.ProfileElementObservable) o).getId();
                    dataObserver.updateUserProfile(id, String.valueOf(arg), false);
                }
                if (o instanceof MeaSocialEditTextView.ProfileElementObservable) {
                    long id = ((MeaSocialEditTextView.ProfileElementObservable) o).getId();
                    dataObserver.updateUserProfile(id, String.valueOf(arg), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
