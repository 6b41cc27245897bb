/*
 * Sends screen views to a Piwik server whose address and site id are read from GlobalPreferences
 * on every call, through one lazily created instance. initTracker builds the tracker and rebuilds
 * it whenever the stored server or id changes. trackScreen reuses the Context saved by an earlier
 * initTracker, so the first initialisation has to come through trackScreenView, which supplies a
 * Context. When the current convention is missing from the database, trackScreen deletes its local
 * data and returns the user to the convention overview.
 */
package net.caldetra.mea.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.joshdholtz.sentry.Sentry;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.convention.overview.ConventionOverviewFragment;

import org.piwik.sdk.Piwik;
import org.piwik.sdk.TrackMe;
import org.piwik.sdk.Tracker;
import org.piwik.sdk.TrackerConfig;
import org.piwik.sdk.extra.CustomVariables;
import org.piwik.sdk.extra.TrackHelper;

public class PiwikTracker {
    private static final String TAG = "PiwikTracker";
    /**
     * When true, both tracking methods return without sending anything.
     */
    private static boolean isInContainerContext;
    private static PiwikTracker sInstance;

    /**
     * Resets the container flag to false on every call, so calling this re-enables tracking; the
     * instance is created on first use.
     */
    public static PiwikTracker getInstance() {
        isInContainerContext = false;
        if (isInContainerContext) {
            Log.w(TAG, "access Piwik tracker during container context");
        }
        if (sInstance == null) {
            sInstance = new PiwikTracker();
        }
        return sInstance;
    }
    private PiwikTracker(){
    }
    /**
     * Screen identifiers passed to trackScreen as activityClassName; the title keeps only the part
     * before the first '/', and WEBVIEW suppresses the detail name in the title.
     */
    public static final String TWITTER_WALL = "twitter-wall";
    public static final String REGISTER = "register";
    public static final String LOGIN = "login";
    public static final String FORGOT_PASSWORD = "forgot-password";
    public static final String RESET_PASSWORD = "set-password";
    public static final String DASHBOARD = "dashboard";
    public static final String DOCUMENTS = "documents";
    public static final String MY_PLANNER = "my-planner-list";
    public static final String PERSONS = "persons";
    public static final String PICTURES = "pictures";
    public static final String MAP = "map";
    public static final String POI = "poi";
    public static final String CURRENT_SESSIONS = "current-sessions";
    public static final String NOTES = "notes";
    public static final String IMPRINT = "imprint";
    public static final String QUIZ = "quiz";
    public static final String WEATHER = "weather";
    public static final String QR_CODE = "qr-code";
    public static final String WOI = "wall-of-ideas";
    public static final String ASK_A_QUESTION = "ask-a-question";
    public static final String WEBVIEW = "web-view";
    public static final String VIDEO = "video";
    public static final String MATCHMAKING = "matchmaking";
    public static final String CHAT_DETAIL = "chat-detail";
    public static final String CUSTOM_PAGE = "custom-page";
    public static final String LEAD_SURVEY = "lead-survey";
    public static final String NOMINEES = "nominees";
    public static final String EXHIBITORS = "exhibitors";
    public static final String GOODS_GROUPS = "goods-groups";
    public static final String APPROVAL = "approval";
    public static final String NOMINEES_DETAIL = "nominees-detail";
    public static final String CHAT = "chat";
    public static final String TICKET_VIEW = "ticket-view";
    public static final String SCANNER = "scanner";
    public static final String SPLASHSCREEN = "splashscreen";
    public static final String CONVENTION_SETUP = "convention-setup";
    public static final String CONVENTION_LIST = "convention-list";
    public static final String BRANDING = "menu-branding";
    public static final String GLOBALE_SETUP = "global-setup";
    public static final String EXHIBITOR_DETAIL = "exhibitor-detail";
    public static final String PRODUCTS = "product-list";
    public static final String PROFILE = "profile";
    public static final String CONVENTION_STARTPAGE = "convention-startpage";
    public static final String WOI_POST = "wall-of-ideas-post";
    public static final String AGENDA = "agenda";
    public static final String EVENT_DETAIL = "event-detail";
    public static final String NEWS_DETAIL = "news-detail";
    public static final String NEWS = "news";
    public static final String DOCUMENT_DETAIL = "document-detail";
    public static final String NOTIFICATION_CENTER = "notification-center";
    public static final String NOTE_DETAIL = "note-detail";
    public static final String PERSON_DETAIL = "person-detail";
    public static final String PICTURE_DETAIL = "picture-detail";
    public static final String SPONSORS = "sponsors";
    public static final String VOTING = "voting";


    /**
     * Server and id the current tracker was built with; trackScreen compares them with the stored
     * preferences to decide whether to rebuild.
     */
    private int mPiwikID;
    private String mPiwikServer;
    private Tracker mPiwikTracker;
    private TrackHelper mTrackHelper;
    /**
     * Context saved by initTracker and reused by trackScreen to rebuild the tracker and to show
     * the error toast; it stays null until initTracker first runs.
     */
    private Context context;


    /**
     * Replaces the tracker and track helper, attaches the visit variables, and sets the dispatch
     * interval to 20000 milliseconds. The context field is assigned before addCustomVars runs
     * because addCustomVars reads it.
     */
    private synchronized void initTracker(Context context, String piwikServer, int piwikID) {
        mPiwikServer = piwikServer;
        mPiwikID = piwikID;
        this.context = context;
        Piwik.usingTlsModification = true;
        mPiwikTracker = Piwik.getInstance(context).newTracker(new TrackerConfig(mPiwikServer, mPiwikID, "MeaTracker"));
        mTrackHelper = TrackHelper.track();
        addCustomVars();
        mPiwikTracker.setDispatchInterval(20000L);
    }


    /**
     * Checks that the tracker still matches the stored server and id before building the event. An
     * empty id counts as -1 and blocks initialisation, and a non-numeric id makes Integer.parseInt
     * throw.
     */
    public synchronized void trackScreen(String activityClassName, @Nullable String viewName) {
        if (isInContainerContext) {
            return;
        }

        String convenName = null;
        String currentConventionName = null;
        String currentConventionTag = GlobalPreferences.getInstance().getCurrentConventionString();

        String piwikURL = GlobalPreferences.getInstance().getPiwikServer();
        int piwikID;
        if (!GlobalPreferences.getInstance().getPiwikId().isEmpty()) {
            piwikID = Integer.parseInt(GlobalPreferences.getInstance().getPiwikId());
        } else {
            piwikID = -1;
        }

        // Rebuilds only when a server and id are stored and a Context was saved earlier; otherwise
        // the old tracker stays, and the re-check below decides whether anything is sent.
        if (mPiwikTracker == null || !piwikURL.equals(mPiwikServer) || piwikID != mPiwikID || mTrackHelper == null) {
            if (!piwikURL.isEmpty() && piwikID != -1 && context != null) {
                initTracker(context, piwikURL, piwikID);
            }
        }

        //re-check, since initTracker might have failed.
        if (mPiwikTracker != null && piwikURL.equals(mPiwikServer) && piwikID == mPiwikID && mTrackHelper != null) {
            String screenPath;
            // A tag equal to the text "null" counts as no convention, so the path is just
            // activityClassName.
            if (currentConventionTag != null && !currentConventionTag.isEmpty() && !currentConventionTag.equals("null")) {
                screenPath = currentConventionTag + "/" + activityClassName;

                Convention currentConvention = DatabaseController.getDaoSession().getConventionDao().load(GlobalPreferences.getInstance().getCurrentConventionLong());
                if (currentConvention != null) {
                    currentConventionName = currentConvention.getName();
                    // Example: with tag "expo", activityClassName "agenda/12", viewName "Keynote"
                    // and a convention named "Summit", screenPath becomes "expo/agenda/12" and the
                    // title becomes "Summit/agenda/Keynote".
                    String screenName = activityClassName.split("/")[0];
                    convenName = currentConventionName + "/" + screenName;
                    if (viewName != null && !activityClassName.equals(WEBVIEW)) {
                        convenName += "/" + viewName;
                    }
                } else {
                    // The stored convention id points to no convention. Its data and relations are
                    // deleted, a profile sync is flagged, the menus and localization are reset,
                    // and the user is sent to the overview with a toast. The screen is still
                    // tracked afterwards, with the tag in its path but without a title.
                    Sentry.captureEvent(new Sentry.SentryEventBuilder()
                            .setMessage("Piwik - no convention - delete convention and all relations")
                            .setLevel(Sentry.SentryEventLevel.INFO));


                    ConventionQueries.getInstance().deleteConventionAndAllRelations(GlobalPreferences.getInstance().getCurrentConventionLong());
                    GlobalPreferences.getInstance().setNeedProfileDBSync(true);
                    MainMenuFragment.clearMenuNotifiers();
                    if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                        MainMenuFragment.getInstance().resetMenu();
                        MainMenuFragment.reset();
                    }
                    GlobalPreferences.getInstance().setCurrentConvention("");
                    L.resetLocalization();
                    ViewController.getInstance().changeFragment(new ConventionOverviewFragment(), false, false);
                    Toast.makeText(context, "Sync-Error", Toast.LENGTH_SHORT).show();
                    convenName = null;
                }
            } else {
                screenPath = activityClassName;
            }

            TrackMe trackMe;
            // Slot 1 carries the convention name and slot 2 the detail name, each only when known;
            // a title is set only when a convention name was built.
            TrackHelper.Screen screenCreator = mTrackHelper.screen(screenPath);

            if (currentConventionName != null) {
                screenCreator.variable(1, "Convention-Name", currentConventionName);
            }
            if (viewName != null) {
                screenCreator.variable(2, "Detail-Name", viewName);

            }
            if (convenName != null) {
                trackMe = screenCreator
                        .title(convenName).build();
            } else {
                trackMe = screenCreator.build();
            }

            // The event is sent only when build returned one; a null result is logged instead.
            if (trackMe != null) {
                mPiwikTracker.track(trackMe);
            }

            if (trackMe == null) {
                Log.e(TAG, "trackMe is null");
            }

        } else {
            Log.w(TAG, "!!! tracker not init");
        }

    }

    /**
     * Sets visit-scope custom variables in slots 1 to 4: platform, OS version, the app version
     * name from the package manager, and the device name. If the package lookup throws
     * NameNotFoundException, none of them is attached, because visitVariables is called inside the
     * try.
     */
    private void addCustomVars() {
        final int VISIT_1 = 1;
        final int VISIT_2 = 2;

        try {
            CustomVariables visitVariables = new CustomVariables();
            visitVariables.put(VISIT_1, "Platform", "Android");
            visitVariables.put(VISIT_2, "OS version", Utils.getOS());
            visitVariables.put(3, "App version", String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
            visitVariables.put(4, "Device", Utils.getDeviceName());
            mTrackHelper.visitVariables(visitVariables);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Initialises or rebuilds the tracker with the given Context when the stored server and id are
     * usable. This is how a Context first reaches initTracker, since trackScreen relies on the
     * saved one.
     */
    @Deprecated
    public synchronized void trackScreenView(String activityClassName, @Nullable String viewName, Context context) {
        if (isInContainerContext) {
            return;
        }

        String piwikURL = GlobalPreferences.getInstance().getPiwikServer();
        int piwikID;

        if (!GlobalPreferences.getInstance().getPiwikId().isEmpty()) {
            piwikID = Integer.parseInt(GlobalPreferences.getInstance().getPiwikId());
        } else {
            piwikID = -1;
        }

        if (mPiwikTracker == null || !piwikURL.equals(mPiwikServer) || piwikID != mPiwikID || mTrackHelper == null) {
            if (!piwikURL.isEmpty() && piwikID != -1) {
                initTracker(context, piwikURL, piwikID);
            }
        }

        //re-check, since initTracker might have failed.
        if (mPiwikTracker != null && mTrackHelper != null) {
            // Delegates only when some tracker exists; trackScreen repeats the server and id
            // comparison itself.
            trackScreen(activityClassName, viewName);
        }

    }
}
