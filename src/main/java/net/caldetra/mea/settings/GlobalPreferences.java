/*
 * Keeps every setting of the app in one private SharedPreferences file, reached through a
 * singleton that is created lazily. Values that belong to a convention are addressed through
 * key(), which joins a name and an id with an underscore, and through current(), which does the
 * same with the id of the selected convention. A setter given an explicit id can therefore write
 * for any convention, while most getters read only the selected one. Global and device values use
 * their plain names. Group resets go through removeAll, which deletes by name prefix across all
 * conventions, and setCurrentConvention also records the history and notifies
 * ConventionController.
 */
package net.caldetra.mea.settings;

import android.content.Context;
import android.content.SharedPreferences;

import net.caldetra.mea.Main;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.controll.ConventionController;

import org.json.JSONArray;
import org.json.JSONException;
import org.piwik.sdk.Piwik;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * App wide preferences in one SharedPreferences file. Settings that belong to a convention are
 * stored under "<key>_<conventionId>" ("<key>_" for the global configuration); their getters
 * without an id read the value of the current convention.
 */
public class GlobalPreferences {

    /**
     * Name of the SharedPreferences file; renaming it would start from an empty file and leave
     * every saved setting behind.
     */
    private static final String PREFS = "globalPreferences";
    /**
     * Joins a name and a convention id. removeAll depends on it, because it matches keys by the
     * prefix of a name followed by this separator.
     */
    private static final String SEPARATOR = "_";

    // convention state
    private static final String CURRENT_CONVENTION = "currentConvention";
    /**
     * Stored key strings; changing one strands the values saved under the old text. One name may
     * begin another, as versionOffline begins versionOfflineTimestamp, because removeAll appends
     * the separator before matching: versionOffline_ never matches versionOfflineTimestamp_42.
     */
    private static final String CONVENTION_HISTORY = "conventionHistory";
    private static final String GUEST_CONVENTION_IDS = "guestConventionIds";
    private static final String CONVENTION_SYNC = "conventionSync";
    private static final String CONVENTION_CONFIG_SYNC = "conventionConfigSync";
    private static final String NEED_NEWS_SYNC = "needNewsSync";
    private static final String USER_DATA_SYNC = "userDataSync";
    private static final String CHAT_SYNC_MIG = "chatSyncMigDone";
    private static final String NEED_PROFILE_DB_SYNC = "needProfileDbSync";
    private static final String DASHBOARD_NEEDS_UPDATE = "dashboardNeedsUpdate";
    private static final String SYNC_PROGRESS_APP = "syncProgressAppData";
    private static final String SYNC_PROGRESS_OFFLINE = "syncProgressOfflineData";
    private static final String SYNC_PROGRESS_PERSON = "syncProgressPersonData";

    // versions and timestamps
    private static final String VERSION_CONFIG = "versionConfig";
    private static final String VERSION_OFFLINE = "versionOffline";
    private static final String VERSION_OFFLINE_TIMESTAMP = "versionOfflineTimestamp";
    private static final String VERSION_PERSONS = "versionPersons";
    private static final String LAST_VERSION_CHECK = "lastVersionCheck";
    private static final String CHAT_TIMESTAMP = "chatTimestamp";
    private static final String LAST_CHAT_PULL = "lastChatPull";
    private static final String USER_DATA_TIMESTAMP = "userDataTimestamp";
    private static final String MENU_TIMESTAMP = "menuTimestamp";
    private static final String NOTIFICATION_TIMESTAMP = "notificationTimestamp";
    private static final String LAST_NOTIFICATION_PULL = "lastNotificationPull";
    private static final String NOTIFICATION_MISSED_COUNTER = "notificationMissedCounter";
    private static final String NOTIFICATION_KEEP_MISSED_COUNTER = "notificationKeepMissedCounter";

    // language
    private static final String CURRENT_LANGUAGE = "currentLanguage";
    private static final String LANGUAGE_SELECTED = "languageSelected";
    private static final String LANGUAGE_CHANGED = "languageChanged";
    private static final String LOCALIZATION_DATA = "localizationData";
    private static final String DATE_FORMAT = "dateFormat";
    private static final String TIME_FORMAT = "timeFormat";
    private static final String TEMP_FORMAT = "tempFormat";

    // features of a convention
    private static final String MATCHMAKING = "matchmakingEnabled";
    private static final String CHAT = "chatEnabled";
    private static final String APPROVAL_ENABLED = "approvalEnabled";
    private static final String EXHIBITOR_FAVORITES = "exhibitorsListFavEnabled";
    private static final String RANKING = "rankingEnabled";
    private static final String BEACON = "beaconEnabled";
    private static final String MEMBER_FAVORITES = "memberFavoritesEnabled";
    private static final String GALLERY_SHARING = "gallerySharingEnabled";
    private static final String DAILY_CHECKIN = "dailyCheckin";
    private static final String CHECKIN = "checkin";
    private static final String LEAD = "lead";
    private static final String LEAD_ON_DETAIL = "leadOnDetail";
    private static final String BOOKING = "booking";
    private static final String AGENDA_EXPORT = "agendaExport";
    private static final String PERSON_EXPORT = "personExport";
    private static final String MENU_AND_BACK_BUTTON = "menuAndBackButton";
    private static final String QR_CODE_MEMBER = "qrCodeMemberEnabled";
    private static final String PROFILE_COMPANY = "userProfileCompanyEnabled";
    private static final String PROFILE_EMAIL = "userProfileEmailEnabled";
    private static final String SCANNER_OBJECT_LOCATIONS = "scannerObjectLocations";
    private static final String SCANNER_OBJECT_PERSONS = "scannerObjectPersons";
    private static final String SCANNER_TYPE_BEACONS = "scannerTypeBeacons";
    private static final String SCANNER_TYPE_QRCODE = "scannerTypeQRCode";
    private static final String SCANNER_INFO_TEXT = "scannerInfoText";
    private static final String SHOW_SCANNER_INFO = "showScannerInfo";
    private static final String SPLASHSCREEN_POSITION = "splashscreenPosition";
    private static final String BOOKING_MSG_CONFIRM = "bookingMessageConfirm";
    private static final String BOOKING_MSG_FULL = "bookingMessageFull";
    private static final String BOOKING_MSG_DELETE = "bookingMessageDelete";
    private static final String BOOKING_MSG_MEANWHILE = "bookingMessageMeanwhile";
    private static final String BOOKING_MSG_CANCEL = "bookingMessageCancel";
    private static final String MENU_GAMIFICATION_KEY = "menuGamificationKey";
    private static final String GAMIFICATION_LINK_1_TITLE = "gamificationLink1Title";
    private static final String GAMIFICATION_LINK_1_TARGET = "gamificationLink1Target";
    private static final String GAMIFICATION_LINK_2_TITLE = "gamificationLink2Title";
    private static final String GAMIFICATION_LINK_2_TARGET = "gamificationLink2Target";
    private static final String RANKING_FAV_MULTI = "rankingFavMulti";
    private static final String RANKING_RATE_EVENT_MULTI = "rankingRateEventMulti";
    private static final String RANKING_WOI_LIKES_MULTI = "rankingWoiLikesMultiplier";
    private static final String RANKING_WOI_POST_MULTI = "rankingWoiPostMultiplier";
    private static final String RANKING_VOTING_MULTI = "rankingVotingMultiplier";
    private static final String RANKING_QUESTION_MULTI = "rankingQuestionMultiplier";
    private static final String RANKING_SCAN_MULTI = "rankingScanMultiplier";
    private static final String LOCATION_LAT = "locationLat";
    private static final String LOCATION_LON = "locationLon";
    private static final String LAST_WEATHER_DATA = "lastWeatherData";
    private static final String WOI_POPUP_SHOWN = "woiPopupShown";

    // global configuration
    private static final String LOGIN_ENABLED = "loginEnabled";
    private static final String LOGIN_PROVIDER = "loginProvider";
    private static final String LOGIN_POLICY_OPT_IN = "loginPolicyOptIn";
    private static final String LOGIN_REQUIRED = "loginRequiredEnabled";
    private static final String REGISTER_ENABLED = "registerEnabled";
    private static final String RECOVER_PW_ENABLED = "recoverPWEnabled";
    private static final String STARTSCREEN_IMAGE = "startscreenImage";
    private static final String SPLASHSCREEN_IMAGE = "splashscreenImage";
    private static final String WLAN_INFO = "wlanInfo";
    private static final String WLAN_POPUP = "wlanPopUpEnabled";
    private static final String APPROVAL = "approval";
    private static final String APPROVAL_ACCEPTED = "approvalAccepted";
    private static final String IMPRINT = "imprint";
    private static final String TERMS = "terms";
    private static final String COOKIE = "cookie";
    private static final String POLICY = "policy";
    private static final String POLICY_PIWIK = "policyPiwik";
    private static final String SETUP_INFOTEXT = "setupInfotext";
    private static final String SETUP_INFOTEXT_ENABLED = "setupInfoTextEnabled";
    private static final String PIWIK_ID = "piwikId";
    private static final String PIWIK_SERVER = "piwikServer";
    private static final String TRACKING_CODE = "trackingCode";
    private static final String BRANDING_MEA_FOOTER = "brandingMeaFooter";
    private static final String BRANDING_MEA_LOGO_START = "brandingMeaLogoStart";
    private static final String BRANDING_SHOW_REALIZATION = "brandingShowRealization";
    private static final String PASSWORD_REGEX = "passwordRegex";
    private static final String TWO_FACTOR_ENABLED = "twoFactorAuthEnabled";
    private static final String TWO_FACTOR_CHANGEABLE = "twoFactorAuthChangeable";
    private static final String SINGLE_EVENT = "singleEvent";
    private static final String APP_VERSION = "appVersion";
    private static final String APP_LINK = "appLink";

    // device and app state
    private static final String FIRST_START = "firstStart";
    private static final String MAIN_STARTED = "mainStarted";
    private static final String KEYSTORE_ENABLED = "keystoreEnabled";
    private static final String KEYSTORE_FAILED = "keystoreFailed";
    private static final String KEYCZAR_KEY = "keyczarKey";
    private static final String DEEPLINK_SETUP = "deeplinkSetup";
    private static final String OPEN_POI_TUTORIAL = "openPoiTutorial";
    private static final String SAML_TERMS_ACCEPTED = "samlTermsAccepted";
    private static final String SYSTEM_BRIGHTNESS_ASKED = "systemBrightnessAlreadyAsked";
    private static final String SYSTEM_BRIGHTNESS_MODE = "systemBrightnessMode";
    private static final String SYSTEM_BRIGHTNESS_VALUE = "systemDefaultBrightnessValue";
    private static final String SYSTEM_SETTING_ORIGIN = "systemSettingOriginTarget";
    private static final String PUSH_TOKEN = "userCurrentPushToken";
    private static final String PUSH_ENABLED = "userEnabledPush";
    private static final String PUSH_TRIED = "userTriedToRegisterPush";
    private static final String TRACKING_ENABLED = "userEnabledTracking";
    private static final String MEMBER_ID_FOR_SERVICE = "memberIdForService";
    private static final String DEVICE_UUID = "uuid";
    private static final String BLUETOOTH_NOTIFICATION = "bluetoothNotification";
    private static final String BEACON_INFO_SHOWED = "beaconInfoShowed";

    /**
     * Created once by getInstance. The constructor is private, so every caller shares this object,
     * and it is also the lock for the synchronized methods.
     */
    private static GlobalPreferences sInstance;

    private final SharedPreferences mPreferences;

    /**
     * MODE_PRIVATE restricts the file to this app.
     */
    private GlobalPreferences(Context context) {
        mPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so two threads on first use cannot build two instances; the first call needs
     * Main.getContext() to supply a context.
     */
    public static synchronized GlobalPreferences getInstance() {
        if (sInstance == null) {
            sInstance = new GlobalPreferences(Main.getContext());
        }
        return sInstance;
    }

    // ########################################
    // region Storage
    // ########################################

    private static String key(String name, String conventionId) {
        // A null id and an empty id both give the global slot; e.g. key("chatEnabled", "42") is
        // chatEnabled_42 and key("chatEnabled", null) is chatEnabled_.
        return name + SEPARATOR + (conventionId == null ? "" : conventionId);
    }

    /**
     * Reads the selected convention on every call, so right after setCurrentConvention the getters
     * that use it return the new convention's values. With no convention selected, it falls to the
     * global slot of the name.
     */
    private String current(String name) {
        return key(name, getCurrentConventionString());
    }

    /**
     * The typed getters return the default when the key is absent. SharedPreferences throws
     * ClassCastException for a key saved under another type, so each name must always be stored
     * with the same type.
     */
    private boolean getBool(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    /**
     * apply updates the in-memory map at once and writes to disk in the background, so a following
     * get already sees the value. The few setters below that must have the write on disk before
     * they return use commit instead.
     */
    private void putBool(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    private String getStr(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    private void putStr(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    private int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    private void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    private long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    private void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    /** Removes every key that starts with one of the given names followed by the separator. */
    private void removeAll(String... names) {
        // All removals share one editor and one apply, so a reset is a single write, and removals
        // only take effect at apply, which leaves the loop over getAll undisturbed. E.g.
        // removeAll("userDataSync") drops userDataSync_42 and userDataSync_ but not a key named
        // plain userDataSync.
        SharedPreferences.Editor editor = mPreferences.edit();
        for (Map.Entry<String, ?> entry : mPreferences.getAll().entrySet()) {
            for (String name : names) {
                if (entry.getKey().startsWith(name + SEPARATOR)) {
                    editor.remove(entry.getKey());
                }
            }
        }
        editor.apply();
    }

    /**
     * A value kept for an instance is stored under "<currentInstance>_<key>"; a value that is not
     * tied to an instance under the plain key.
     */
    public String getString(String key, String defaultValue, boolean perInstance) {
        return getStr(instanceKey(key, perInstance), defaultValue);
    }

    public void setString(String key, String value, boolean perInstance) {
        // Uses commit, so the value is on disk when the method returns, unlike the put helpers
        // above.
        mPreferences.edit().putString(instanceKey(key, perInstance), value).commit();
    }

    private String instanceKey(String key, boolean perInstance) {
        if (!perInstance) {
            return key;
        }
        // Reads the instance name on each call; e.g. instance a and key token give a_token.
        return getStr("currentInstance", "") + SEPARATOR + key;
    }

    /** Empties the whole file, so every setting falls back to its default. */
    public void deleteSharedPreferences() {
        // Committed at once. Afterwards no convention is selected, the history is gone, and
        // getUUID makes a new id on its next call.
        mPreferences.edit().clear().commit();
    }

    // ########################################
    // endregion
    // ########################################

    // ########################################
    // region Convention
    // ########################################

    public String getCurrentConventionString() {
        // Never returns null, so callers can test isEmpty directly; an empty result means no
        // convention is selected.
        String conventionId = getStr(CURRENT_CONVENTION, "");
        return conventionId == null ? "" : conventionId;
    }

    /** The current convention id, null when none is selected. */
    public Long getCurrentConventionLong() {
        String conventionId = getCurrentConventionString();
        if (conventionId.isEmpty()) {
            return null;
        }
        // A stored id that is not a number yields null instead of throwing; e.g. 42 gives 42,
        // while x1 gives null.
        try {
            return Long.valueOf(conventionId);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Selects a convention; the one left is appended to the convention history, and the convention
     * state listeners (formats, gamification, push registration) hear of the change.
     */
    public void setCurrentConvention(String conventionId) {
        // Both forms of the old id are read before anything is written, because the listener call
        // at the end needs the previous id.
        Long previousId = getCurrentConventionLong();
        String previous = getCurrentConventionString();
        SharedPreferences.Editor editor = mPreferences.edit();
        // Only a real switch away from a selected convention is recorded; choosing the same id
        // again, or making the first selection, adds nothing. Ids are appended without removing
        // duplicates, so switching 7 to 9, back to 7 and to 9 again gives the history 7, 9, 7.
        if (!previous.isEmpty() && !previous.equals(conventionId)) {
            JSONArray history = conventionHistory();
            history.put(previous);
            editor.putString(CONVENTION_HISTORY, history.toString());
        }
        // The history and the new id are saved in one apply. A null id is stored as empty text,
        // which deselects the convention.
        editor.putString(CURRENT_CONVENTION, conventionId == null ? "" : conventionId).apply();
        // Compares the stored value, not the argument, so null and empty text count as the same
        // state. E.g. going from 7 to 9 calls the listener with 7 and 9, while selecting nothing
        // when nothing is selected does not call it.
        if (!previous.equals(getCurrentConventionString())) {
            ConventionController.conventionStateHasChanged(previousId, getCurrentConventionLong());
        }
    }

    /**
     * A malformed stored history becomes an empty array, so the next switch overwrites it with a
     * history of one id.
     */
    private JSONArray conventionHistory() {
        try {
            return new JSONArray(getStr(CONVENTION_HISTORY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Drops the whole list; the next recorded switch starts a new one.
     */
    public void clearConventionHistory() {
        mPreferences.edit().remove(CONVENTION_HISTORY).apply();
    }

    /** JSON array of the convention ids a guest has unlocked, "all" while none was redeemed. */
    public String getGuestConventionIds() {
        return getStr(GUEST_CONVENTION_IDS, "all");
    }

    public void setGuestConventionIds(String conventionIds) {
        putStr(GUEST_CONVENTION_IDS, conventionIds);
    }

    /**
     * The flag is stored per convention id and is false until it is set.
     */
    public boolean isConventionSync(String conventionId) {
        return getBool(key(CONVENTION_SYNC, conventionId), false);
    }

    public boolean isConventionSync(Long conventionId) {
        // A null id maps to empty text, so this reads the global conventionSync_ flag.
        return isConventionSync(conventionId == null ? "" : String.valueOf(conventionId));
    }

    public void setConventionSync(boolean synced, String conventionId) {
        putBool(key(CONVENTION_SYNC, conventionId), synced);
    }

    public boolean isConventionConfigSync(String conventionId) {
        return getBool(key(CONVENTION_CONFIG_SYNC, conventionId), false);
    }

    public void setConventionConfigSync(boolean synced, String conventionId) {
        putBool(key(CONVENTION_CONFIG_SYNC, conventionId), synced);
    }

    /**
     * The keys are removed rather than set to false, so isConventionConfigSync falls back to its
     * false default; all removals go out in one apply.
     */
    public void resetConventionConfigSync(List<Long> conventionIds) {
        SharedPreferences.Editor editor = mPreferences.edit();
        for (Long conventionId : conventionIds) {
            editor.remove(key(CONVENTION_CONFIG_SYNC, String.valueOf(conventionId)));
        }
        editor.apply();
    }

    /**
     * Written for the given id; resetNewsSync deletes these flags for every id at once.
     */
    public void setNeedNewsSync(String conventionId, boolean needSync) {
        putBool(key(NEED_NEWS_SYNC, conventionId), needSync);
    }

    /** Every convention needs its news synced again. */
    public void resetNewsSync() {
        // Deletes the stored flag of every convention, including the global slot, in one write.
        removeAll(NEED_NEWS_SYNC);
    }

    /** Marks the user data of the entered convention as to be synced. */
    public void setUserDataSync() {
        // Written for the convention selected now, or for the global slot if none is selected.
        putBool(current(USER_DATA_SYNC), true);
    }

    public void resetUserDataSync() {
        // Drops both the sync flags and the timestamps of every convention, so
        // getUserDataTimestamp returns null afterwards.
        removeAll(USER_DATA_SYNC, USER_DATA_TIMESTAMP);
    }

    /** True until the chat sync migration has run once. */
    public boolean needChatSyncMig() {
        // The stored flag means the migration is done, so this returns its inverse; once
        // resetChatSyncMig stores true, this returns false until the file is cleared.
        return !getBool(CHAT_SYNC_MIG, false);
    }

    public void resetChatSyncMig() {
        putBool(CHAT_SYNC_MIG, true);
    }

    /**
     * A single global flag, not tied to a convention.
     */
    public boolean needProfileDbSync() {
        return getBool(NEED_PROFILE_DB_SYNC, false);
    }

    public void setNeedProfileDBSync(boolean needSync) {
        putBool(NEED_PROFILE_DB_SYNC, needSync);
    }

    /**
     * Stored under the given id. No reset in this class removes it, so a flag stays until it is
     * set again or the file is cleared.
     */
    public void setDashboardNeedsUpdate(boolean needsUpdate, String conventionId) {
        putBool(key(DASHBOARD_NEEDS_UPDATE, conventionId), needsUpdate);
    }

    /**
     * Progress is kept per convention, so each convention shows its own value after a switch, and
     * 0 if it was never set.
     */
    public int getSyncProgressAppData() {
        return getInt(current(SYNC_PROGRESS_APP), 0);
    }

    public void setSyncProgressAppData(int progress) {
        putInt(current(SYNC_PROGRESS_APP), progress);
    }

    public int getSyncProgressOfflineData() {
        return getInt(current(SYNC_PROGRESS_OFFLINE), 0);
    }

    public void setSyncProgressOfflineData(int progress) {
        putInt(current(SYNC_PROGRESS_OFFLINE), progress);
    }

    public int getSyncProgressPersonData() {
        return getInt(current(SYNC_PROGRESS_PERSON), 0);
    }

    public void setSyncProgressPersonData(int progress) {
        putInt(current(SYNC_PROGRESS_PERSON), progress);
    }

    // ########################################
    // endregion
    // ########################################

    // ########################################
    // region Versions and timestamps
    // ########################################

    /** -1 while no config version was saved. */
    public int getVersionConfig() {
        // Reads the selected convention, while setVersionConfig writes the id it is given, so a
        // version saved for another convention shows up here only once that convention is
        // selected.
        return getInt(current(VERSION_CONFIG), -1);
    }

    public void setVersionConfig(int version, String conventionId) {
        putInt(key(VERSION_CONFIG, conventionId), version);
    }

    public int getVersionOffline() {
        return getInt(current(VERSION_OFFLINE), -1);
    }

    /** Also records when the offline version was saved. */
    public void setVersionOffline(int version, String conventionId) {
        // The version and its save time go out in one apply, so the timestamp belongs to the last
        // version written through this method.
        mPreferences.edit()
                .putInt(key(VERSION_OFFLINE, conventionId), version)
                .putLong(key(VERSION_OFFLINE_TIMESTAMP, conventionId), System.currentTimeMillis())
                .apply();
    }

    public long getVersionOfflineTimestamp() {
        // 0 while no offline version was saved for the selected convention.
        return getLong(current(VERSION_OFFLINE_TIMESTAMP), 0L);
    }

    public int getVersionPersons() {
        return getInt(current(VERSION_PERSONS), -1);
    }

    public void setVersionPersons(int version, String conventionId) {
        putInt(key(VERSION_PERSONS, conventionId), version);
    }

    /** Forgets every stored version and sync timestamp, so the next check loads everything. */
    public void resetAllVersions() {
        // Clears six prefixes across all conventions. Afterwards the three version getters return
        // -1, getVersionOfflineTimestamp returns 0, getChatTimestamp returns null and
        // getMenuTimestamp returns empty text. User data and notification timestamps are kept,
        // since they have their own resets.
        removeAll(VERSION_CONFIG, VERSION_OFFLINE, VERSION_OFFLINE_TIMESTAMP, VERSION_PERSONS,
                CHAT_TIMESTAMP, MENU_TIMESTAMP);
    }

    /**
     * A global time in epoch milliseconds, not tied to a convention.
     */
    public void setLastVersionCheck() {
        putLong(LAST_VERSION_CHECK, System.currentTimeMillis());
    }

    /** Null while no chat timestamp was saved for the current convention. */
    public Long getChatTimestamp() {
        String key = current(CHAT_TIMESTAMP);
        // contains tells a timestamp that was never saved from a saved one, so any stored long, -1
        // included, is returned as it is, and null only means absent.
        return mPreferences.contains(key) ? mPreferences.getLong(key, -1L) : null;
    }

    /**
     * Written for the given id; getChatTimestamp reads it back only while that id is selected.
     */
    public void setChatTimestamp(long timestamp, String conventionId) {
        putLong(key(CHAT_TIMESTAMP, conventionId), timestamp);
    }

    /**
     * Pull time per convention in epoch milliseconds; resetAllVersions leaves it in place.
     */
    public void setLastChatPull(String conventionId) {
        putLong(key(LAST_CHAT_PULL, conventionId), System.currentTimeMillis());
    }

    /** Null while no user data timestamp was saved for the current convention. */
    public Long getUserDataTimestamp() {
        String key = current(USER_DATA_TIMESTAMP);
        // Follows the same rule as getChatTimestamp: null only when the key is absent.
        return mPreferences.contains(key) ? mPreferences.getLong(key, -1L) : null;
    }

    public void setUserDataTimestamp(long timestamp, String conventionId) {
        putLong(key(USER_DATA_TIMESTAMP, conventionId), timestamp);
    }

    public String getMenuTimestamp() {
        // Empty text while no menu timestamp is stored, which includes the time right after
        // resetAllVersions.
        return getStr(current(MENU_TIMESTAMP), "");
    }

    public void setMenuTimestamp(String timestamp, String conventionId) {
        putStr(key(MENU_TIMESTAMP, conventionId), timestamp);
    }

    public String getNotifcationTimestamp() {
        return getStr(current(NOTIFICATION_TIMESTAMP), "");
    }

    public void setNotificationTimestamp(String timestamp, String conventionId) {
        putStr(key(NOTIFICATION_TIMESTAMP, conventionId), timestamp);
    }

    public void resetAllNotificationTimestamps() {
        // Clears the notification timestamps and the last pull times of all conventions, so
        // canPullNotifications allows a pull right away.
        removeAll(NOTIFICATION_TIMESTAMP, LAST_NOTIFICATION_PULL);
    }

    public long getLastNotificationPull(String conventionId) {
        // 0 while this convention was never pulled.
        return getLong(key(LAST_NOTIFICATION_PULL, conventionId), 0L);
    }

    public void setLastNotificationPull(String conventionId) {
        putLong(key(LAST_NOTIFICATION_PULL, conventionId), System.currentTimeMillis());
    }

    /** Notifications of the current convention are pulled at most once per refresh interval. */
    public boolean canPullNotifications() {
        // A negative gap, as when the clock was set back, allows a pull instead of blocking until
        // the clock catches up. With a timer of T ms, a pull T-1 ms after the last one is refused
        // and one T ms after is allowed. With no pull recorded the last time is 0, so the gap is
        // the whole current time and a pull is allowed.
        long elapsed = System.currentTimeMillis() - getLastNotificationPull(getCurrentConventionString());
        return elapsed < 0 || elapsed >= Const.PULL_TO_REFRESH_TIMER;
    }

    public int getNotifcationMissedCounter() {
        // Kept globally rather than per convention, like the keep flag below.
        return getInt(NOTIFICATION_MISSED_COUNTER, 0);
    }

    public void setNotificationMissedCounter(int counter) {
        putInt(NOTIFICATION_MISSED_COUNTER, counter);
    }

    public boolean getNotificationKeepMissedCounter() {
        return getBool(NOTIFICATION_KEEP_MISSED_COUNTER, false);
    }

    public void setNotificationKeepMissedCounter(boolean keep) {
        putBool(NOTIFICATION_KEEP_MISSED_COUNTER, keep);
    }

    // ########################################
    // endregion
    // ########################################

    // ########################################
    // region Language
    // ########################################

    /** The language of the current convention, else the global one, else the device's. */
    public String getCurrentLanguage() {
        // E.g. with convention 42 selected and no language saved for it, currentLanguage_42 is
        // empty, so the global currentLanguage_ is tried; if that is empty too, the device
        // locale's code, such as de, is returned. With no convention selected, the first two
        // lookups read the same key.
        String language = getCurrentLanguage(getCurrentConventionString());
        if (language.isEmpty()) {
            language = getCurrentLanguage("");
        }
        if (language.isEmpty()) {
            language = Locale.getDefault().getLanguage();
        }
        return language;
    }

    public String getCurrentLanguage(String conventionId) {
        // Returns the raw stored value, empty when unset, with no fallback; pass empty text to
        // read the global language.
        return getStr(key(CURRENT_LANGUAGE, conventionId), "");
    }

    public void setCurrentLanguage(String language, String conventionId) {
        putStr(key(CURRENT_LANGUAGE, conventionId), language);
    }

    /**
     * Stored per convention; it is false until setLanguageIsSelected stores true, and no method
     * here sets it back.
     */
    public boolean isLanguageSelected(String conventionId) {
        return getBool(key(LANGUAGE_SELECTED, conventionId), false);
    }

    public void setLanguageIsSelected(String conventionId) {
        putBool(key(LANGUAGE_SELECTED, conventionId), true);
    }

    public boolean hasLanguageChanged(String conventionId) {
        return getBool(key(LANGUAGE_CHANGED, conventionId), false);
    }

    public void setLanguageHasChanged(String conventionId, boolean changed) {
        putBool(key(LANGUAGE_CHANGED, conventionId), changed);
    }

    /** The localization JSON of the current convention, "" when none was stored. */
    public String getLocalizationData() {
        // Reads only the selected convention's slot, with no fallback to the global data that
        // getGlobalLocalizationData reads.
        return getStr(current(LOCALIZATION_DATA), "");
    }

    /** The localization JSON of the global configuration. */
    public String getGlobalLocalizationData() {
        // Passing empty text selects the global slot, the same slot that getLocalizationData reads
        // while no convention is selected.
        return getStr(key(LOCALIZATION_DATA, ""), "");
    }

    public void setLocalizationData(String data, String conventionId) {
        putStr(key(LOCALIZATION_DATA, conventionId), data);
    }

    public String getDateFormat() {
        // Without a stored value the date format is DMY; time and temperature below default to 24
        // and C.
        return getStr(current(DATE_FORMAT), "DMY");
    }

    public void setDateFormat(String format, String conventionId) {
        putStr(key(DATE_FORMAT, conventionId), format);
    }

    public String getTimeFormat() {
        return getStr(current(TIME_FORMAT), "24");
    }

    public void setTimeFormat(String format, String conventionId) {
        putStr(key(TIME_FORMAT, conventionId), format);
    }

    public String getTempFormat() {
        return getStr(current(TEMP_FORMAT), "C");
    }

    public void setTempFormat(String format, String conventionId) {
        putStr(key(TEMP_FORMAT, conventionId), format);
    }

    // ########################################
    // endregion
    // ########################################

    // ########################################
    // region Convention features
    // ########################################

    public boolean getMatchmakingEnabled() {
        // Feature getters like this one read the selected convention and default to off. Their
        // setters take the id explicitly, so a caller can write the features of a convention that
        // is not selected.
        return getBool(current(MATCHMAKING), false);
    }

    public void setMatchmakingEnabled(boolean enabled, String conventionId) {
        putBool(key(MATCHMAKING, conventionId), enabled);
    }

    public boolean getChatEnabled() {
        return getBool(current(CHAT), false);
    }

    public void setChatEnabled(boolean enabled, String conventionId) {
        putBool(key(CHAT, conventionId), enabled);
    }

    public void setApprovalEnabled(boolean enabled, String conventionId) {
        putBool(key(APPROVAL_ENABLED, conventionId), enabled);
    }

    public boolean getExhibitorsListFavEnabled() {
        return getBool(current(EXHIBITOR_FAVORITES), false);
    }

    public void setExhibitorsListFavEnabled(boolean enabled, String conventionId) {
        putBool(key(EXHIBITOR_FAVORITES, conventionId), enabled);
    }

    public boolean isRankingEnabled() {
        return getBool(current(RANKING), false);
    }

    public void setRankingEnabled(boolean enabled, String conventionId) {
        putBool(key(RANKING, conventionId), enabled);
    }

    public boolean isBeaconEnabled() {
        return getBool(current(BEACON), false);
    }

    public void setBeaconEnabled(boolean enabled, String conventionId) {
        putBool(key(BEACON, conventionId), enabled);
    }

    public boolean isMemberFavEnabled() {
        return getBool(current(MEMBER_FAVORITES), false);
    }

    public void setMemberFavoritesEnabled(boolean enabled, String conventionId) {
        putBool(key(MEMBER_FAVORITES, conventionId), enabled);
    }

    public boolean getGallerySharingEnabled() {
        return getBool(current(GALLERY_SHARING), false);
    }

    public void setGallerySharingEnabled(boolean enabled, String conventionId) {
        putBool(key(GALLERY_SHARING, conventionId), enabled);
    }

    /**
     * This getter and the next few take the id instead of reading the selected convention, so a
     * caller can check any convention.
     */
    public boolean getDailyCheckin(String conventionId) {
        return getBool(key(DAILY_CHECKIN, conventionId), false);
    }

    public void setDailyCheckin(boolean enabled, String conventionId) {
        putBool(key(DAILY_CHECKIN, conventionId), enabled);
    }

    public boolean getCheckin(String conventionId) {
        return getBool(key(CHECKIN, conventionId), false);
    }

    public void setCheckin(boolean enabled, String conventionId) {
        putBool(key(CHECKIN, conventionId), enabled);
    }

    public boolean getLead(String conventionId) {
        return getBool(key(LEAD, conventionId), false);
    }

    public void setLead(boolean enabled, String conventionId) {
        putBool(key(LEAD, conventionId), enabled);
    }

    public boolean getLeadOnDetail(String conventionId) {
        return getBool(key(LEAD_ON_DETAIL, conventionId), false);
    }

    public void setLeadOnDetail(boolean enabled, String conventionId) {
        putBool(key(LEAD_ON_DETAIL, conventionId), enabled);
    }

    public boolean getBooking() {
        return getBool(current(BOOKING), false);
    }

    public void setBooking(boolean enabled, String conventionId) {
        putBool(key(BOOKING, conventionId), enabled);
    }

    public boolean isAgendaExportEnabled() {
        return getBool(current(AGENDA_EXPORT), false);
    }

    public void setAgendaExport(boolean enabled, String conventionId) {
        putBool(key(AGENDA_EXPORT, conventionId), enabled);
    }

    public boolean isPersonExportEnabled() {
        return getBool(current(PERSON_EXPORT), false);
    }

    public void setPersonExport(boolean enabled, String conventionId) {
        putBool(key(PERSON_EXPORT, conventionId), enabled);
    }

    public boolean getMenuAndBackButton(String conventionId) {
        return getBool(key(MENU_AND_BACK_BUTTON, conventionId), false);
    }

    public void setMenuAndBackButton(boolean enabled, String conventionId) {
        putBool(key(MENU_AND_BACK_BUTTON, conventionId), enabled);
    }

    public boolean getQrCodeMemberEnabled() {
        return getBool(current(QR_CODE_MEMBER), false);
    }

    public void setQrCodeMemberEnabled(boolean enabled, String conventionId) {
        putBool(key(QR_CODE_MEMBER, conventionId), enabled);
    }

    public boolean getUserProfileCompanyEnabled() {
        return getBool(current(PROFILE_COMPANY), false);
    }

    public void setUserProfileCompanyEnabled(boolean enabled, String conventionId) {
        putBool(key(PROFILE_COMPANY, conventionId), enabled);
    }

    public boolean getUserProfileEmailEnabled() {
        return getBool(current(PROFILE_EMAIL), false);
    }

    public void setUserProfileEmailEnabled(boolean enabled, String conventionId) {
        putBool(key(PROFILE_EMAIL, conventionId), enabled);
    }

    public boolean getScannerObjectLocations() {
        return getBool(current(SCANNER_OBJECT_LOCATIONS), false);
    }

    public void setScannerObjectLocations(boolean enabled, String conventionId) {
        putBool(key(SCANNER_OBJECT_LOCATIONS, conventionId), enabled);
    }

    public boolean getScannerObjectPersons() {
        return getBool(current(SCANNER_OBJECT_PERSONS), false);
    }

    public void setScannerObjectPersons(boolean enabled, String conventionId) {
        putBool(key(SCANNER_OBJECT_PERSONS, conventionId), enabled);
    }

    public boolean getScannerTypeBeacons() {
        return getBool(current(SCANNER_TYPE_BEACONS), false);
    }

    public void setScannerTypeBeacons(boolean enabled, String conventionId) {
        putBool(key(SCANNER_TYPE_BEACONS, conventionId), enabled);
    }

    public boolean getScannerTypeQRCode() {
        return getBool(current(SCANNER_TYPE_QRCODE), false);
    }

    public void setScannerTypeQRCode(boolean enabled, String conventionId) {
        putBool(key(SCANNER_TYPE_QRCODE, conventionId), enabled);
    }

    public String getScannerInfoText() {
        return getStr(current(SCANNER_INFO_TEXT), "");
    }

    /** A new info text is shown again, even if an older one was dismissed. */
    public void setScannerInfoText(String text, String conventionId) {
        // The old text is read before the put below replaces it. Only a changed text turns the
        // hint back on: e.g. stored A and new B sets the show flag to true, while storing A again
        // leaves an earlier dismissal in place.
        if (!text.equals(getStr(key(SCANNER_INFO_TEXT, conventionId), ""))) {
            setShowScannerInfo(true, conventionId);
        }
        putStr(key(SCANNER_INFO_TEXT, conventionId), text);
    }

    public boolean getShowScannerInfo() {
        // Defaults to true, so the hint shows until setShowScannerInfo stores false.
        return getBool(current(SHOW_SCANNER_INFO), true);
    }

    public void setShowScannerInfo(boolean show, String conventionId) {
        putBool(key(SHOW_SCANNER_INFO, conventionId), show);
    }

    public String getSplashscreenPosition() {
        // The default is the four-letter text null, not a null reference.
        return getStr(current(SPLASHSCREEN_POSITION), "null");
    }

    public void setSplashscreenPosition(String position, String conventionId) {
        putStr(key(SPLASHSCREEN_POSITION, conventionId), position);
    }

    public String getBookingMessageConfirm() {
        return getStr(current(BOOKING_MSG_CONFIRM), "");
    }

    public void setBookingMessageConfirm(String message, String conventionId) {
        putStr(key(BOOKING_MSG_CONFIRM, conventionId), message);
    }

    public String getBookingMessageFull() {
        return getStr(current(BOOKING_MSG_FULL), "");
    }

    public void setBookingMessageFull(String message, String conventionId) {
        putStr(key(BOOKING_MSG_FULL, conventionId), message);
    }

    public String getBookingMessageDelete() {
        return getStr(current(BOOKING_MSG_DELETE), "");
    }

    public void setBookingMessageDelete(String message, String conventionId) {
        putStr(key(BOOKING_MSG_DELETE, conventionId), message);
    }

    public String getBookingMessageMeanwhile() {
        return getStr(current(BOOKING_MSG_MEANWHILE), "");
    }

    public void setBookingMessageMeanwhile(String message, String conventionId) {
        putStr(key(BOOKING_MSG_MEANWHILE, conventionId), message);
    }

    public void setBookingMessageCancel(String message, String conventionId) {
        putStr(key(BOOKING_MSG_CANCEL, conventionId), message);
    }

    public void setMenuGamificationKey(String menuKey, String conventionId) {
        putStr(key(MENU_GAMIFICATION_KEY, conventionId), menuKey);
    }

    public void setGamificationLink1Title(String title, String conventionId) {
        putStr(key(GAMIFICATION_LINK_1_TITLE, conventionId), title);
    }

    public void setGamificationLink1Target(String target, String conventionId) {
        putStr(key(GAMIFICATION_LINK_1_TARGET, conventionId), target);
    }

    public void setGamificationLink2Title(String title, String conventionId) {
        putStr(key(GAMIFICATION_LINK_2_TITLE, conventionId), title);
    }

    public void setGamificationLink2Target(String target, String conventionId) {
        putStr(key(GAMIFICATION_LINK_2_TARGET, conventionId), target);
    }

    public void setRankingFavMulti(int multiplier, String conventionId) {
        putInt(key(RANKING_FAV_MULTI, conventionId), multiplier);
    }

    public void setRankingRateEventMulti(int multiplier, String conventionId) {
        putInt(key(RANKING_RATE_EVENT_MULTI, conventionId), multiplier);
    }

    public void setRankingWoiLikesMultiplier(int multiplier, String conventionId) {
        putInt(key(RANKING_WOI_LIKES_MULTI, conventionId), multiplier);
    }

    public void setRankingWoiPostMultiplier(int multiplier, String conventionId) {
        putInt(key(RANKING_WOI_POST_MULTI, conventionId), multiplier);
    }

    public void setRankingVotingMultiplier(int multiplier, String conventionId) {
        putInt(key(RANKING_VOTING_MULTI, conventionId), multiplier);
    }

    public void setRankingQuestionMultiplier(int multiplier, String conventionId) {
        putInt(key(RANKING_QUESTION_MULTI, conventionId), multiplier);
    }

    public void setRankingScanMultiplier(int multiplier, String conventionId) {
        putInt(key(RANKING_SCAN_MULTI, conventionId), multiplier);
    }

    /**
     * Coordinates are stored as the given text, without parsing.
     */
    public void setLocationLat(String latitude, String conventionId) {
        putStr(key(LOCATION_LAT, conventionId), latitude);
    }

    public void setLocationLon(String longitude, String conventionId) {
        putStr(key(LOCATION_LON, conventionId), longitude);
    }

    /**
     * Empty text while no weather data was stored for the selected convention.
     */
    public String getLastWeatherData() {
        return getStr(current(LAST_WEATHER_DATA), "");
    }

    public void setLastWeatherData(String weatherData, String conventionId) {
        putStr(key(LAST_WEATHER_DATA, conventionId), weatherData);
    }

    public boolean getWOIPopupShown(long wallId) {
        // The wall id follows the convention key, e.g. woiPopupShown_42_7 for wall 7 of convention
        // 42. It is only ever set to true, and no removeAll call names this prefix, so only
        // deleteSharedPreferences clears it.
        return getBool(current(WOI_POPUP_SHOWN) + SEPARATOR + wallId, false);
    }

    public void setWOIPopupShown(long wallId, String conventionId) {
        putBool(key(WOI_POPUP_SHOWN, conventionId) + SEPARATOR + wallId, true);
    }

    // ########################################
    // endregion
    // ########################################

    // ########################################
    // region Global configuration
    // ########################################

    public boolean getLoginEnabled() {
        // Global configuration keys carry no separator and no id, so every convention sees the
        // same value and no removeAll call matches them.
        return getBool(LOGIN_ENABLED, false);
    }

    public void setLoginEnabled(boolean enabled) {
        putBool(LOGIN_ENABLED, enabled);
    }

    public boolean getLoginProvider() {
        return getBool(LOGIN_PROVIDER, false);
    }

    public void setLoginProvider(boolean enabled) {
        putBool(LOGIN_PROVIDER, enabled);
    }

    public boolean getLoginPolicyOptIn() {
        return getBool(LOGIN_POLICY_OPT_IN, false);
    }

    public void setLoginPolicyOptIn(boolean enabled) {
        putBool(LOGIN_POLICY_OPT_IN, enabled);
    }

    public boolean getLoginRequiredEnabled() {
        return getBool(LOGIN_REQUIRED, false);
    }

    public void setLoginRequiredEnabled(boolean enabled) {
        putBool(LOGIN_REQUIRED, enabled);
    }

    public boolean getRegisterEnabled() {
        return getBool(REGISTER_ENABLED, false);
    }

    public void setRegisterEnabled(boolean enabled) {
        putBool(REGISTER_ENABLED, enabled);
    }

    public boolean getRecoverPWEnabled() {
        return getBool(RECOVER_PW_ENABLED, false);
    }

    public void setRecoverPWEnabled(boolean enabled) {
        putBool(RECOVER_PW_ENABLED, enabled);
    }

    /** Url of the start screen image, "null" when the configuration has none. */
    public String getStartscreenImage() {
        // The literal text null marks a missing url, as it does for the splash screen image below.
        return getStr(STARTSCREEN_IMAGE, "null");
    }

    public void setStartscreenImage(String url) {
        putStr(STARTSCREEN_IMAGE, url);
    }

    /** Url of the splash screen image, "null" when the configuration has none. */
    public String getSplashscreenImage() {
        return getStr(SPLASHSCREEN_IMAGE, "null");
    }

    public void setSplashscreenImage(String url) {
        putStr(SPLASHSCREEN_IMAGE, url);
    }

    public void setWlanInfo(String info) {
        putStr(WLAN_INFO, info);
    }

    public void setWlanPopUpEnabled(boolean enabled) {
        putBool(WLAN_POPUP, enabled);
    }

    public String getApproval() {
        return getStr(APPROVAL, "");
    }

    public void setApproval(String approval) {
        putStr(APPROVAL, approval);
    }

    public void setApprovalAccepted(boolean accepted) {
        // Unlike the global approval text, acceptance is saved for the selected convention, so
        // accepting in one convention does not carry over to another.
        putBool(current(APPROVAL_ACCEPTED), accepted);
    }

    public String getImprint() {
        return getStr(IMPRINT, "");
    }

    public void setImprint(String imprint) {
        putStr(IMPRINT, imprint);
    }

    public String getTerms() {
        return getStr(TERMS, "");
    }

    public void setTerms(String terms) {
        putStr(TERMS, terms);
    }

    public String getCookie() {
        return getStr(COOKIE, "");
    }

    public void setCookie(String cookie) {
        putStr(COOKIE, cookie);
    }

    public String getPolicy() {
        return getStr(POLICY, "");
    }

    public void setPolicy(String policy) {
        putStr(POLICY, policy);
    }

    public String getPolicyPiwik() {
        return getStr(POLICY_PIWIK, "");
    }

    public void setPolicyPiwik(String policy) {
        putStr(POLICY_PIWIK, policy);
    }

    public void setSetupInfotext(String infotext) {
        putStr(SETUP_INFOTEXT, infotext);
    }

    public void setSetupInfoTextEnabled(boolean enabled) {
        putBool(SETUP_INFOTEXT_ENABLED, enabled);
    }

    /**
     * Empty text while the configuration gave no analytics site id.
     */
    public String getPiwikId() {
        return getStr(PIWIK_ID, "");
    }

    public void setPiwikId(String piwikId) {
        putStr(PIWIK_ID, piwikId);
    }

    public String getPiwikServer() {
        return getStr(PIWIK_SERVER, "");
    }

    public void setPiwikServer(String piwikServer) {
        putStr(PIWIK_SERVER, piwikServer);
    }

    public void setTrackingCode(String trackingCode) {
        putStr(TRACKING_CODE, trackingCode);
    }

    public boolean getBrandingMeaFooter() {
        // The branding flags default to shown until the configuration stores false.
        return getBool(BRANDING_MEA_FOOTER, true);
    }

    public void setBrandingMeaFooter(boolean show) {
        putBool(BRANDING_MEA_FOOTER, show);
    }

    public boolean getBrandingMeaLogoStart() {
        return getBool(BRANDING_MEA_LOGO_START, true);
    }

    public void setBrandingMeaLogoStart(boolean show) {
        putBool(BRANDING_MEA_LOGO_START, show);
    }

    public boolean getBrandingShowRealization() {
        return getBool(BRANDING_SHOW_REALIZATION, true);
    }

    public void setBrandingShowRealization(boolean show) {
        putBool(BRANDING_SHOW_REALIZATION, show);
    }

    /** The password rule of the configuration; any password matches while none was given. */
    public String getPasswordRegex() {
        // An unset or empty rule becomes .*, which matches any string without line breaks, e.g. an
        // empty password or abc.
        String regex = getStr(PASSWORD_REGEX, "");
        return regex == null || regex.isEmpty() ? ".*" : regex;
    }

    public void setPasswordRegex(String regex) {
        putStr(PASSWORD_REGEX, regex);
    }

    public boolean isTwoFactorAuthEnabled() {
        return getBool(TWO_FACTOR_ENABLED, false);
    }

    public void setTwoFactorAuthEnabled(boolean enabled) {
        putBool(TWO_FACTOR_ENABLED, enabled);
    }

    public boolean isTwoFactorAuthChangeable() {
        return getBool(TWO_FACTOR_CHANGEABLE, false);
    }

    public void setTwoFactorAuthChangeable(boolean changeable) {
        putBool(TWO_FACTOR_CHANGEABLE, changeable);
    }

    public boolean isSingleEvent() {
        return getBool(SINGLE_EVENT, false);
    }

    public void setSingleEvent(boolean single) {
        putBool(SINGLE_EVENT, single);
    }

    /** Newest app version offered by the server, "" while none is known. */
    public String getAppVersion() {
        return getStr(APP_VERSION, "");
    }

    public void setAppVersion(String version) {
        putStr(APP_VERSION, version);
    }

    public String getAppLink() {
        return getStr(APP_LINK, "");
    }

    public void setAppLink(String link) {
        putStr(APP_LINK, link);
    }

    // ########################################
    // endregion
    // ########################################

    // ########################################
    // region Device and app state
    // ########################################

    public boolean getFirstStart() {
        // True until setFirstStart(false) is stored, so a fresh install or a cleared file counts
        // as a first start.
        return getBool(FIRST_START, true);
    }

    public void setFirstStart(boolean firstStart) {
        putBool(FIRST_START, firstStart);
    }

    public boolean isMainStarted() {
        return getBool(MAIN_STARTED, false);
    }

    public void setMainStarted(boolean started) {
        // Committed rather than applied, so the flag is on disk before the method returns; the
        // keystore flags and the key below are written the same way.
        mPreferences.edit().putBoolean(MAIN_STARTED, started).commit();
    }

    public boolean isKeystoreEnabled() {
        return getBool(KEYSTORE_ENABLED, false);
    }

    public void setKeystoreEnabled(boolean enabled) {
        mPreferences.edit().putBoolean(KEYSTORE_ENABLED, enabled).commit();
    }

    public boolean isKeystoreFailed() {
        return getBool(KEYSTORE_FAILED, false);
    }

    public void setKeystoreFailed(boolean failed) {
        mPreferences.edit().putBoolean(KEYSTORE_FAILED, failed).commit();
    }

    public String getKeyczarKey() {
        return getStr(KEYCZAR_KEY, "");
    }

    public void setKeyczarKey(String key) {
        mPreferences.edit().putString(KEYCZAR_KEY, key).commit();
    }

    public String getDeeplinkSetup() {
        return getStr(DEEPLINK_SETUP, "");
    }

    public void setDeeplinkSetup(String query) {
        putStr(DEEPLINK_SETUP, query);
    }

    /** True until the POI tutorial was opened once. */
    public boolean getOpenPoiTutorial() {
        return getBool(OPEN_POI_TUTORIAL, true);
    }

    public void setOpenPoiTutorial() {
        // Only ever stores false; apart from deleteSharedPreferences, nothing here sets it back.
        putBool(OPEN_POI_TUTORIAL, false);
    }

    public boolean getSamlTermsAccepted() {
        return getBool(SAML_TERMS_ACCEPTED, false);
    }

    public void setSamlTermsAccepted(boolean accepted) {
        putBool(SAML_TERMS_ACCEPTED, accepted);
    }

    public boolean isSystemBrightnessAlreadyAsked() {
        return getBool(SYSTEM_BRIGHTNESS_ASKED, false);
    }

    public void setSystemBrightnessAlreadyAsked(boolean asked) {
        putBool(SYSTEM_BRIGHTNESS_ASKED, asked);
    }

    public int getSystemBrightnessMode() {
        // 0 until a mode is saved; the brightness value below is 125 until one is saved.
        return getInt(SYSTEM_BRIGHTNESS_MODE, 0);
    }

    public void setSystemBrightnessMode(int mode) {
        putInt(SYSTEM_BRIGHTNESS_MODE, mode);
    }

    public int getSystemDefaultBrightnessValue() {
        return getInt(SYSTEM_BRIGHTNESS_VALUE, 125);
    }

    public void setSystemDefaultBrightnessValue(int value) {
        putInt(SYSTEM_BRIGHTNESS_VALUE, value);
    }

    public void setSystemSettingOriginTarget(String origin) {
        putStr(SYSTEM_SETTING_ORIGIN, origin);
    }

    public String getUserCurrentPushToken() {
        // Empty text until a push token is saved.
        return getStr(PUSH_TOKEN, "");
    }

    public void setUserCurrentPushToken(String token) {
        putStr(PUSH_TOKEN, token);
    }

    public boolean getUserEnabledPush() {
        // Push and tracking both default to enabled until the user turns them off.
        return getBool(PUSH_ENABLED, true);
    }

    public void setUserEnabledPush(boolean enabled) {
        putBool(PUSH_ENABLED, enabled);
    }

    public boolean getUserTriedToRegisterPush() {
        return getBool(PUSH_TRIED, false);
    }

    public void setUserTriedToRegisterPush(boolean tried) {
        putBool(PUSH_TRIED, tried);
    }

    public boolean getUserEnabledTracking() {
        return getBool(TRACKING_ENABLED, true);
    }

    /** The statistics opt-out of the settings; the analytics SDK is told, so that it stops tracking. */
    public void setUserEnabledTracking(boolean enabled) {
        // Saved first, then passed to the analytics SDK inverted: enabled false sets opt-out true.
        putBool(TRACKING_ENABLED, enabled);
        Piwik.getInstance(Main.getContext()).setOptOut(!enabled);
    }

    public void setMemberIdForService(String memberId) {
        putStr(MEMBER_ID_FOR_SERVICE, memberId);
    }

    /** A random id of this installation, made on first use. */
    public synchronized String getUUID() {
        // A missing or empty value creates a new id. The method is synchronized on the singleton,
        // so two threads on first use cannot each make and store a different id. The id is
        // committed, so it is on disk before it is returned and later starts read the same one.
        String uuid = getStr(DEVICE_UUID, "");
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            mPreferences.edit().putString(DEVICE_UUID, uuid).commit();
        }
        return uuid;
    }

    public void setBluetoothNotification(boolean show) {
        putBool(BLUETOOTH_NOTIFICATION, show);
    }

    public boolean isBeaconInfoShowed() {
        return getBool(BEACON_INFO_SHOWED, false);
    }

    public void setBeaconInfoShowed(boolean showed) {
        putBool(BEACON_INFO_SHOWED, showed);
    }

    // ########################################
    // endregion
    // ########################################
}
