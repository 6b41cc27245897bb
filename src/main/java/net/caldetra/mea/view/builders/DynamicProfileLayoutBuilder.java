/*
 * Collects settings through chained setters; build then hands the builder itself to a new
 * DynamicProfileData, which reads the settings back through the getters. Each of the data's
 * MetaFields becomes one view inside a DynamicProfileLayout. viewFactory picks the view kind from
 * the field type and the presence of options, works out the required, read-only and private flags
 * and the shown value, and passes them to the view by overriding its hook methods in an anonymous
 * subclass. All setters must be called before build or generateDynamicProfileData, since the data
 * object is created from the builder's current state. getValue decides whether a value comes from
 * the login e-mail, the user profile, the Person row or the stored meta value.
 */
package net.caldetra.mea.view.builders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observer;

import net.caldetra.mea.helper.ProfileAction;
import net.caldetra.mea.interfaces.IDynamicProfile;
import net.caldetra.mea.model.dataStructures.DynamicProfileData;
import net.caldetra.mea.model.greenDao.MetaFieldOptions;
import net.caldetra.mea.model.greenDao.MetaFields;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonMetaFields;
import net.caldetra.mea.model.refac.profile.Profile;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.editText.MeaLabeledEditTextView;
import net.caldetra.mea.view.customViews.editText.MeaProfileEditTextView;
import net.caldetra.mea.view.customViews.editText.MeaSocialEditTextView;
import net.caldetra.mea.view.customViews.profile.DynamicProfileLayout;
import net.caldetra.mea.view.customViews.text.MeaProfileDropdownTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * Builds the profile views of a person from the convention's profile fields (MetaFields): one
 * view per field, chosen by the field type, filled with the person's values and reporting edits
 * to the DynamicProfileData observer. Public access shows another person's public fields read
 * only; otherwise the logged-in user's own profile is edited.
 */
public class DynamicProfileLayoutBuilder implements IDynamicProfile.Builder {

    private final Context mContext;
    /**
     * The pre and post maps are handed to other code through their getters; build and viewFactory
     * do not read them.
     */
    private HashMap<Integer, String> mPreCustomLayoutIds = new HashMap<>();
    private HashMap<Integer, String> mPostCustomLayoutIds = new HashMap<>();
    /**
     * Under public access every value is read only, isPrivate is false for every field, and
     * getValue ignores the user profile.
     */
    private boolean mIsPublicAccess = false;
    private boolean mIsPrivateAndSystem = false;
    private String mPersonId;
    private String mEmail;
    /**
     * Starts empty, so isConventionContext is false until a convention id is set.
     */
    private String mConventionId = "";
    private boolean mIsSetup = false;
    private String mLayoutTag;

    public DynamicProfileLayoutBuilder(Context context) {
        mContext = context;
    }

    /**
     * Wraps the message in an IllegalStateException and throws it; it never returns normally.
     */
    public static void throwException(String message) {
        throw new IllegalStateException(message);
    }

    @Override
    public DynamicProfileLayoutBuilder setPostCustomLayoutIds(@NonNull HashMap<Integer, String> customLayoutIds) {
        mPostCustomLayoutIds = customLayoutIds;
        return this;
    }

    @Override
    public DynamicProfileLayoutBuilder setPreCustomLayoutIds(@NonNull HashMap<Integer, String> customLayoutIds) {
        mPreCustomLayoutIds = customLayoutIds;
        return this;
    }

    @Override
    public DynamicProfileLayoutBuilder setPublicAccess(boolean isPublicAccess) {
        mIsPublicAccess = isPublicAccess;
        return this;
    }

    @Override
    public DynamicProfileLayoutBuilder setIsPrivateAndSystem(boolean isPrivateAndSystem) {
        mIsPrivateAndSystem = isPrivateAndSystem;
        return this;
    }

    @Override
    public DynamicProfileLayoutBuilder setPerson(String personID) {
        mPersonId = personID;
        return this;
    }

    @Override
    public DynamicProfileLayoutBuilder setEmail(String email) {
        mEmail = email;
        return this;
    }

    @Override
    public DynamicProfileLayoutBuilder setConventionId(@NonNull String conventionId) {
        mConventionId = conventionId;
        return this;
    }

    @Override
    public DynamicProfileLayoutBuilder setIsSetup(boolean isSetup) {
        mIsSetup = isSetup;
        return this;
    }

    @Override
    public DynamicProfileLayoutBuilder setLayoutTag(@NonNull String layoutTag) {
        mLayoutTag = layoutTag;
        return this;
    }

    public String getLayoutTag() {
        return mLayoutTag;
    }

    public boolean isPublicAccess() {
        return mIsPublicAccess;
    }

    public boolean isPrivateAndSystemAccess() {
        return mIsPrivateAndSystem;
    }

    public String getPersonId() {
        return mPersonId;
    }

    public String getConventionId() {
        return mConventionId;
    }

    public boolean isSetup() {
        return mIsSetup;
    }

    /** True inside a convention, where the profile is saved for that convention. */
    public boolean isConventionContext() {
        return Utils.hasContent(mConventionId);
    }

    public HashMap<Integer, String> getPreCustomLayoutIds() {
        return mPreCustomLayoutIds;
    }

    public HashMap<Integer, String> getPostCustomLayoutIds() {
        return mPostCustomLayoutIds;
    }

    public DynamicProfileData generateDynamicProfileData() {
        // Each call creates a new data object from the builder's settings at that moment.
        return new DynamicProfileData(this);
    }

    /**
     * Loads the data and puts one view per field, in field order, into a DynamicProfileLayout.
     */
    @Override
    public DynamicProfileLayout build() {
        DynamicProfileData data = generateDynamicProfileData();
        List<View> views = new ArrayList<>();
        // Null meta fields give an empty layout.
        if (data.getMetaFields() != null) {
            for (MetaFields field : data.getMetaFields()) {
                // No ProfileAction is passed here, so the setActions hook of every built view
                // returns null.
                views.add(viewFactory(field, data, null));
            }
        }
        return new DynamicProfileLayout(mContext, data, views);
    }

    /**
     * The view for one field: "divider" gives a section title, "xing" and "linkedin" a social link
     * field, a field with options a single ("select") or multiple choice, any other type a text
     * field. Under public access a field without a value gives null, as nothing is shown.
     */
    public View viewFactory(final MetaFields field, final DynamicProfileData data, final ProfileAction actions) {
        // A null type is treated as empty and so takes the dropdown or text path.
        String type = field.getType() == null ? "" : field.getType();
        if (type.equals("divider")) {
            MeaRegularTextView title = new MeaRegularTextView(mContext);
            // The title gets 12 dp of padding on three sides and half of that below, so it sits
            // closer to the fields that follow.
            int padding = (int) Utils.convertDpToPixel(12);
            title.setPadding(padding, padding, padding, padding / 2);
            title.setText(field.getFieldName());
            title.setTextColor(MeaColor.getInstance().getLighterFontColor());
            return title;
        }

        // The person's stored entry for this field, looked up by field id; null when there is no
        // map or no entry.
        PersonMetaFields personValue = data.getPersonMetaFields() == null ? null : data.getPersonMetaFields().get(field.getId());
        final String value = getValue(field, type, data, personValue);
        final String selectedOptions = personValue == null ? null : personValue.getOptions();
        // Example: under public access, a field with neither a value nor chosen options returns
        // null, while the same field in the user's own profile still gets an empty editable view.
        if (mIsPublicAccess && !Utils.hasContent(value) && !Utils.hasContent(selectedOptions)) {
            return null;
        }
        final boolean required = Boolean.TRUE.equals(field.getRequired());
        // Public access forces read only, whatever the field itself says.
        final boolean readOnly = mIsPublicAccess || Boolean.TRUE.equals(field.getReadOnly());
        // A field can be private only in the user's own profile; there, any visibility other than
        // "public", including null, counts as private.
        final boolean isPrivate = !mIsPublicAccess && !"public".equals(field.getVisibility());
        final long fieldId = field.getId();
        // A new observer for each field, tied to the field id passed through setObserverId.
        final Observer observer = data.getNewObserver();
        // Missing option maps or entries become an empty list, so the views and the isEmpty check
        // below need no null test.
        final List<MetaFieldOptions> options = data.getMetaOptions() == null || data.getMetaOptions().get(fieldId) == null
                ? new ArrayList<MetaFieldOptions>() : data.getMetaOptions().get(fieldId);

        if (type.equals("xing") || type.equals("linkedin")) {
            // Each anonymous subclass answers the view's hook methods from the final locals
            // captured above.
            MeaSocialEditTextView socialView = new MeaSocialEditTextView(mContext) {
                @Override public boolean isRequired() { return required; }
                @Override public boolean isReadOnly() { return readOnly; }
                @Override public boolean isPrivate() { return isPrivate; }
                @Override public ProfileAction setActions() { return actions; }
                @Override public long setObserverId() { return fieldId; }
                @Override public String setOriginValue() { return value; }
                @Override public List<MetaFieldOptions> setMetaFieldOptions() { return options; }
                @NonNull @Override public Observer getObserver() { return observer; }
                @Override public String setSelectedMetaFields() { return selectedOptions; }
            };
            socialView.setNetworkLabel(field.getFieldName());
            // Any other type reaching this point is linkedin, so it gets SOCIAL_LINKEDIN.
            socialView.setSocialNetwork(type.equals("xing") ? MeaSocialEditTextView.SOCIAL_XING : MeaSocialEditTextView.SOCIAL_LINKEDIN);
            return socialView;
        }

        MeaProfileEditTextView fieldView;
        // A field becomes a dropdown when its own options string has content or option rows exist
        // for it, whatever its type.
        if (Utils.hasContent(field.getOptions()) || !options.isEmpty()) {
            MeaProfileDropdownTextView dropdownView = new MeaProfileDropdownTextView(mContext) {
                @Override public boolean isRequired() { return required; }
                @Override public boolean isReadOnly() { return readOnly; }
                @Override public boolean isPrivate() { return isPrivate; }
                @Override public ProfileAction setActions() { return actions; }
                @Override public long setObserverId() { return fieldId; }
                // The dropdown's origin value is the set of chosen options, not the text value
                // used by the other views.
                @Override public String setOriginValue() { return selectedOptions; }
                @Override public List<MetaFieldOptions> setMetaFieldOptions() { return options; }
                @NonNull @Override public Observer getObserver() { return observer; }
                @Override public String setSelectedMetaFields() { return selectedOptions; }
            };
            // Only the type "select" is single choice; every other type with options allows
            // several choices.
            dropdownView.setDropdownType(type.equals("select") ? MeaProfileDropdownTextView.TYPE_SINGLE_CHOICE : MeaProfileDropdownTextView.TYPE_MULTI_CHOICE);
            dropdownView.setOnlyDisplay(readOnly);
            fieldView = dropdownView;
        } else {
            fieldView = new MeaProfileEditTextView(mContext) {
                @Override public boolean isRequired() { return required; }
                @Override public boolean isReadOnly() { return readOnly; }
                @Override public boolean isPrivate() { return isPrivate; }
                @Override public ProfileAction setActions() { return actions; }
                @Override public long setObserverId() { return fieldId; }
                @Override public String setOriginValue() { return value; }
                @Override public List<MetaFieldOptions> setMetaFieldOptions() { return options; }
                @NonNull @Override public Observer getObserver() { return observer; }
                @Override public String setSelectedMetaFields() { return selectedOptions; }
            };
            // Text fields get their keyboard and format from the type, as mapped in inputType.
            fieldView.setInputType(inputType(type));
        }
        fieldView.setLabel(field.getFieldName());
        return fieldView;
    }

    /**
     * Unknown types, including the empty one, fall back to TYPE_TEXT.
     */
    private static int inputType(String type) {
        switch (type) {
            case "login":
            case "email":
                return MeaLabeledEditTextView.TYPE_EMAIL;
            case "phone":
                return MeaLabeledEditTextView.TYPE_PHONE;
            case "url":
            case "link":
                return MeaLabeledEditTextView.TYPE_LINK;
            case "number":
                return MeaLabeledEditTextView.TYPE_NUMBER;
            case "textarea":
            case "textblock":
                return MeaLabeledEditTextView.TYPE_TEXTBLOCK;
            default:
                return MeaLabeledEditTextView.TYPE_TEXT;
        }
    }

    /**
     * The shown value: login fields show the mail address and user name, system fields the
     * person's own columns, all others the stored meta value.
     */
    private String getValue(MetaFields field, String type, DynamicProfileData data, PersonMetaFields personValue) {
        // Under public access the user's own profile is never consulted, so values come only from
        // mEmail, the Person row or the meta entries.
        Profile profile = mIsPublicAccess ? null : data.getUserProfile();
        if (type.equals("login")) {
            // An e-mail set on the builder wins over the profile's address.
            return Utils.hasContent(mEmail) ? mEmail : (profile != null ? profile.getPersonEmail() : null);
        }
        if (type.equals("login_username")) {
            return profile != null ? profile.getUsername() : null;
        }
        // System fields never fall through to the meta value: a key handled in neither switch
        // gives null.
        if (Boolean.TRUE.equals(field.getIsSystemField()) && Utils.hasContent(field.getPersonKey())) {
            String key = field.getPersonKey();
            if (profile != null) {
                // The profile is checked first, and a null result from a matched case is returned
                // as is, without falling back to the Person row.
                switch (key) {
                    case "person_title": return profile.getPersonTitle();
                    case "person_firstname": return profile.getFirstName();
                    case "person_lastname": return profile.getLastName();
                    case "person_email": return profile.getPersonEmail();
                    case "username": return profile.getUsername();
                    default: break;
                }
            }
            Person person = data.getPerson();
            if (person != null) {
                // There is no username case here, so under public access a username system field
                // gives null.
                switch (key) {
                    case "person_title": return person.getTitle();
                    case "person_firstname": return person.getFirstname();
                    case "person_lastname": return person.getLastname();
                    case "person_email": return person.getEmail();
                    default: break;
                }
            }
            return null;
        }
        // Non-system fields show the stored data value, or null when the person has no entry.
        return personValue == null ? null : personValue.getDataValue();
    }
}
