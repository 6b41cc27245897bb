/*
 * Groups fixed key strings for profile data. ProfileJsonMappingKeys holds keys for a profile, its
 * password, groups and result fields, with nested sets for meta entries and per-convention values.
 * SystemFields names the system profile fields, and ViewTypes names the field view types. The
 * classes only hold constants; nothing here is computed.
 */
package net.caldetra.mea.constants;

public class ProfileConst {

    /**
     * Some values repeat across levels, e.g. person_id appears here and in Meta, so a key string
     * alone does not tell which level it belongs to.
     */
    public static final class ProfileJsonMappingKeys {

        public static final String PROFILE = "profile";
        public static final String PERSON_ID = "person_id";

        public static final String USERNAME = "username";
        public static final String PERSON_PHOTO = "person_photo";
        public static final String PERSON_TITLE = "person_title";
        public static final String PERSON_FIRSTNAME = "person_firstname";
        public static final String PERSON_LASTNAME = "person_lastname";
        public static final String PERSON_UNIX_TS = "person_unix_ts";
        public static final String PERSON_EMAIL = "person_email";
        public static final String PERSON_LINKEDIN = "person_linkedin";
        public static final String PERSON_XING = "person_xing";
        public static final String MOBILE = "mobile";
        public static final String PROVIDER_ID = "provider_id";
        public static final String PERSON_THUMBNAIL = "person_thumbnail";
        public static final String PERSON_SCORE = "person_score";
        public static final String PERSON_RANK = "person_rank";
        /**
         * The value lacks the person_ prefix that the constant name suggests, and it matches
         * Convention.PERSON_SETUP_COMPLETE_UNIX_TS.
         */
        public static final String PERSON_SETUP_COMPLETE_UNIX_TS = "setup_complete_unix_ts";

        public static final String PERSON_TICKET = "person_ticket";

        public static final String PASSWORD = "password";
        public static final String PASSWORD_CONFIRM = "password_confirm";

        public static final String GROUPS = "groups";
        public static final String PRIMARY_GROUP = "primary_group";

        public static final String SUCCESS = "success";
        public static final String META = "meta";


        /**
         * Keys of meta entries. PERSON_ID repeats the outer person_id string.
         */
        public static class Meta {
            public static final String DATA_ID = "data_id";
            public static final String FIELD_ID = "field_id";
            public static final String CONVENTION_ID = "convention_id";
            public static final String PERSON_ID = "person_id";
            public static final String DATA_VALUE = "data_value";
            public static final String OPTIONS = "options";
        }

        /**
         * PERSON_TICKET, PERSON_UNIX_TS and PERSON_SETUP_COMPLETE_UNIX_TS hold the same strings as
         * the outer constants of those names.
         */
        public static class Convention {

            public static final String PERSON_LAST_CHECKIN_UNIX_TS = "last_checkin_unix_ts";
            public static final String PERSON_EMAIL_FLAG = "person_email_flag";
            public static final String PERSON_TICKET = "person_ticket";
            public static final String HAS_TAGS = "has_tags";
            public static final String SEARCH_TAGS = "search_tags";
            public static final String EXHIBITOR_ID = "exhibitor_id";
            public static final String PERSON_CHAT = "person_chat";
            /**
             * The value is visible, with no person_ prefix.
             */
            public static final String PERSON_VISIBLE = "visible";

            public static final String PERSON_UNIX_TS = "person_unix_ts";


            public static final String PERSON_SETUP_COMPLETE_UNIX_TS = "setup_complete_unix_ts";

        }
    }

    /**
     * Lower-case constant names equal their values, and each value matches a
     * ProfileJsonMappingKeys constant, e.g. person_email.
     */
    public static final class SystemFields {

        public static final String username = "username";
        public static final String person_photo = "person_photo";
        public static final String person_title = "person_title";
        public static final String person_firstname = "person_firstname";
        public static final String person_lastname = "person_lastname";
        public static final String person_email = "person_email";

    }

    /**
     * USERNAME here is login_username, not the username value of ProfileJsonMappingKeys.USERNAME.
     */
    public static final class ViewTypes {
        public static final String EMAIL = "email";
        public static final String PHONE = "phone";
        public static final String TEXT = "text";
        public static final String TEXT_BLOCK = "textblock";
        public static final String DIVIDER = "divider";
        public static final String LINKEDIN = "linkedin";
        public static final String XING = "xing";
        public static final String LINK = "link";
        public static final String CHECKBOX = "checkbox";
        public static final String RADIO = "radio";

        public static final String LOGIN = "login";
        public static final String USERNAME = "login_username";
    }

}
