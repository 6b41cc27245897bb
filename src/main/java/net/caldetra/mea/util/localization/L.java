/*
 * Translates text keys into localized strings held in two static maps, one for the regular and one
 * for the global localization, each built from JSON cached in GlobalPreferences. get() and
 * getGlobal() fill their map lazily through initialize(), which reads the cached JSON, picks the
 * language entry marked "is_default", stores that language with its date, time and temperature
 * formats, adjusts the activity locale and hands the JSON to set(). set() flattens the chosen
 * entry's "language_contents" into a map keyed by the hash of the lowercased, "//"-joined path of
 * each string. The static flag sIsGlobalRequest decides which cache initialize() reads and which
 * map set() writes, so it must be set before either call. changeLanguage() re-marks the default
 * entry and rebuilds the regular map.
 */
package net.caldetra.mea.util.localization;

import android.content.res.Configuration;

import com.joshdholtz.sentry.Sentry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.BasicActivity;
import net.caldetra.mea.view.fragments.MainMenuFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class L {
    final private static String TAG = "L";

    private static volatile String currentLanguage;

    /**
     * Keys are hashes of lowercased paths and values are translated texts; null means not loaded,
     * which makes the next get() load it.
     */
    private static HashMap<Integer, String> mLocalization;
    private static HashMap<Integer, String> mGlobalLocalization;

    /**
     * Shared switch between the regular and global side, read by initialize() and set(); it keeps
     * whatever value the last caller set.
     */
    private static boolean sIsGlobalRequest;

    // ########################################
    // region Interfaces
    // ########################################

    public static void resetLocalization(){
        mLocalization = null;
    }

    public static void resetGlobalLocalization(){
        mGlobalLocalization = null;
    }

    public static String get(LKey key) {
        return get(key.getKey());
    }

    /**
     * The whole value is lowercased and hashed to match the form parse() stores: for
     * {"Menu":{"Title":"Start"}}, both "Menu//Title" and "menu//title" return "Start". If there is
     * no entry, or loading left the map null, the value itself is returned, so an untranslated key
     * shows its own text.
     */
    public static String get(String value) {
        if(mLocalization == null) {
            // Set before initialize() so it reads the regular cache and set() assigns
            // mLocalization.
            sIsGlobalRequest = false;
            initialize();
        }

        int key = value.toLowerCase().hashCode();

        if((mLocalization != null) && (mLocalization.containsKey(key))) {
            return mLocalization.get(key);
        } else {
            return value;
        }

    }

    /**
     * Same lookup as get() against the global map; the flag set below makes initialize() read the
     * global cache and set() assign mGlobalLocalization.
     */
    public static String getGlobal(String value) {

        if(mGlobalLocalization == null) {
            sIsGlobalRequest = true;
            initialize();
        }

        int key = value.toLowerCase().hashCode();

        if ((mGlobalLocalization != null) && (mGlobalLocalization.containsKey(key))) {
            return mGlobalLocalization.get(key);
        } else {
            return value;
        }

    }

    // ########################################
    // endregion
    // ########################################

    // ########################################
    // region Maintenance
    // ########################################

    public static void initialize(){
        long start = System.currentTimeMillis();

        GlobalPreferences globalPreferences;
        String languageContents;
        String currentConventionString = GlobalPreferences.getInstance().getCurrentConventionString();
        String defaultLanguage;

        try {
            // Loading happens only while the map for the current flag is still null, so calls
            // after a successful load do nothing.
            boolean isCacheNeeded =
                    (mLocalization == null) && (!sIsGlobalRequest) ||
                            (mGlobalLocalization == null) && (sIsGlobalRequest);

            if(isCacheNeeded){
                globalPreferences = GlobalPreferences.getInstance();

                if(!sIsGlobalRequest){
                    languageContents = globalPreferences.getLocalizationData();
                } else {
                    languageContents = globalPreferences.getGlobalLocalizationData();
                }

                // With an empty cache the map stays null, and the next lookup returns the key
                // unchanged and tries to load again.
                if(!languageContents.isEmpty()){
                    JSONObject contentJSON = new JSONObject(languageContents);

                    if(! L.containsLanguageKey(contentJSON, Locale.getDefault().getLanguage().toUpperCase())) {
                        getDefaultLanguageKey(contentJSON);
                    }

                    // An empty result, when no entry is marked default, makes the getJSONObject
                    // call below throw; the catch then leaves the map unloaded.
                    defaultLanguage = getDefaultLanguageKey(contentJSON);
                    net.caldetra.mea.util.Log.b(TAG, "*** Current Language: '" + defaultLanguage + "' ***");

                    globalPreferences.setCurrentLanguage(defaultLanguage.toLowerCase(), currentConventionString);

                    // "DMY", "24" and "C" are used when the language entry lacks these fields; the
                    // entry is looked up by the uppercased key.
                    String dateFormat = contentJSON.getJSONObject(defaultLanguage.toUpperCase()).optString("date_format", "DMY");
                    String timeFormat = contentJSON.getJSONObject(defaultLanguage.toUpperCase()).optString("time_format", "24");
                    String tempFormat = contentJSON.getJSONObject(defaultLanguage.toUpperCase()).optString("temp_format", "C");

                    globalPreferences.setDateFormat(dateFormat, currentConventionString);
                    globalPreferences.setTimeFormat(timeFormat, currentConventionString);
                    globalPreferences.setTempFormat(tempFormat, currentConventionString);

                    // Receives the key exactly as stored in the JSON; only "DE" and "EN" change
                    // the locale there.
                    overwriteResourceLocale(defaultLanguage);

                    set(contentJSON, false, currentConventionString);
                }
            }
        } catch (Exception e) {
        }

        net.caldetra.mea.util.Log.b(TAG, "*** Language Initialize Time = " + (System.currentTimeMillis() - start) + " ***");
    }

    /**
     * Rebuilds the map selected by sIsGlobalRequest from a JSON object that holds every language,
     * and stores the default language and its date and time formats. With forceSet it also writes
     * the JSON into the regular localization cache and may rebuild the main menu. Any exception
     * ends the method quietly and leaves the previous map in place.
     */
    public static void set(JSONObject languageJSON, boolean forceSet, String currentConventionString){
        long start = System.currentTimeMillis();

        try {
            GlobalPreferences globalPreferences = GlobalPreferences.getInstance();

            boolean containsLocalLanguage = L.containsLanguageKey(languageJSON, Locale.getDefault().getLanguage().toUpperCase());
            String defaultLanguage = getDefaultLanguageKey(languageJSON);

            globalPreferences.setCurrentLanguage(defaultLanguage.toLowerCase(), currentConventionString);

            String dateFormat = languageJSON.getJSONObject(defaultLanguage.toUpperCase()).optString("date_format", "DMY");
            String timeFormat = languageJSON.getJSONObject(defaultLanguage.toUpperCase()).optString("time_format", "24");
            globalPreferences.setDateFormat(dateFormat, currentConventionString);
            globalPreferences.setTimeFormat(timeFormat, currentConventionString);

            // change hashmap
            JSONObject contentsJSON = languageJSON.optJSONObject(defaultLanguage).optJSONObject("language_contents");

            // The new map is filled completely before it is assigned, so a get() running meanwhile
            // still sees the old, complete map and never a half-built one.
            HashMap<Integer, String> localization = new HashMap<>();

            parse(localization, contentsJSON, "");

            if(! sIsGlobalRequest){
                mLocalization = localization;
                // Runs only when the regular map changes, after the new map is assigned.
                Format.initialize();
            } else {
                mGlobalLocalization = localization;
            }

            // Without forceSet nothing is persisted and only the in-memory map changes.
            if(forceSet) {
                // change cache
                globalPreferences.setLocalizationData(languageJSON.toString(), currentConventionString);

                // The menu is rebuilt only when a convention is selected and the fragment reports
                // itself initialized and its menu created.
                if(! GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()){
                    // update main menu
                    if (MainMenuFragment.isMainMenuFragmentInitialized() &&
                            MainMenuFragment.isMainMenuFragmentInitialized() &&
                            MainMenuFragment.checkMenuCreated()) {
                        // Posted to the UI thread; resetMenu(), reset() and setupMenu() run in
                        // this order, so the old menu is cleared before the new one is built with
                        // the new texts.
                        Utils.runInUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainMenuFragment.getInstance().resetMenu();
                                MainMenuFragment.reset();
                                MainMenuFragment.getInstance().setupMenu();
                            }
                        });
                    }
                }
            }

        } catch (Exception e){

        }

        net.caldetra.mea.util.Log.b(TAG, "*** Set Language Data Time = " + (System.currentTimeMillis() - start) + " ***");
    }

    /**
     * Language switching only applies when the key exists in the stored data. The chosen entry is
     * then marked "is_default" in the parsed copy, so set() picks it.
     */
    public static void changeLanguage(String language, String currentConventionString){
        long start = System.currentTimeMillis();

        try {
            GlobalPreferences globalPreferences = GlobalPreferences.getInstance();
            // Always reads the regular localization cache, never the global one.
            JSONObject globalContentsJSON = new JSONObject(globalPreferences.getLocalizationData());

            // The match is exact and case-sensitive; an unknown language changes nothing and logs
            // no error.
            if(containsLanguageKey(globalContentsJSON, language)) {
                JSONArray keys = globalContentsJSON.names();
                for(int i = 0; i < keys.length(); i++){
                    String key = keys.getString(i);
                    // For keys "DE" and "EN" and language "EN", DE gets false and EN true, so
                    // getDefaultLanguageKey() in set() returns "EN".
                    globalContentsJSON.getJSONObject(key).put("is_default", key.equals(language));
                }
                // Forces set() to rebuild the regular map even if a global request ran last.
                sIsGlobalRequest = false;
                // set() then stores the same language again, lowercased; since forceSet is false,
                // the re-marked flags stay in memory and the stored cache keeps its old default.
                globalPreferences.setCurrentLanguage(language, currentConventionString);
                set(globalContentsJSON, false, currentConventionString);
            }

        } catch (Exception e) {
            net.caldetra.mea.util.Log.e(TAG, "*** Change Language To: " + language + " failed: " + e.getMessage() + " ***");
            // A failure skips the timing log below.
            return;
        }

        net.caldetra.mea.util.Log.b(TAG, "*** Change Language To: " + language + " | Time = " + (System.currentTimeMillis() - start) + " ***");
    }

    // ########################################
    // endregion
    // ########################################

    // ########################################
    // region Logic
    // ########################################

    private static void parse(HashMap<Integer, String> localization, JSONObject contentsJSON, String contextPath){
        // Walks the object's names depth first: strings are stored under their path, nested
        // objects are searched with the path extended, and numbers, booleans, arrays and nulls are
        // skipped.
        JSONArray keys = contentsJSON.names();

        int keysLength = keys.length();

        for(int i = 0; i < keysLength; i++){
            String key = (String) keys.opt(i);
            Object value = contentsJSON.opt(key);
            String updatedPath = updatePath(contextPath, key);

            // Kind -1 matches no case, so unsupported values are dropped.
            switch(determineKindOfJSON(value)){
                case 1:
                    // add key | value to hashmap
                    putKeyValue(localization, updatedPath, (String)value);
                    break;
                case 0:
                    // deepen search
                    parse(localization, (JSONObject)value, updatedPath);
                    break;
            }
        }
    }

    /**
     * Lowercases each segment as it is appended: path "menu" with key "Title" gives "menu//title".
     */
    private static String updatePath(String path, String key){
        if(path.isEmpty()) {
            return key.toLowerCase();
        } else {
            return (path + "//" + key.toLowerCase());
        }
    }

    /**
     * Only the path's hash is kept, so the original path cannot be read back from the map.
     */
    private static void putKeyValue(HashMap<Integer, String> localization, String key, String value){
        localization.put(key.hashCode(), value);
    }

    /**
     * Returns 1 for a string, 0 for a JSON object and -1 for null or any other type, matching the
     * cases in parse().
     */
    private static int determineKindOfJSON(Object json){
        if(json != null) {
            if (json instanceof String) {
                return 1;
            } else if (json instanceof JSONObject) {
                return 0;
            } else {
                return -1;  // Not defined
            }
        }

        return -1;
    }

    /**
     * Compares the top-level names exactly, case-sensitive; an empty key, such as an empty
     * default-locale language, always gives false.
     */
    private static boolean containsLanguageKey(JSONObject languageContents, String key){

        if(key.isEmpty()) {
            return false;
        }

        boolean doesContain = false;

        JSONArray keys = languageContents.names();
        int length = keys.length();

        for(int i = 0; i < length; i++){
            if(keys.optString(i).equals(key)){
                doesContain = true;
                break;
            }
        }

        return doesContain;
    }

    /**
     * Returns the first name, in names() order, whose entry has "is_default" true. getBoolean
     * throws when an entry checked before the match lacks that field. If no entry matches, an
     * error event is sent to Sentry and "" is returned.
     */
    private static String getDefaultLanguageKey(JSONObject languageContents) throws Exception {
        String defaultLanguageKey = "";

        JSONArray keys = languageContents.names();
        int length = keys.length();

        for(int i = 0; i < length; i++){
            String key = keys.getString(i);
            JSONObject languageContentJSON = languageContents.getJSONObject(key);
            boolean isDefault = languageContentJSON.getBoolean("is_default");

            if(isDefault){
                defaultLanguageKey = key;
                break;
            }
        }

        if(defaultLanguageKey.isEmpty()) {
            Sentry.captureEvent(
                    new Sentry.SentryEventBuilder()
                            .setMessage("Missing Localization: no default language provided!")
                            .setLevel(Sentry.SentryEventLevel.ERROR));
        }

        return defaultLanguageKey;
    }

    // ########################################
    // endregion
    // ########################################

    // ########################################
    // region Debug
    // ########################################

    private static void showHashMap(HashMap<Integer, String> contents){
        // Debug helper that logs every hash key with its text.
        Iterator it = contents.entrySet().iterator();
        Map.Entry keyValue;
        while (it.hasNext()) {
            keyValue = (Map.Entry) it.next();
            net.caldetra.mea.util.Log.d(TAG, "Key: " + keyValue.getKey() + " | Value: " +keyValue.getValue());
        }
    }

    // ########################################
    // endregion
    // ########################################

    public static void resetCacheLanguage(){
        // Has the same effect as resetLocalization(); the global map is left loaded.
        mLocalization = null;
    }

    private static void overwriteResourceLocale(String language){
        // The locale is changed only while a current activity exists and is not destroyed.
        BasicActivity currentActivity = Controller.getInstance().getCurrentActivity();
        if(currentActivity != null && !currentActivity.isDestroyed()) {

            Configuration config = currentActivity.getResources().getConfiguration();

            // change to default de locale
            Locale locale = config.locale;
            // Any key other than "DE" or "EN" keeps the locale already in the configuration.
            if(language.equals("DE")){
                locale = Locale.GERMANY;
            }

            // change to default en locale
            if(language.equals("EN")){
                locale = Locale.ENGLISH;
            }

            config.setLocale(locale);

            // overwrite old config
            net.caldetra.mea.util.Log.e(TAG, "#### Overwrite resource locale " + language);
            // Writes the changed configuration into that activity's resources; null keeps the
            // display metrics unchanged.
            currentActivity.getResources().updateConfiguration(config, null);
        }
    }

}
