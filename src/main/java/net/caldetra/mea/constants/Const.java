/*
 * Collects the app's fixed values in one place: string keys, integer selector codes, directory
 * fragments, service addresses and time spans, all read as static fields without creating an
 * instance. No member holds logic, so a maintainer's care goes to the values themselves: several
 * groups reuse the same numbers, so a code is only unique within its own group. The nested Network
 * class gathers numeric request outcome codes. The one field at the end is the only one that is
 * not final, so its value can change while the app runs.
 */
package net.caldetra.mea.constants;

public class Const {

    // Social Wall constants
    public static final int WOI_FEED_UPDATE_INTERVAL = 1000 * 60;
    public static final String WOI_ID = "woi_id";
    public static final String WOI_NAV = "woi_nav";
    public static final String WOI_ANON = "woi_anon";
    public static final int WOI_SORT_BY_TIME = 0;
    public static final int WOI_SORT_BY_LIKES = 1;
    public static final int WOI_MAX_INPUT_CHARS = 300;
    /**
     * Spans are written as 1000 times a count: 1000 * 10 is 10000 and 1000 * 1 is 1000, and the
     * feed interval above works out to 1000 * 60, or 60000.
     */
    public static final int WOI_MAX_WAIT_FOR_FEED = 1000 * 10;
    public static final int WOI_MAX_LIKE_POPUP_TIME = 1000 * 1;
    /**
     * 1000 * 1.5 is the double 1500.0, so the cast is needed to store it in an int. The cast
     * truncates, giving 1500; a factor with a finer fraction would silently lose anything below
     * one.
     */
    public static final int WOI_MAX_POST_POPUP_TIME = (int) (1000 * 1.5);
    public static final int WOI_NAV_FROM_MENU = 0;
    public static final int WOI_NAV_FROM_DETAIL = 1;

    /**
     * ROOT_DIR carries no slashes, while the *_DIR fragments below start and end with one. They
     * can sit between a base path and a file name without extra separators, and SLASH covers joins
     * that still need one.
     */
    public static final String ROOT_DIR = "MEA";
    public static final String SLASH = "/";
    public static final String CACHED_DOCUMENTS_DIR = "/CachedDocuments/";
    public static final String GENERIC_CONTENT_DIR = "/GenericContent/";
    public static final String CACHED_PICTURES_DIR = "/CachedPictures/";
    public static final String GLIDE_CACHE_DIR = "/GlideCache/";
    /**
     * CALDETRA_URL ends with a slash and CALDETRA_URL_NEW does not, so a path added to the second
     * must bring its own leading slash.
     */
    public static final String CALDETRA_URL = "http://app-host.example/";
    public static final String CALDETRA_URL_NEW = "http://www.vendor.example";
    /**
     * JSON_OBJECT 0, JSON_VALUE 1 and JSON_ERROR -1 form one set. JSON_ERROR shares -1 with
     * Network.Failed, so the two sets cannot be told apart by value alone.
     */
    public static final int JSON_VALUE = 1;
    public static final int JSON_OBJECT = 0;
    public static final int JSON_ERROR = -1;

    public static final String FROM_SYNC = "fromSyncscreen";
    public static final String FROM_DASHBOARD = "fromDashboard";
    public static final String FROM_FAV = "from_fav_scanner";
    public static final String DEVICE_TABLET = "tablet";
    public static final String DEVICE_PHONE = "phone";
    public static final String BLACKBERRY_OS_CODE = "qnx";

    public static final String NEED_SYNC = "needsync";
    public static final String PROFILE_TYPE = "profileType";
    public static final String PROFILE_TEXTBLOCK = "profileTextBlock";
    public static final String PROFILE_TEXTBLOCK_ID = "profileTextBlockId";
    public static final String STANDARD_USER = "standardUser";
    public static final String SETUP_TOKEN = "tokenSetup";
    public static final String SETUP_PICTURE = "setupPicture";
    public static final String SETUP_PASSWORD = "setupPassword";
    public static final String SETUP_EMAIL_FLAG = "emaiLFlag";
    public static final String SETUP_VISIBLE_FLAG = "visibleFlag";
    public static final String SETUP_2FA = "2FAPhoneNumber";
    public static final String SETUP_2FA_CHALLENGE = "2FAChallengeId";
    public static final String SETUP_ERROR_PW = "setupErrorPw";
    public static final String SETUP_FROM_PROFILE = "fromProfile";
    public static final String SETUP_CHAT_FLAG = "chatFlag";
    public static final String MEMBER_GROUP = "android::member";
    public static final String SETUP_RESET_PW = "setupResetPw";
    public static final String SETUP_SAML = "fromSAML";

    public static final String SETUP_INPUTS = "setupInputs";
    public static final String TEXT_QUESTION_TYPE = "text";
    public static final String INPUT_QUESTION_TYPE = "input";
    public static final String MULTIPLE_QUESTION_TYPE = "multiple";
    public static final String SINGLE_QUESTION_TYPE = "single";

    public static final String INVALID_CONTENT = "MEA_INVALID_CONTENT_IDENTIFIER";
    public static final String OWNTAG = "ownTag";
    public static final String SEARCHTAG = "searchTag";
    public static final String SHOW_MM_TAG = "mmTag";
    public static final String SHOW_MM_LIST = "mmList";

    /**
     * Both ratio markers are -1, so a comparison against either one matches the other as well.
     */
    public static final int CIV_KEEP_WIDTH_RATIO = -1;
    public static final int CIV_KEEP_HEIGHT_RATIO = -1;

    //Don't change order.
    public static final int SHOW_PERSONS_BY_NAME = 0;
    /**
     * The values 0, 1 and 2 match USE_LASTNAME_SORTING, USE_COMPANY_SORTING and
     * USE_BESTMATCH_SORTING further down, in the same order. Reordering one group without the
     * other would break that match.
     */
    public static final int SHOW_PERSONS_BY_COMPANY = 1;
    public static final int SHOW_PERSONS_BY_BESTMATCH = 2;

    public static final String DARKER_BACKGROUND_COLOR = "darker_background_color";
    public static final String LIGHTER_BACKGROUND_COLOR = "lighter_background_color";
    public static final String LIGHTER_FONT_COLOR = "lighter_font_color";

    public static final int MINIMAL_PASSWORD_LENGTH = 5;

    public static final String BOOKING_CLOSED = "closed";
    public static final String BOOKING_DISABLED = "disabled";
    public static final String BOOKING_UNLIMITED = "unlimited";
    public static final String BOOKING_CONTINGENT = "contingent";

    /**
     * SHOW_IMPRINT through SHOW_LIBRARIES fill 0 to 5 with no gaps. SHOW_COMMUNITY and
     * SHOW_CONVENTION reuse 0 and 1, and Java rejects two case labels with equal values in one
     * switch, so the two sets cannot be mixed there.
     */
    public static final int SHOW_LIBRARIES = 5;
    public static final int SHOW_REALIZATION = 4;
    public static final int SHOW_COOKIE = 3;
    public static final int SHOW_POLICY = 1;
    public static final int SHOW_TERMS = 2;
    public static final int SHOW_IMPRINT = 0;
    public static final int SHOW_COMMUNITY = 0;
    public static final int SHOW_CONVENTION = 1;

    /**
     * Both favourite codes are 3, the same value as SHOW_COOKIE, so a value of 3 alone does not
     * say which of them was meant.
     */
    public static final int SHOW_PERSONS_FAVORITE = 3;
    public static final int SHOW_EXHIBITOR_FAVORITE = 3;

    public static final String MENU_BG_COLOR = "menu_background_color";
    public static final String MENU_TEXT_COLOR = "menu_text_color";
    public static final String MENU_INDICATOR_COLOR = "menu_indicator_color";
    public static final String MENU_DARKER_INDICATOR_COLOR = "menu_darker_indicator_color";
    public static final String MENU_DIVIDER_COLOR = "menu_divider_color";
    public static final String MENU_ACTIVE_BG_COLOR = "menu_active_background_color";
    public static final String MENU_ACTIVE_TEXT_COLOR = "menu_active_text_color";
    public static final String MENU_HIGHLIGHT_COLOR = "menu_highlight_color";
    public static final String CORPORATE_LINK_COLOR = "corporate_link_color";
    public static final String CORPORATE_CONTRAST_COLOR = "corporate_contrast_color";
    public static final String MENU_DROPDOWN_BG_COLOR = "menu_dropdown_bg_color";
    public static final String MENU_DROPDOWN_TEXT_COLOR = "menu_dropdown_text_color";
    public static final String CORPORATE_BACKGROUND_COLOR = "corporate_background_color";
    public static final String DASHBOARD_BG_COLOR = "dashboard_bg_color";
    public static final String DASHBOARD_SLIDER_TEXT_COLOR = "dashboard_slider_text_color";
    public static final String SEPERATOR_COLOR = "seperator_color";
    public static final String FONT_COLOR = "font_color";
    public static final String BACKGROUND_COLOR = "background_color";
    public static final String STARTSCREEN_LINK_BUTTON_COLOR = "startscreen_link_button_color";
    public static final String STARTSCREEN_BUTTON_COLOR = "startscreen_button_color";
    public static final String STARTSCREEN_BUTTON_TEXT_COLOR = "startscreen_button_text_color";
    public static final String LETTERTILE_BACKGROUND_COLOR = "lettertile_background_color";

    /**
     * Both photo locations begin with a slash, so each joins onto a directory path that has no
     * trailing slash.
     */
    public static final String CROPPED_MEMBER_PHOTO_LOCATION = "/mea_temporary_cropped_member_photo.png";
    public static final String CAMERA_PERSON_PHOTO_LOCATION = "/mea_temporay_camera_person_photo.png";

    /**
     * IS_GLOBAL is the text "-1", not an int, so it only ever equals a string, never a numeric id.
     */
    public static final String IS_GLOBAL = "-1";

    //Menu visibility constants
    public static final int MENU_VISIBILITY_FOR_ALL = 0;
    public static final int MENU_VISIBILITY_FOR_LOGGED_OUT = 1;
    public static final int MENU_VISIBILITY_FOR_LOGGED_IN = 2;
    public static final int MENU_VISIBILITY_FOR_GROUPS = 3;

    public static final int IMAGE_PICKER_SELECT = 1;
    public static final int CROP_IMAGE = 2;

    public static final int MAX_SELECTED_TAG_COUNT = 3;

    //Sorting
    public static final int USE_LASTNAME_SORTING = 0;
    public static final int USE_COMPANY_SORTING = 1;
    public static final int USE_BESTMATCH_SORTING = 2;
    public static final int SORT_A_TO_Z = 0;

    //For Pull to Refresh
    public static final long PULL_TO_REFRESH_TIMER = 1000 * 60;

    //Request code for requesting the crypto key
    public static final int REQUEST_USER_ENCRYPTION_CODE = 1000;

    /**
     * Mixes HTTP status numbers (200, 401, 403, 404, 412, 428) with negative codes and with 4230
     * and 401201. The negative codes and those two large values fall outside the standard 100 to
     * 599 status range, so they cannot collide with a standard HTTP status code, and 0 sits apart
     * from both kinds. Although this is a non-static inner class, its fields are compile-time
     * constants, so they are read as Const.Network.Success without any instance.
     */
    public final class Network {
        public static final int TimeoutException = -89;
        public static final int ThreadInterruptedCode = -69;
        public static final int SessionRecoveryAbortCode = -666;
        public static final int SSLHandShakeFailure = -78;
        public static final int EmSetupIncomplete = 428;
        public static final int UserPwExpired = 4230;
        public static final int UndefinedErrorCode = -9999;
        public static final int UnexecutedRequestCode = 0;
        public static final int Success = 200;
        public static final int SessionRecoverySuccess = 401201;
        public static final int Failed = -1;
        public static final int InvalidUserAuth = 401;
        public static final int InvalidUserTwoFactorAuth = 412;
        public static final int NoConventionProvided = 404;
        public static final int NoConventionAccess = 403;
    }

    public final static String UPDATE_INTENT = "updateText";

    /**
     * Holds exactly the 26 letters A to Z in order, so a letter's index in this string equals its
     * distance from 'A'.
     */
    public final static String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public final static String PDF = "pdf";

    /**
     * %23 is the URL encoding of '#', so text appended after it is searched as a hashtag.
     */
    public static final String TWITTER_URL = "https://twitter.com/search?q=%23";

    public final static int MAIN_CONTENT_POSITION = 0;

    /**
     * Request kinds take the values 0 to 5, one each. A new kind needs a value not already in use.
     */
    public static final int MAKE_GET_REQUEST = 0;
    public static final int MAKE_POST_REQUEST = 1;
    public static final int MAKE_PUT_REQUEST = 2;
    public static final int MAKE_POST_REQUEST_WITH_PARAMS = 3;
    public static final int MAKE_POST_REQUEST_WITH_JSONOBJ = 4;
    public static final int MAKE_POST_REQUEST_WITH_JSONARY = 5;

    public static final int SHOW_YOUTUBE_VIDEO_IN_PLUGIN = 0;
    public static final int SHOW_VIDEO_STREAM = 1;

    public static final String invalidParams = "invalid params";
    public static final String internalError = "internal error";

    //Google Play services
    public final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Unlike every other field here it is not final, so any code can change it at runtime, and the
     * change is seen process-wide. Its starting value is false.
     */
    public static boolean enablePinning = false;
}
