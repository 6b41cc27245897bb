/*
 * Imports a server configuration JSON into app preferences and greenDAO tables, either globally
 * (empty convention id) or for one convention. insertConfiguration works through the top-level
 * sections in a fixed order, writing each section it finds and logging or reporting the missing
 * ones. It also records whether the single-event flag changed, and insertMenuFromConfiguration on
 * the same instance reads that afterwards. insertDaysFromConfiguration,
 * insertMenuFromConfiguration and insertDashboard each parse one section of a payload and do
 * nothing while the static cancel flag is set. Several entity sections match stored rows against
 * incoming ones by id and delete the leftover rows only within one convention scope.
 */
package net.caldetra.mea.database;

import android.graphics.Color;

import com.joshdholtz.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.LanguageQueries;
import net.caldetra.mea.database.customQueries.MetaQueries;
import net.caldetra.mea.database.customQueries.TicketQueries;
import net.caldetra.mea.model.greenDao.Colors;
import net.caldetra.mea.model.greenDao.ColorsDao;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.Languages;
import net.caldetra.mea.model.greenDao.MatchingList;
import net.caldetra.mea.model.greenDao.MatchingListDao;
import net.caldetra.mea.model.greenDao.MatchingListHaveUserGroup;
import net.caldetra.mea.model.greenDao.MatchingListHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.MetaFieldOptions;
import net.caldetra.mea.model.greenDao.MetaFieldOptionsDao;
import net.caldetra.mea.model.greenDao.MetaFields;
import net.caldetra.mea.model.greenDao.MetaFieldsDao;
import net.caldetra.mea.model.greenDao.PersonListConfiguration;
import net.caldetra.mea.model.greenDao.PersonListConfigurationDao;
import net.caldetra.mea.model.greenDao.SAML;
import net.caldetra.mea.model.greenDao.Ticket;
import net.caldetra.mea.model.greenDao.TicketDao;
import net.caldetra.mea.model.greenDao.WhiteListEntry;
import net.caldetra.mea.network.core.Endpoints;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.view.fragments.ConventionSyncFragment;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.MeaFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DAO session and preference fields used here (mDaoSession, mGlobalPreferences) are not
 * declared in this class, so they are inherited.
 */
public class ConfigurationData extends DatabaseController{

    /**
     * Static, so one setCancelImport call affects every instance. It is read by the days, menu and
     * dashboard imports but not by insertConfiguration, and it stays set until it is reset to
     * false.
     */
    private static boolean cancelImport = false;

    private static final String TAG = "ConfigurationData";

    /**
     * Set by insertConfiguration when a convention configuration changes the single-event flag.
     * insertMenuFromConfiguration reads it later, so both methods must run on the same instance in
     * that order.
     */
    private boolean mUpdateMenu;

    // conventionId is empty for the global configuration
    public void insertConfiguration( String jsonString , String conventionId ) {
        // Marks the start of this import in the Sentry breadcrumb trail, so errors captured later
        // carry this context.
        Sentry.addBreadcrumb("Imports","insert configuration " + conventionId);
        // The start time is paired with the elapsed-time logs at the end of the method.
        long startTime = System.currentTimeMillis();
        // Reset on every call, so a menu refresh is only requested for a change found in this
        // payload.
        mUpdateMenu = false;

        // One list collects the appearance colors and later the start screen colors. Its final
        // size is reported in the closing log line.
        List<Colors> colorList = new ArrayList<>();
        ColorsDao colorsDao = DatabaseController.getDaoSession().getColorsDao();
        // The nullable numeric form of conventionId; null stands for the global scope on Colors,
        // Ticket and the scoped deletes.
        Long lConventionId;
        // Precondition: conventionId must not be null and must be empty or numeric. Long.valueOf
        // throws NumberFormatException otherwise, and that exception is not caught by the
        // JSONException handler below.
        if (!conventionId.isEmpty()) {
            lConventionId = Long.valueOf(conventionId);
        } else {
            lConventionId = null;
        }

        // Sections are written one after another without a surrounding transaction. A
        // JSONException stops the import where it happens, and the sections already written stay
        // stored.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            // Each color key is read with optString. For a missing key that yields an empty
            // string, which Color.parseColor rejects with an IllegalArgumentException, and that
            // exception leaves the method.
            JSONObject appearance = jsonObject.optJSONObject("colors");
            if (appearance != null) {
                // Colors rows are built with a null id, a fixed color key, the parsed ARGB int and
                // the convention scope.
                colorList.add(new Colors(null, "corporate_background_color", Color.parseColor(appearance.optString("corporate_background")), lConventionId));
                colorList.add(new Colors(null, "corporate_link_color", Color.parseColor(appearance.optString("corporate_link")), lConventionId));
                colorList.add(new Colors(null, "corporate_contrast_color", Color.parseColor(appearance.optString("corporate_contrast")), lConventionId));
                colorList.add(new Colors(null, "font_color", Color.parseColor(appearance.optString("font")), lConventionId));
                colorList.add(new Colors(null, "lighter_font_color", Color.parseColor(appearance.optString("lighter_font")), lConventionId));
                colorList.add(new Colors(null, "background_color", Color.parseColor(appearance.optString("background")), lConventionId));
                colorList.add(new Colors(null, "lighter_background_color", Color.parseColor(appearance.optString("lighter_background")), lConventionId));
                colorList.add(new Colors(null, "darker_background_color", Color.parseColor(appearance.optString("darker_background")), lConventionId));
                colorList.add(new Colors(null, "seperator_color", Color.parseColor(appearance.optString("separator")), lConventionId));
                colorList.add(new Colors(null, "lettertile_background_color", Color.parseColor(appearance.optString("lettertile_background")), lConventionId));

                // All ten colors are written in one transaction before MeaColor refreshes its
                // cached main colors from storage.
                colorsDao.insertOrReplaceInTx(colorList);

                MeaColor.getInstance().updateMainColors();
            }else{
                Log.e(TAG,"no appearance data found");
            }

            JSONObject startscreen = jsonObject.optJSONObject("startscreen");
            if (startscreen != null) {
                // The login flags below are written whether the payload is global or for a
                // convention, and they are not keyed by convention.
                mGlobalPreferences.setLoginEnabled(startscreen.optBoolean("login"));
                mGlobalPreferences.setLoginProvider(startscreen.optBoolean("login_provider"));
                mGlobalPreferences.setLoginPolicyOptIn(startscreen.optBoolean("policy_opt_in"));

                // The registration options and start screen colors are taken only from the global
                // configuration.
                if (conventionId.isEmpty()) {   // global only
                    mGlobalPreferences.setLoginRequiredEnabled(startscreen.optBoolean("login_required"));
                    mGlobalPreferences.setRegisterEnabled(startscreen.optBoolean("register"));
                    mGlobalPreferences.setRecoverPWEnabled(startscreen.optBoolean("recover_password"));

                    // colorList still holds the ten appearance colors if that section was present,
                    // so the write below stores them again together with these three. For example,
                    // a global payload with both sections ends with 13 entities in the closing
                    // log.
                    colorList.add(new Colors(null, "startscreen_button_color", Color.parseColor(startscreen.optString("push_button_color")), lConventionId));
                    colorList.add(new Colors(null, "startscreen_button_text_color", Color.parseColor(startscreen.optString("button_text_color")), lConventionId));
                    colorList.add(new Colors(null, "startscreen_link_button_color", Color.parseColor(startscreen.optString("link_button_color")), lConventionId));

                    // A JSON null value comes back from optString as the text "null". That text,
                    // and a missing key through the default, both store the literal "null" instead
                    // of a URL.
                    if (!startscreen.optString("image", "null").equals("null")) {
                        mGlobalPreferences.setStartscreenImage(Endpoints.INSTANCE.getC_BASE_URL() + startscreen.optString("image"));
                    } else {
                        mGlobalPreferences.setStartscreenImage("null");
                    }

                    // This second write and color refresh make the start screen colors visible in
                    // MeaColor right away.
                    colorsDao.insertOrReplaceInTx(colorList);

                    MeaColor.getInstance().updateMainColors();
                }
            }else{
                Log.e(TAG, "no startscreen data found");
            }


            // The content texts are stored globally, with no convention id, so a convention
            // payload overwrites the global values.
            JSONObject content = jsonObject.optJSONObject("content");
            if(content != null) {
                mGlobalPreferences.setWlanInfo(content.optString("wlan"));

                mGlobalPreferences.setApproval(content.optString("approval"));

                mGlobalPreferences.setImprint(content.optString("imprint"));
                mGlobalPreferences.setTerms(content.optString("terms"));
                mGlobalPreferences.setCookie(content.optString("cookies"));
                mGlobalPreferences.setPolicy(content.optString("policy"));
                mGlobalPreferences.setPolicyPiwik(content.optString("piwik"));

                mGlobalPreferences.setSetupInfotext(content.optString("infotext"));
            } else {
                Log.e(TAG,"no content data found");
            }

            JSONObject location = jsonObject.optJSONObject("location");
            if(location != null) {
                // Latitude and longitude are kept as strings per convention scope and are not
                // parsed here.
                mGlobalPreferences.setLocationLat(location.optString("latitude"), conventionId );
                mGlobalPreferences.setLocationLon(location.optString("longitude"), conventionId );
            } else {
                Log.e(TAG,"no location data found");
            }

            // The WLAN popup flag is global and the other flags are per convention. optBoolean
            // turns a missing key into false, except where an explicit default is given.
            JSONObject features = jsonObject.optJSONObject("features");
            if(features != null) {
                // global
                mGlobalPreferences.setWlanPopUpEnabled(features.optBoolean("wlan_show_popup"));

                // conv.
                mGlobalPreferences.setMatchmakingEnabled(features.optBoolean("matchmaking"), conventionId);
                // Each flag is written on every import, so a flag left out of the payload is
                // switched off rather than kept.
                mGlobalPreferences.setChatEnabled(features.optBoolean("chat"), conventionId);
                mGlobalPreferences.setApprovalEnabled(features.optBoolean("limit_app_access"), conventionId);
                mGlobalPreferences.setExhibitorsListFavEnabled(features.optBoolean("exhibitor_favorites"), conventionId);
                mGlobalPreferences.setRankingEnabled(features.optBoolean("ranking"), conventionId);
                mGlobalPreferences.setBeaconEnabled(features.optBoolean("beacons"), conventionId);
                mGlobalPreferences.setMemberFavoritesEnabled(features.optBoolean("member_favorites"), conventionId);
                mGlobalPreferences.setGallerySharingEnabled(features.optBoolean("gallery_sharing"), conventionId);
                mGlobalPreferences.setDailyCheckin(features.optBoolean("daily_checkin"), conventionId);
                mGlobalPreferences.setCheckin(features.optBoolean("checkin"), conventionId);
                mGlobalPreferences.setLead(features.optBoolean("lead"), conventionId);
                mGlobalPreferences.setLeadOnDetail(features.optBoolean("lead_scan_in_detail"), conventionId);
                mGlobalPreferences.setBooking(features.optBoolean("booking"), conventionId);
                mGlobalPreferences.setAgendaExport(features.optBoolean("event_calendar_export", false), conventionId);
                mGlobalPreferences.setPersonExport(features.optBoolean("person_export", false), conventionId);
                mGlobalPreferences.setMenuAndBackButton(features.optBoolean("always_show_menu_button", false), conventionId);

                // Only a real change of the single-event flag is written. A convention payload
                // with a change also sets mUpdateMenu, so the following menu import rebuilds the
                // menu.
                boolean single = features.optBoolean("single");
                // For example, the stored value true and a payload without "single" (read as
                // false) differ, so the flag becomes false.
                if (single != mGlobalPreferences.isSingleEvent()) {
                    mGlobalPreferences.setSingleEvent(single);
                    if (!conventionId.isEmpty()) {
                        mUpdateMenu = true;
                    }
                }

                // setup
                JSONObject setup = features.optJSONObject("setup");
                // The setup info text toggle is global and is only written when the setup object
                // exists.
                if (setup != null)
                {
                    mGlobalPreferences.setSetupInfoTextEnabled(setup.optBoolean("infotext"));
                }

                // userProfile
                JSONObject userProfile = features.optJSONObject("user_profile");
                // These profile visibility flags are per convention and are left unchanged when
                // the object is missing.
                if (userProfile != null)
                {
                    mGlobalPreferences.setUserProfileCompanyEnabled(userProfile.optBoolean("show_company"), conventionId);
                    mGlobalPreferences.setQrCodeMemberEnabled(userProfile.optBoolean("qr_code"), conventionId);
                    mGlobalPreferences.setUserProfileEmailEnabled(userProfile.optBoolean("show_email"), conventionId);
                } else {
                    Log.e(TAG, "no userProfile data found");
                }

            } else {
                Log.e(TAG,"no features data found");
            }

            // Tracking code and Piwik settings are global preferences, overwritten by any payload
            // that carries this section.
            JSONObject gaData = jsonObject.optJSONObject("tracking");

            if(gaData != null){
                mGlobalPreferences.setTrackingCode(gaData.optString("tracking_code_native"));
                mGlobalPreferences.setPiwikServer(gaData.optString("piwik_server"));
                mGlobalPreferences.setPiwikId(gaData.optString("piwik_id"));
            }else{
                Log.e(TAG,"no GA/Piwik data found");
            }

            // Splash screen settings come only from the global configuration.
            if (conventionId.isEmpty()) {   // splashcreen only global
                JSONObject splashscreen = jsonObject.optJSONObject("splashscreen");
                // An "images" object takes precedence. It holds one image path per screen density,
                // chosen with AppSettings.densityName, and the path is prefixed with the API base
                // URL.
                if (splashscreen != null && !splashscreen.optString("image").equals("null")) {
                    if (splashscreen.optJSONObject("images") != null) {
                        JSONObject images = splashscreen.optJSONObject("images");
                        mGlobalPreferences.setSplashscreenImage(Endpoints.INSTANCE.getC_BASE_URL() + images.optString(AppSettings.densityName));
                    } else {
                        mGlobalPreferences.setSplashscreenImage(Endpoints.INSTANCE.getC_BASE_URL() + splashscreen.optString("image"));
                    }
                } else {
                    mGlobalPreferences.setSplashscreenImage("null");
                }

                // The position is stored under the convention scope passed in, which is always
                // empty inside this global-only branch.
                if (splashscreen != null && !splashscreen.optString("position").equals("null")) {
                    mGlobalPreferences.setSplashscreenPosition(splashscreen.optString("position"), conventionId);
                } else {
                    mGlobalPreferences.setSplashscreenPosition("null", conventionId);
                }
            }


            // The ranking multipliers default to 1 when a key is missing, so the scoring for that
            // action stays unweighted.
            JSONObject ranking = jsonObject.optJSONObject("ranking");
            if(ranking != null) {
                mGlobalPreferences.setRankingFavMulti(ranking.optInt("member_favorites", 1), conventionId);
                mGlobalPreferences.setRankingRateEventMulti(ranking.optInt("rate_event", 1), conventionId);

                mGlobalPreferences.setRankingWoiLikesMultiplier(ranking.optInt("wall_of_idea_like", 1), conventionId);
                mGlobalPreferences.setRankingWoiPostMultiplier(ranking.optInt("wall_of_idea_post", 1), conventionId);

                mGlobalPreferences.setRankingVotingMultiplier(ranking.optInt("voting", 1), conventionId);
                mGlobalPreferences.setRankingQuestionMultiplier(ranking.optInt("question", 1), conventionId);
                mGlobalPreferences.setRankingScanMultiplier(ranking.optInt("scan", 1), conventionId);

                // The gamification link and two title/target pairs are stored as raw strings.
                // Missing keys become empty strings.
                mGlobalPreferences.setMenuGamificationKey(ranking.optString("link"), conventionId);

                mGlobalPreferences.setGamificationLink1Title(ranking.optString("link_1_title"), conventionId);
                mGlobalPreferences.setGamificationLink1Target(ranking.optString("link_1_target"), conventionId);
                mGlobalPreferences.setGamificationLink2Title(ranking.optString("link_2_title"), conventionId);
                mGlobalPreferences.setGamificationLink2Target(ranking.optString("link_2_target"), conventionId);
            }else{
                Log.e(TAG,"no ranking data found");
            }

            // Groups are imported only when both arrays are present, because OfflineData needs the
            // group list and the nesting relations together.
            if (jsonObject.has("groups") && jsonObject.has("group_is_in_group")) {
                JSONArray groupArray = jsonObject.optJSONArray("groups");
                JSONArray groupIsInGroupArray = jsonObject.optJSONArray("group_is_in_group");
                if(groupIsInGroupArray != null && groupArray != null) {
                    OfflineData offlineData = new OfflineData();
                    offlineData.insertGroupFromConfig(groupArray, groupIsInGroupArray);
                }
            }

            // Languages arrive as an object whose keys are language codes. A key whose value is
            // the text "default" marks the default language.
            JSONObject languages = jsonObject.optJSONObject("languages");
            if (languages != null && languages.length() > 0) {
                JSONArray jsonArrayLanguages = languages.names();
                List<Languages> listLanguages = new ArrayList<>();

                // Each key becomes a Languages row with a lowercased code and the convention scope
                // of this payload.
                for (int iLang = 0; iLang < jsonArrayLanguages.length(); iLang++) {
                    String lang = jsonArrayLanguages.optString(iLang);
                    boolean isDefaultLanguage = languages.optString(lang, "").equals("default");

                    Languages language = new Languages();
                    language.setLanguage(lang.toLowerCase());
                    language.setConvention_id(!Utils.hasContent(conventionId) ? null : Long.valueOf(conventionId));

                    // This lookup must run before the delete below so that a language the user had
                    // activated keeps its active state. For the global scope, String.valueOf of
                    // the null convention id passes the text "null".
                    Languages oldLanguage = LanguageQueries.getInstance().getLanguageByKey(
                            language.getLanguage(), String.valueOf(language.getConvention_id()));

                    language.setIsDefault(isDefaultLanguage);
                    if (isDefaultLanguage) {
                        Log.e(TAG,"language " + language.getLanguage() + " has default ");
                        Log.w(TAG, "convention context ? " + Utils.hasContent(conventionId) + " - " + conventionId);
                    }

                    // A newly seen language starts active only if it is the default. An existing
                    // one keeps its stored isActive value.
                    if (oldLanguage == null) {
                        language.setIsActive(isDefaultLanguage);
                    } else {
                        language.setIsActive(oldLanguage.getIsActive());
                    }

                    listLanguages.add(language);
                }

                // The old language set of this scope is removed and replaced by the new list, so
                // languages missing from the payload disappear.
                if (Utils.hasContent(conventionId)) {
                    LanguageQueries.getInstance().deleteCurrentLanguageSet(conventionId);
                } else {
                    LanguageQueries.getInstance().deleteGlobalLanguageSet();
                }

                mDaoSession.getLanguagesDao().insertInTx(listLanguages);
            }

            // Localized strings are handed to L for this scope. A missing section is reported to
            // Sentry as an error, but the rest of the import continues.
            JSONObject localization = jsonObject.optJSONObject("localization");
            if (localization != null) {
                L.set(localization, true, conventionId);
            } else {
                // Both an empty id and the literal text "null" count as the global configuration
                // in the error message.
                if (conventionId.isEmpty() || conventionId.equals("null")) {
                    Sentry.captureEvent(new Sentry.SentryEventBuilder().setMessage("missing global localization").setLevel(Sentry.SentryEventLevel.ERROR));
                } else {
                    Sentry.captureEvent(new Sentry.SentryEventBuilder().setMessage("missing localization for convention " + conventionId ).setLevel(Sentry.SentryEventLevel.ERROR));
                }
            }

            // Branding flags default to true when a key is missing, and they are only written when
            // the section exists.
            JSONObject branding = jsonObject.optJSONObject("branding");
            if (branding != null) {
                mGlobalPreferences.setBrandingMeaLogoStart(branding.optBoolean("mea_logo_start", true));
                mGlobalPreferences.setBrandingShowRealization(branding.optBoolean("show_realization", true));
                mGlobalPreferences.setBrandingMeaFooter(branding.optBoolean("mea_footer", true));
            }

            // getJSONObject throws a JSONException if "security" is not an object, which ends the
            // whole import at this point.
            if (jsonObject.has("security")) {
                JSONObject jsonSecurity = jsonObject.getJSONObject("security");

                // The password pattern is stored as the text given; a present but null value is
                // stored as the text "null".
                if (jsonSecurity.has("password")) {
                    String passwordRegex = jsonSecurity.optString("password", "");

                    GlobalPreferences.getInstance().setPasswordRegex(passwordRegex);
                }

                // Two-factor settings default to disabled and not changeable when a key is
                // missing.
                if (jsonSecurity.has("2_factor_auth")) {
                    JSONObject json2FactorAuthentication = jsonSecurity.getJSONObject("2_factor_auth");

                    GlobalPreferences.getInstance().setTwoFactorAuthEnabled(json2FactorAuthentication.optBoolean("enabled", false));
                    GlobalPreferences.getInstance().setTwoFactorAuthChangeable(json2FactorAuthentication.optBoolean("changeable", false));
                }
            }

            // The whitelist is replaced as a whole. Every stored entry, whatever its convention,
            // is deleted before the new URLs are inserted in one transaction.
            if (jsonObject.has("whitelist")) {

                DatabaseController.getDaoSession().getWhiteListEntryDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();

                JSONArray jArrayWhiteList = jsonObject.getJSONArray("whitelist");
                List<WhiteListEntry> listWhiteListEntries = new ArrayList<>();

                // Each array element becomes one WhiteListEntry holding only its URL string.
                for (int i = 0; i < jArrayWhiteList.length(); i++) {
                    WhiteListEntry whiteListEntry = new WhiteListEntry();
                    whiteListEntry.setUrl(jArrayWhiteList.getString(i));
                    listWhiteListEntries.add(whiteListEntry);
                }

                DatabaseController.getDaoSession().getWhiteListEntryDao().insertInTx(listWhiteListEntries);
            }

            // The scanner flags are found by substring search in the serialized array. For
            // example, ["persons","qrcode"] sets persons true and locations false.
            JSONObject scanner = jsonObject.optJSONObject("scanner");
            if (scanner != null) {
                // A missing or empty objects array leaves the stored object flags unchanged.
                JSONArray objects = scanner.optJSONArray("objects");
                if (objects != null && objects.length() > 0) {
                    String s = objects.toString();
                    mGlobalPreferences.setScannerObjectPersons(s.contains("persons"), conventionId);
                    mGlobalPreferences.setScannerObjectLocations(s.contains("locations"), conventionId);
                }

                // The info text is stored only when the key exists, so an absent key keeps the
                // previous text.
                if (scanner.has("info")) {
                    String info = scanner.optString("info", "");
                    mGlobalPreferences.setScannerInfoText(info, conventionId);
                }

                // The same substring test is used for scan types: "beacon" also matches an entry
                // such as "beacons".
                JSONArray types = scanner.optJSONArray("types");
                if (types != null && types.length() > 0) {
                    String s = types.toString();
                    mGlobalPreferences.setScannerTypeQRCode(s.contains("qrcode"), conventionId);
                    mGlobalPreferences.setScannerTypeBeacons(s.contains("beacon"), conventionId);
                }
            }

            // One Ticket row per scope is loaded and updated, or created when none exists, and
            // then written with insertOrReplace.
            JSONObject ticket = jsonObject.optJSONObject("ticket");
            if (ticket != null) {
                TicketDao ticketDao = DatabaseController.getDaoSession().getTicketDao();

                Ticket ticketConv = new TicketQueries().getTicketConfiguration(conventionId);

                if (ticketConv == null) {
                    ticketConv = new Ticket();
                }

                // For the global configuration conventionId is empty, so the ticket is stored
                // with a null convention id.
                ticketConv.setConvention_id(lConventionId);
                // The check-in identifier defaults to "person_id" when the payload leaves it out.
                ticketConv.setCheckInIdentifier(ticket.optString("checkin_identifier", "person_id"));

                ticketConv.setLockSceenDisplay(ticket.optBoolean("lockscreen_display", false));

                // Start and end arrive in seconds and are stored in milliseconds, for example 60
                // becomes 60000. A missing key stores null.
                ticketConv.setStart((ticket.has("start") ? ticket.optLong("start") * 1000 : null));
                ticketConv.setEnd((ticket.has("end") ? ticket.optLong("end") * 1000 : null));

                ticketDao.insertOrReplace(ticketConv);
            }

            // The booking messages are stored per convention scope. Missing keys become empty
            // strings.
            JSONObject bookings = jsonObject.optJSONObject("booking_messages");
            if (bookings != null) {
                mGlobalPreferences.setBookingMessageConfirm(bookings.optString("confirm"), conventionId);
                mGlobalPreferences.setBookingMessageFull(bookings.optString("booked_out"), conventionId);
                mGlobalPreferences.setBookingMessageDelete(bookings.optString("booking_delete"), conventionId);
                mGlobalPreferences.setBookingMessageMeanwhile(bookings.optString("booking_meanwhile"), conventionId);
                mGlobalPreferences.setBookingMessageCancel(bookings.optString("cancellation_not_possible"), conventionId);
            }

            // Meta fields are matched against every stored row by id. Existing rows are loaded and
            // updated so their identity is kept, and new ids get fresh rows.
            if (jsonObject.has("person_meta_fields")) {
                MetaFieldsDao metaFieldsDao = DatabaseController.getDaoSession().getMetaFieldsDao();
                // oldFieldIds covers all stored fields of all conventions. newFieldIds collects
                // the ids present in this payload.
                List<Long> oldFieldIds = new ArrayList<>();
                List<Long> newFieldIds = new ArrayList<>();

                for (MetaFields field : metaFieldsDao.loadAll()) {
                    oldFieldIds.add(field.getId());
                }

                // Each field object must have every key read with get* below; one missing key
                // throws JSONException and ends the import before this section is saved.
                JSONArray personMetaFieldsJson = jsonObject.getJSONArray("person_meta_fields");
                List<MetaFields> metaFieldsList = new ArrayList<>();

                for (int i = 0; i < personMetaFieldsJson.length(); i++) {
                    JSONObject personObject = personMetaFieldsJson.getJSONObject(i);

                    // field_id is both the lookup key and the primary key of a new row.
                    MetaFields metaFields = metaFieldsDao.load(personObject.getLong("field_id"));
                    if (metaFields == null) {
                        metaFields = new MetaFields();
                        metaFields.setId(personObject.getLong("field_id"));
                    }
                        newFieldIds.add(metaFields.getId());

                        metaFields.setVisibility(personObject.getString("field_visibility"));
                        metaFields.setType(personObject.getString("field_type"));
                        metaFields.setPosition(personObject.getInt("field_position"));
                        // The "yes"/"no" strings become booleans; any other value counts as false.
                        metaFields.setReadOnly(personObject.getString("readonly").equals("yes"));
                        metaFields.setRequired(personObject.getString("required").equals("yes"));
                        metaFields.setIsSystemField(personObject.getString("system_field").equals("yes"));
                        metaFields.setFieldRegex(personObject.getString("field_regex"));
                        metaFields.setPersonKey(personObject.getString("person_key"));
                        metaFields.setOptions(personObject.getString("options"));
                        metaFields.setFieldName(personObject.getString("field_name"));
                        metaFields.setVisible(personObject.getString("visible").equals("yes"));
                        // -1 serves as the marker for a missing convention_id, which leaves the
                        // field global with a null convention.
                        long convId = personObject.optLong("convention_id", -1);
                        metaFields.setConvention_id(convId != -1 ? convId : null);

                        metaFieldsList.add(metaFields);
                    }

                // Each id returned by Utils.getDifferencesListLong for the new and old lists is
                // deleted through the convention-scoped query below.
                List<Long> removedFieldIds = new ArrayList<>();
                removedFieldIds.addAll(Utils.getDifferencesListLong(newFieldIds, oldFieldIds, "metafields"));

                for (Long deletedEntry : removedFieldIds) {
                    // The delete matches both the stale id and the current conventionId, so for
                    // global configuration only rows without a convention are matched
                    // and rows of other conventions are never removed by this loop.
                    metaFieldsDao.queryBuilder().where(MetaFieldsDao.Properties.Id.eq(deletedEntry), lConventionId == null ? MetaFieldsDao.Properties.Convention_id.isNull() : MetaFieldsDao.Properties.Convention_id.eq(conventionId)).buildDelete().executeDeleteWithoutDetachingEntities();
                }

                // Writing after the deletes keeps a row that is both in the payload and in the
                // delete list, because insertOrReplace writes it back.
                metaFieldsDao.insertOrReplaceInTx(metaFieldsList);
            }

            // Options follow the same load, update and delete pattern as the meta fields, keyed by
            // option_id instead of id.
            if (jsonObject.has("person_meta_field_options")) {
                Log.d(TAG, "### import person meta field options configuration ###");
                MetaFieldOptionsDao metaFieldOptionsDao = DatabaseController.getDaoSession().getMetaFieldOptionsDao();
                JSONArray metaFieldsOptionsJson = jsonObject.getJSONArray("person_meta_field_options");

                List<Long> oldIds = new ArrayList<>();
                List<Long> newIds = new ArrayList<>();
                // oldIds holds the option ids of all stored options, across every convention.
                for (MetaFieldOptions fieldOption : metaFieldOptionsDao.loadAll()) {
                    oldIds.add(fieldOption.getOptionId());
                }

                List<MetaFieldOptions> listMetaFieldOptions = new ArrayList<>();

                for (int i = 0; i < metaFieldsOptionsJson.length(); i++) {
                    JSONObject optionsObject = metaFieldsOptionsJson.getJSONObject(i);

                    // optLong gives 0 for a missing option_id, so several options without an id
                    // would all map to option 0.
                    MetaFieldOptions metaFieldOptions = metaFieldOptionsDao.load(optionsObject.optLong("option_id"));
                    if (metaFieldOptions == null) {
                        metaFieldOptions = new MetaFieldOptions();
                        metaFieldOptions.setOptionId(optionsObject.optLong("option_id"));
                    }
                    newIds.add(metaFieldOptions.getOptionId());

                    metaFieldOptions.setFieldId(optionsObject.optLong("field_id"));
                    metaFieldOptions.setPosition(optionsObject.optInt("option_position"));
                    metaFieldOptions.setOptionName(optionsObject.optString("option_name"));

                    // -1 again marks a missing convention_id, which stores the option with a null
                    // convention.
                    long convId = optionsObject.optLong("convention_id", -1);
                    metaFieldOptions.setConvention_id(convId != -1 ? convId : null);

                    listMetaFieldOptions.add(metaFieldOptions);
                }

                // Each id returned for the new and old option id lists goes through the scoped
                // delete below.
                List<Long> deletedIds = new ArrayList<>();
                deletedIds.addAll(Utils.getDifferencesListLong(newIds, oldIds, "metafieldoptions"));

                for (Long deletedEntry : deletedIds) {
                    // Same convention-scoped delete as for meta fields: only stale options whose
                    // Convention_id matches conventionId (null for global configuration) are removed.
                    metaFieldOptionsDao.queryBuilder().where(MetaFieldOptionsDao.Properties.OptionId.eq(deletedEntry), lConventionId == null ? MetaFieldOptionsDao.Properties.Convention_id.isNull() : MetaFieldOptionsDao.Properties.Convention_id.eq(conventionId)).buildDelete().executeDeleteWithoutDetachingEntities();
                }

                // All incoming options are written in one transaction after the deletes.
                metaFieldOptionsDao.insertOrReplaceInTx(listMetaFieldOptions);
            }

            // The person list configuration is imported only for a convention payload; a global
            // payload skips it.
            if (jsonObject.has("person_list_configuration") && !conventionId.isEmpty()) {
                Log.d(TAG, "### import person list configuration ###");
                PersonListConfigurationDao personListConfigurationDao = DatabaseController.getDaoSession().getPersonListConfigurationDao();
                // A fresh entity is filled in every time. Only its id is taken from an existing
                // row of the same convention.
                PersonListConfiguration personListConfiguration = new PersonListConfiguration();
                JSONObject personListConfigObject = jsonObject.getJSONObject("person_list_configuration");

                List<Long> oldIds = new ArrayList<>();
                List<Long> newIds = new ArrayList<>();

                for (PersonListConfiguration listConfig : personListConfigurationDao.loadAll()) {
                    oldIds.add(listConfig.getId());
                }

                // The convention is read from the configuration object itself, with -1 when it is
                // missing. The lookup below then uses the text "-1".
                long convID = personListConfigObject.optLong("convention_id", -1);

                // Reusing the stored id lets insertOrReplace overwrite this convention's row
                // instead of adding a second one.
                PersonListConfiguration loadedPersonListConfig = MetaQueries.getInstance().getPersonListConfiguration(String.valueOf(convID));
                if (loadedPersonListConfig != null) {
                    personListConfiguration.setId(loadedPersonListConfig.getId());
                } else {
                    // The id is a plain long, so without this every convention's row would be 0
                    // and replace the others; the convention id keeps the rows apart.
                    personListConfiguration.setId(convID);
                }
                // Every other stored row is treated as stale, but only those of this convention
                // are deleted below; insertOrReplace then writes this convention's row.
                newIds.add(personListConfiguration.getId());

                personListConfiguration.setConvention_id(convID != -1 ? convID : null);
                // primary_id and secondary_id use -1 as the missing marker and are then stored as
                // null.
                personListConfiguration.setPrimaryId(personListConfigObject.optLong("primary_id", -1) != -1 ? personListConfigObject.optLong("primary_id") : null);
                personListConfiguration.setSecondId(personListConfigObject.optLong("secondary_id", -1) != -1 ? personListConfigObject.optLong("secondary_id") : null);

                // The ids are compared in the same way as the meta fields, but the delete also
                // requires Convention_id to equal the conventionId parameter.
                List<Long> deletedIds = new ArrayList<>();
                deletedIds.addAll(Utils.getDifferencesListLong(newIds, oldIds, "PersonListConf"));

                for (Long deletedEntry : deletedIds) {
                    personListConfigurationDao.queryBuilder().where(PersonListConfigurationDao.Properties.Id.eq(deletedEntry), PersonListConfigurationDao.Properties.Convention_id.eq(conventionId)).buildDelete().executeDeleteWithoutDetachingEntities();
                }

                // Written after the deletes, so the row for this convention survives even if its
                // id came back in the delete list.
                personListConfigurationDao.insertOrReplace(personListConfiguration);
            }

            // Stored login providers are synced with the payload: new ids are inserted, changed
            // ones updated, and ids not in the payload deleted.
            if (jsonObject.has("auth_provider")) {
                JSONArray jArrayAuthProvider = jsonObject.getJSONArray("auth_provider");

                // listSAMLsToBeRemove starts with every stored id; each id found in the payload is
                // taken out, so only the ids the payload no longer has remain.
                List<SAML> listSAMLInsert = new ArrayList<>();
                List<SAML> listSAMLUpdate = new ArrayList<>();
                List<Long> listSAMLsToBeRemove = new ArrayList<>();

                for (SAML s : mDaoSession.getSAMLDao().loadAll()) {
                    listSAMLsToBeRemove.add(s.getId());
                }

                for (int i = 0; i < jArrayAuthProvider.length(); i++) {
                    JSONObject samlJSON = jArrayAuthProvider.getJSONObject(i);
                    // Every key is required; a missing key throws JSONException and ends the
                    // import before any provider is written.
                    SAML jSAML = new SAML(
                            samlJSON.getLong("provider_id"),
                            samlJSON.getString("type"),
                            samlJSON.getString("display_name"),
                            samlJSON.getString("icon"),
                            samlJSON.getString("color"),
                            samlJSON.getString("background_color"),
                            samlJSON.getInt("position")
                    );

                    SAML dSAML = mDaoSession.getSAMLDao().load(jSAML.getId());
                    // A stored provider is updated only when one of type, name, icon, colors or
                    // position differs, so unchanged rows are not written.
                    if (dSAML != null) {
                        listSAMLsToBeRemove.remove(dSAML.getId());
                        if (jSAML.getType().equals(dSAML.getType()) && jSAML.getDisplayName().equals(dSAML.getDisplayName()) &&
                                jSAML.getIcon().equals(dSAML.getIcon()) && jSAML.getTextColor().equals(dSAML.getTextColor()) &&
                                jSAML.getBackgroundColor().equals(dSAML.getBackgroundColor()) && jSAML.getPosition() == dSAML.getPosition()) {
                            // identical
                        } else {
                            // update
                            listSAMLUpdate.add(jSAML);
                        }
                    } else {
                        // insert
                        listSAMLInsert.add(jSAML);
                    }
                }

                // Inserts and updates run as two transactions; the deletes after them run one key
                // at a time.
                mDaoSession.getSAMLDao().insertInTx(listSAMLInsert);
                mDaoSession.getSAMLDao().updateInTx(listSAMLUpdate);

                for (Long id : listSAMLsToBeRemove) {
                    mDaoSession.getSAMLDao().deleteByKey(id);
                }
            }

            // Matchmaking lists and their group links are rebuilt: all rows of this convention are
            // deleted and the payload's rows are written.
            if (jsonObject.has("matchmaking_lists")) {
                JSONArray jArrayMatchmaking = jsonObject.getJSONArray("matchmaking_lists");

                List<MatchingList> listMatchingLists = new ArrayList<>();
                List<MatchingListHaveUserGroup> listRelations = new ArrayList<>();
                for (int i = 0; i < jArrayMatchmaking.length(); i++) {
                    JSONObject matchmaking = jArrayMatchmaking.getJSONObject(i);

                    // list_id, list_name and convention_id are required. The convention comes from
                    // the list object, not from the conventionId parameter.
                    MatchingList matchingList = new MatchingList(
                            matchmaking.getLong("list_id"),
                            matchmaking.getString("list_name"),
                            matchmaking.getLong("convention_id")
                    );
                    listMatchingLists.add(matchingList);

                    // Each group id in the array becomes one link row that carries the list id and
                    // the list's convention.
                    JSONArray jArrayGroups = matchmaking.getJSONArray("groups");
                    for (int j = 0; j < jArrayGroups.length(); j++) {
                        // Group ids arrive as strings, for example "12" becomes 12. Long.valueOf
                        // throws NumberFormatException for text that is not numeric.
                        long groupId = Long.valueOf(jArrayGroups.getString(j));

                        MatchingListHaveUserGroup relation = new MatchingListHaveUserGroup();
                        relation.setUserGroup_id(groupId);
                        relation.setMatchingList_id(matchingList.getId());
                        relation.setConvention_id(matchingList.getConvention_id());
                        listRelations.add(relation);
                    }
                }

                // The deletes run before the inserts, so a list or link dropped from the payload
                // does not remain.
                DatabaseController.getDaoSession().getMatchingListDao().queryBuilder().where(MatchingListDao.Properties.Convention_id.eq(conventionId)).buildDelete().executeDeleteWithoutDetachingEntities();
                DatabaseController.getDaoSession().getMatchingListHaveUserGroupDao().queryBuilder().where(MatchingListHaveUserGroupDao.Properties.Convention_id.eq(conventionId)).buildDelete().executeDeleteWithoutDetachingEntities();

                DatabaseController.getDaoSession().getMatchingListDao().insertOrReplaceInTx(listMatchingLists);
                DatabaseController.getDaoSession().getMatchingListHaveUserGroupDao().insertOrReplaceInTx(listRelations);
            }

        } catch (JSONException e) {
            // Only the message is logged. Sections written before the failing one stay stored, and
            // the code below still runs.
            Log.e(TAG, "configuration import failed: " + e.getMessage());
        }

        // The sync screen's progress is set to 100 when the import ends, whether it succeeded or
        // stopped on a JSON error.
        MeaFragment currentFragment = ViewController.getCurrentFragment();

        if (currentFragment instanceof  ConventionSyncFragment) {
            ((ConventionSyncFragment) currentFragment).updateAppStructureProgress(100);
        }


        // Both log lines report the same elapsed time; the second also reports the number of color
        // entities collected.
        long endTime = System.currentTimeMillis();
        Log.b(TAG, "InsertConfiguration ElapsedTime = " + (endTime-startTime));
        Log.b(TAG, "InsertColors ElapsedTime = " + (endTime-startTime) + " | Entities " + colorList.size());
    }

    /**
     * Changes the shared static flag for all instances; true makes the later import methods return
     * without work until it is set to false again.
     */
    public static void setCancelImport(boolean importCanceled) {
        cancelImport = importCanceled;
    }

    /**
     * Parses the payload and passes its "days" array to insertDays. A JSON parse error is dropped
     * without logging, and the timing is still logged.
     */
    public void insertDaysFromConfiguration( String jsonString, Long conventionId ){
        if (!cancelImport) {
            long startTime = System.currentTimeMillis();

            try {
                JSONObject jsonObject = new JSONObject(jsonString);

                // optJSONArray gives null for a missing key, which insertDays handles by returning
                // early.
                JSONArray dayArray = jsonObject.optJSONArray("days");
                insertDays(dayArray, conventionId);
            } catch (JSONException e) {
            }

            long endTime = System.currentTimeMillis();
            Log.b(TAG, "InsertDaysFromConfiguration ElapsedTime = " + (endTime-startTime));
        }
    }

    /**
     * The cancel flag is checked again here, because it may have been set between parsing and
     * insertion.
     */
    private void insertDays(JSONArray jArrayDays, Long conventionId) {

        if (!cancelImport) {
            if (jArrayDays == null) {
                return;
            }

            // insertJSONArray receives the day array, the Day DAO, a builder and an equality rule,
            // together with the convention scope.
            insertJSONArray(jArrayDays, mDaoSession.getDayDao(), new ObjectInsert<Day>() {
                @Override
                public Day insert(List<Long> ids, JSONObject jobj) throws JSONException {
                    // The builder records each day_id in the shared id list while it creates the
                    // Day entity.
                    ids.add(jobj.optLong("day_id"));

                    // The convention comes from each day object. Long.parseLong throws
                    // NumberFormatException when it is missing, because optString then yields an
                    // empty string.
                    return new Day(
                            jobj.optLong("day_id"),
                            jobj.optString("day_date"),
                            Long.parseLong(jobj.optString("convention_id"))
                    );
                }
            }, new Comparable<Day>() {
                // Two days count as equal when their date strings match; the ids are not compared.
                @Override
                public boolean equals(Day a, Day b) {
                    return a.getDay_date().equals(b.getDay_date());
                }
            }, conventionId);
        }
    }

    /**
     * Imports the "menu" object through MenuData and, when needed, rebuilds the visible main menu.
     * JSON parse errors are dropped without logging.
     */
    public void insertMenuFromConfiguration(String jsonString, Long conventionId ){
        if (!cancelImport) {
            long startTime = System.currentTimeMillis();

            try {
                JSONObject jsonObject = new JSONObject(jsonString);

                JSONObject menu = jsonObject.optJSONObject("menu");
                // The boolean result of importMenu is one of the two triggers for the rebuild
                // below; the other is the mUpdateMenu flag from insertConfiguration.
                boolean isUpdate = MenuData.getInstance().importMenu(menu, conventionId);
                // The rebuild needs the main menu to be initialized and the dashboard to be the
                // current screen; otherwise the stored menu is used when the menu is next built.
                if ((isUpdate || mUpdateMenu) && MainMenuFragment.isMainMenuFragmentInitialized() && ViewController.getCurrentFragment() instanceof DashboardFragment) {
                    // View changes must run on the main thread, so the rebuild is posted there
                    // instead of running on the import thread.
                    Utils.runInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // resetMenu is called on the current instance before
                            // MainMenuFragment.reset(); setupMenu then runs on the instance
                            // getInstance returns after the reset.
                            MainMenuFragment.getInstance().resetMenu();

                            MainMenuFragment.reset();
                            MainMenuFragment.getInstance().setupMenu();
                        }
                    });
                }
            } catch (JSONException e) {
            }

            // The elapsed time is logged even when parsing failed.
            long endTime = System.currentTimeMillis();
            Log.b(TAG, "InsertMenuFromConfiguration ElapsedTime = " + (endTime-startTime));
        }
    }

    /**
     * dashboard and appearance are required, so a payload without either is skipped and the
     * error is logged.
     */
    public void insertDashboard(String jsonString, Long conventionId){
        // Skipped entirely while the import is cancelled, including the timing log.
        if (!cancelImport) {
            long startTime = System.currentTimeMillis();

            try {
                JSONObject jsonObject = new JSONObject(jsonString);

                // getJSONObject throws when "dashboard" or its "appearance" is missing; the catch
                // then logs it and nothing is written.
                JSONObject dashBoardObject = jsonObject.getJSONObject("dashboard");

                // The two dashboard colors are read with optString; as with the other colors, a
                // missing key makes Color.parseColor throw IllegalArgumentException.
                JSONObject appearance = dashBoardObject.getJSONObject("appearance");
                List<Colors> colorList = new ArrayList<>();
                ColorsDao colorsDao = DatabaseController.getDaoSession().getColorsDao();

                // The colors are scoped by the Long convention id, which is null for a global
                // dashboard.
                colorList.add(new Colors(null, "dashboard_bg_color", Color.parseColor(appearance.optString("background_color")), conventionId));
                colorList.add(new Colors(null, "dashboard_slider_text_color", Color.parseColor(appearance.optString("slider_text_color")), conventionId));
                colorsDao.insertOrReplaceInTx(colorList);
                MeaColor.getInstance().updateDashboardColors();

                // The colors are saved and refreshed before the rows are imported. A missing
                // "rows" key passes null to DashboardData.
                JSONArray row = dashBoardObject.optJSONArray("rows");
                DashboardData.getInstance().importDashboard(row, conventionId);

                // The update flag is keyed by String.valueOf(conventionId), which is "null" for a
                // global dashboard, and it is set only if no exception was thrown above.
                mGlobalPreferences.setDashboardNeedsUpdate(true, String.valueOf(conventionId));
            } catch (JSONException e) {
                // Colors already written before the failure stay stored; the rows and the update
                // flag are not written.
                Log.e(TAG, "dashboard import failed: " + e.getMessage());
            }

            // The timing covers parsing, color writes and the row import together.
            long endTime = System.currentTimeMillis();
            Log.b(TAG, "InsertDashboardFromConfiguration ElapsedTime = " + (endTime-startTime));
        }
    }


}
