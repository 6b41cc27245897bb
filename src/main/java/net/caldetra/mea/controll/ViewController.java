/*
 * Routes every screen change in the app's single activity. A process-wide singleton keeps static
 * references to the fragment manager, activity, drawer and loading overlay, all set by init, and
 * every navigation path ends in a FragmentTransaction passed to performFragmentTransaction.
 * fragmentFactory turns a menu category, a feature key and an argument into a MeaFragment.
 * deepLinkNavigation parses link strings into such keys, strips a leading convention id when it
 * matches the current convention, and replaces the main container with the result. Modal dialogs
 * are shown through addFragment and tracked by currentModal and ModalListener callbacks. init must
 * run first, because most methods use mDrawerLayout or mFragmentManager without a null check.
 */
package net.caldetra.mea.controll;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.AnyThread;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.joshdholtz.sentry.Sentry;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.Main;
import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.refac.user.LoginController;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.database.customQueries.CustomEventQueries;
import net.caldetra.mea.database.customQueries.DayQueries;
import net.caldetra.mea.database.customQueries.MatchmakingQueries;
import net.caldetra.mea.database.customQueries.MenuQueries;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.database.customQueries.PoiQueries;
import net.caldetra.mea.interfaces.ConventionListener;
import net.caldetra.mea.interfaces.LinkNotifier;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.interfaces.menu.MenuVisibilityNotifier;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.CustomEvent;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.Locations;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.model.greenDao.PoiLayer;
import net.caldetra.mea.model.greenDao.WhiteListEntryDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.EnterConventionHelper;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaDialogHelper;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.util.SentryHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.activities.BasicActivity;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.ApprovalFragment;
import net.caldetra.mea.view.fragments.ChatDetailFragment;
import net.caldetra.mea.view.fragments.ChatOverviewFragment;
import net.caldetra.mea.view.fragments.ContainerFragment;
import net.caldetra.mea.view.fragments.CustomScheduleFragment;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.DocumentsFragment;
import net.caldetra.mea.view.fragments.ErrorFragment;
import net.caldetra.mea.view.fragments.EventDetailsFragment;
import net.caldetra.mea.view.fragments.ExhibitorDetailsFragment;
import net.caldetra.mea.view.fragments.ExhibitorsFragment;
import net.caldetra.mea.view.fragments.ForgotPasswordFragment;
import net.caldetra.mea.view.fragments.GalleryFragment;
import net.caldetra.mea.view.fragments.GamificationOverviewFragment;
import net.caldetra.mea.view.fragments.GenericCustomPageFragment;
import net.caldetra.mea.view.fragments.GoodsGroupsFragment;
import net.caldetra.mea.view.fragments.ImprintFragment;
import net.caldetra.mea.view.fragments.LoginFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.MeaFragment;
import net.caldetra.mea.view.fragments.MyNotesFragment;
import net.caldetra.mea.view.fragments.NewsDetailsFragment;
import net.caldetra.mea.view.fragments.NewsFragment;
import net.caldetra.mea.view.fragments.NotificationCenterFragment;
import net.caldetra.mea.view.fragments.PersonListFragment;
import net.caldetra.mea.view.fragments.PersonsDetailsFragment;
import net.caldetra.mea.view.fragments.PictureFragment;
import net.caldetra.mea.view.fragments.PoiFragment;
import net.caldetra.mea.view.fragments.PoiOverviewFragment;
import net.caldetra.mea.view.fragments.ProductsFragment;
import net.caldetra.mea.view.fragments.ProfileFragment;
import net.caldetra.mea.view.fragments.QuizOverviewFragment;
import net.caldetra.mea.view.fragments.RegistrationFragment;
import net.caldetra.mea.view.fragments.ScannerOverviewFragment;
import net.caldetra.mea.view.fragments.ScheduleContext;
import net.caldetra.mea.view.fragments.ScheduleFragment;
import net.caldetra.mea.view.fragments.SettingsFragment;
import net.caldetra.mea.view.fragments.SetupPasswordFragment;
import net.caldetra.mea.view.fragments.SplashscreenGlobalFragment;
import net.caldetra.mea.view.fragments.SponsorsFragment;
import net.caldetra.mea.view.fragments.SurveyFragment;
import net.caldetra.mea.view.fragments.TicketFragment;
import net.caldetra.mea.view.fragments.TwitterFragment;
import net.caldetra.mea.view.fragments.WOIFragment;
import net.caldetra.mea.view.fragments.WeatherOverviewFragment;
import net.caldetra.mea.view.fragments.WebViewFragment;
import net.caldetra.mea.view.fragments.convention.overview.ConventionOverviewFragment;
import net.caldetra.mea.view.fragments.matchmaking.overview.MatchMakingOverviewFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ModalListener so that modal dialogs can report to it directly. It then forwards each
 * ready or closed event to every listener in mModalListeners.
 */
public class ViewController implements ModalListener {
    private static final String TAG = ViewController.class.getSimpleName();

    /**
     * Four animation resources in the order setCustomAnimations expects them: enter, exit, pop
     * enter, pop exit. Moving forward slides the new page in from the right and the old one out to
     * the left, and popping the back stack plays the reverse.
     */
    public static final int ENTER_FRAGMENT_ANIMATION[] = new int[]{R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right};
    /**
     * Mirror image of ENTER_FRAGMENT_ANIMATION. changeFragment uses it when changePageUp is true,
     * so a forward replace looks like a step back.
     */
    public static final int LEAVE_FRAGMENT_ANIMATION[] = new int[]{R.anim.slide_in_from_left, R.anim.slide_out_to_right, R.anim.slide_in_from_right, R.anim.slide_out_to_left};

    /**
     * This field and the three below are static so that static helpers such as getCurrentFragment
     * and getFragmentManager can reach them without an instance. Each call to init or
     * setMenuVisibilityNotifier overwrites them for the whole process.
     */
    private static MenuVisibilityNotifier mMenuVisibilityNotifier;
    private static FragmentManager mFragmentManager;
    private static BasicActivity mActivity;
    private static DrawerLayout mDrawerLayout;

    /**
     * Set in init. It is used wherever the current activity is needed, for example to skip
     * navigation once that activity is destroyed or has saved its state.
     */
    private static Controller mController;

    private FragmentManager.OnBackStackChangedListener onModalNestedBackStackChangedListener;

    /**
     * Starts true. It is set to false while fragmentFactory is called through the overload with
     * isGlobal true, and after deepLinkNavigation strips a matching convention id. The imprint,
     * setup and profile branches of fragmentFactory read it to choose the global variant or the
     * convention variant. Most exits of deepLinkNavigation set it back to true.
     */
    private boolean mIsGlobal = true;
    /**
     * Set by onModalIsReady and cleared by onModalIsClosed.
     */
    private boolean modalIsActive = false;
    /**
     * The overlay view found in init. While it is null, the three loading-screen methods return
     * false and change nothing.
     */
    private static RelativeLayout loadingScreen;
    /**
     * Holds no nulls and no duplicates, which addModalListener and removeModalListener enforce.
     * Listeners are notified in the order they were added.
     */
    private List<ModalListener> mModalListeners = new ArrayList<>();
    private List<ConventionListener.ConventionState> mConventionStateListeners = new ArrayList<>();
    /**
     * Transactions held back for later. They come from performFragmentTransaction with
     * allwaysExecutePending set, when the activity cannot commit, and from addToTransactionStack.
     * executePendingTransactions commits them in insertion order.
     */
    private List<FragmentTransaction> transactionsStack = new ArrayList<>();


    /**
     * Created lazily by getInstance. It is volatile so that a thread reading it outside the lock
     * sees a fully built instance.
     */
    private static volatile ViewController sInstance;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private ViewController() {
    }

    /**
     * The method is synchronized on the class, and the inner block locks the same class again. The
     * first call creates the instance, and every later call returns that same object.
     */
    public static synchronized ViewController getInstance() {
        if (sInstance == null) {
            synchronized (ViewController.class) {
                if (sInstance == null) {
                    sInstance = new ViewController();
                }
            }
        }

        return sInstance;
    }

    /**
     * Returns null until init has run.
     */
    public static FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    /**
     * Must be called with an activity whose layout contains drawer_layout, nav_view, and mainView
     * with loading_screen inside it. Call it before any navigation method. Calling it again points
     * all static fields at the new activity and adds another drawer listener to the new layout.
     */
    public void init(FragmentManager fragmentManager, final BasicActivity activity) {
        mController = Controller.getInstance();

        mFragmentManager = fragmentManager;
        mActivity = activity;

        // Closes an open drawer on a fling that is mostly horizontal, moves more than 100 px and
        // has an x velocity above 120 px/s, in either direction. For example, dx = -150, dy = 30
        // and vx = -400 closes the drawer. dx = 80 is too short, and dx = 150 with dy = 200 is too
        // vertical.
        GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                // When either motion event is missing, it returns false and skips the base
                // handler.
                if(e1 != null && e2 != null) {

                    float yDiff = e2.getY() - e1.getY();
                    float xDiff = e2.getX() - e1.getX();
                    if (Math.abs(yDiff) < Math.abs(xDiff)) {
                        if (Math.abs(xDiff) > 100 && Math.abs(velocityX) > 120) {
                            if(isMenuOpen()){
                                closeMenu();
                            }
                        }
                    }
                    // SimpleOnGestureListener.onFling returns false, so a fling is never reported
                    // as consumed and the drawer still receives the touch.
                    return super.onFling(e1, e2, velocityX, velocityY);
                } else {
                    return false;
                }
            }
        };
        // The detector is only fed through the onTouch listener below. That listener is attached
        // to the drawer layout once the menu is seen opening.
        final GestureDetector gestureDetector = new GestureDetector(mActivity.getApplicationContext(), mOnGestureListener);
        final View.OnTouchListener onTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
        mDrawerLayout = mActivity.findViewById(R.id.drawer_layout);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            // Keeps the first non-zero slide offset this listener receives. It is never reset
            // afterwards, so every later offset is compared against that first value.
            float drawerPosition = 0;
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The first non-zero callback only records the offset. Later offsets that are
                // larger than it and lie between 0.1 and 1 count as opening. For example, offsets
                // 0.05 and then 0.2 store 0.05 and then report the menu as open, because 0.2 >
                // 0.05 and 0.2 > 0.1.
                if(drawerPosition == 0){
                    drawerPosition = slideOffset;
                }
                else{
                    if(drawerPosition < slideOffset && slideOffset < 1 && slideOffset > 0.1) {
                        // The menu notifier is only told, and the fling listener only attached,
                        // when a notifier has been registered through setMenuVisibilityNotifier.
                        if (mMenuVisibilityNotifier != null) {
                            mMenuVisibilityNotifier.menuIsOpen();
                            mDrawerLayout.setOnTouchListener(onTouch);
                        }
                    }
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (mMenuVisibilityNotifier != null) {
                    mMenuVisibilityNotifier.menuIsOpen();
                    mDrawerLayout.setOnTouchListener(onTouch);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (mMenuVisibilityNotifier != null) {
                    mMenuVisibilityNotifier.menuIsHidden();
                    // On close, clears any touch listener on the nav_view inside the drawer, but
                    // only when a notifier is registered.
                    mActivity.findViewById(R.id.nav_view).setOnTouchListener(null);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // Looked up inside mainView. If the layout has no loading_screen view, the field stays
        // null and showLoadingScreen and hideLoadingScreen return false.
        loadingScreen = mActivity.findViewById(R.id.mainView).findViewById(R.id.loading_screen);
    }

    /**
     * True once init has stored a fragment manager. The activity and drawer fields are set in that
     * same call.
     */
    public static boolean isInitialized() {

        return mFragmentManager != null ? true : false;
    }


    /**
     * Picks the first screen. With no current convention it shows ContainerFragment or
     * SplashscreenGlobalFragment, depending on InstanceController. Otherwise it shows
     * DashboardFragment. Both use the DashboardFragment simple name as tag and skip the back
     * stack. Nothing happens while the current activity is null or destroyed.
     */
    public void regularStart() {
        if (Controller.getInstance().getCurrentActivity() != null && !Controller.getInstance().getCurrentActivity().isDestroyed()) {
            FragmentTransaction toPerform = null;

            if (GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {
                toPerform = mFragmentManager.beginTransaction().
                        replace(R.id.mainView,
                                InstanceController.get().isContainerStart() ? new ContainerFragment() : new SplashscreenGlobalFragment(),
                                DashboardFragment.class.getSimpleName());
            } else {
                toPerform = mFragmentManager.beginTransaction().
                        replace(R.id.mainView,
                                new DashboardFragment(),
                                DashboardFragment.class.getSimpleName());
            }

            // Goes through the single-argument overload. If the activity has already saved its
            // state, the start screen is dropped, not queued.
            performFragmentTransaction(toPerform);

        }
    }

    /**
     * The field is static, so any instance replaces the notifier for the whole process. Passing
     * null turns off the drawer's open and hidden callbacks.
     */
    public void setMenuVisibilityNotifier(MenuVisibilityNotifier menuVisibilityNotifier) {
        this.mMenuVisibilityNotifier = menuVisibilityNotifier;
    }

    /**
     * Reports false before init, because the drawer reference is still null.
     */
    public boolean isMenuOpen() {
        if (mDrawerLayout != null) {
            return mDrawerLayout.isDrawerOpen(Gravity.START);
        }

        return false;
    }

    public void showMenu() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    public void closeMenu() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Starts false, so the menu button does nothing until setMenuClickEnabled or setPagingEnabled
     * passes true.
     */
    private static boolean mMenuEnabled = false;

    public void setMenuClickEnabled(boolean b) {
        mMenuEnabled = b;
    }

    /**
     * With a view and the menu enabled, it hides the keyboard and opens the drawer. A null view or
     * a disabled menu runs checkForCorruptClient instead. That may show a dialog offering logout
     * when the current convention is not marked as synced.
     */
    public void menuButtonClick(View targetView) {
        if (targetView != null && mMenuEnabled) {
            Utils.hideKeyboard(targetView, mController.getCurrentActivity());
            mDrawerLayout.openDrawer(Gravity.START);
        } else {
            checkForCorruptClient();
        }
    }

    /**
     * Locking the drawer closed also turns off the menu button through mMenuEnabled.
     * setSlideOutMenuEnabled below changes only the lock mode and leaves the button flag as it is.
     */
    public void setPagingEnabled(boolean value) {
        if (value) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        mMenuEnabled = value;
    }

    public void setSlideOutMenuEnabled(boolean value) {
        if (value) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * @param argument          URL to open; "http://" is prepended when it has no scheme
     * @param isExternalBrowser open the URL with an external app instead of a web view
     * @param isPrivate         append a session parameter to the URL
     * @param diffAnimation     animate the web view fragment
     */

    public void changeFragment(String argument, boolean isExternalBrowser, boolean isPrivate, boolean diffAnimation) {

        // Name for the navigation breadcrumb: the current fragment's simple name, or the current
        // modal's name when no fragment sits in mainView, or "unknown" when there is neither.
        String tmpStringFragment = "unknown";

        if (currentModal != null) {
            tmpStringFragment = currentModal.getClass().getSimpleName();
        }

        Sentry.addNavigationBreadcrumb("Navigation", getCurrentFragment() != null ? getCurrentFragment().getClass().getSimpleName() : tmpStringFragment, argument);

        BasicActivity baseActivity = mController.getCurrentActivity();
        // If the activity is missing, destroyed or has saved its state, the link is dropped
        // without any feedback.
        if (baseActivity != null && !baseActivity.isDestroyed() && !baseActivity.isActivityStateIsSaved()) {


            Utils.hideKeyboard(baseActivity.getCurrentFocus(), baseActivity);

            String url = argument;

            if (url.split("://").length == 1) {
                url = "http://" + url;
            }

            String[] items = url.split("://");
            String tmpUrl = items[0] + "://" + items[1].split("/")[0];

            if (isPrivate) {

                // By default the session value is the device UUID from global preferences.
                String uuid = GlobalPreferences.getInstance().getUUID();

                // whitelisted hosts get the user's session instead of the device id
                if (UserManager.INSTANCE.isLoggedIn() && DatabaseController.getDaoSession().getWhiteListEntryDao().queryBuilder().where(WhiteListEntryDao.Properties.Url.eq(tmpUrl)).buildCount().count() > 0) {
                    uuid = UserPreferences.INSTANCE.getSessionIdentifier();
                }



                StringBuilder stringBuilder = new StringBuilder(url);
                if (url.contains("?")) {
                    stringBuilder.append("&session=");
                } else {
                    stringBuilder.append("?session=");
                }

                url = stringBuilder.append(uuid).toString();
            }

            // External requests and URLs ending in ".pdf" go to an ACTION_VIEW intent, and
            // everything else opens in a WebViewFragment. The check is case-sensitive and looks at
            // the whole string, so "x.pdf?y=1" still opens in the web view.
            if (!isExternalBrowser && !url.endsWith(".pdf")) {
                // We are not a PDF

                if (!url.endsWith(".pdf")) {

                    // Calls the four-argument changeFragment directly with a back-stack entry and
                    // changePageUp false. It therefore skips the 300 ms drawer-close delay of the
                    // three-argument overload.
                    WebViewFragment mFragment = new WebViewFragment(url, true);
                    Bundle args = new Bundle();
                    args.putBoolean("fromDashboard", true);
                    mFragment.setArguments(args);
                    changeFragment(mFragment, true, diffAnimation, false);
                }
            } else {
                // The system picks an app for the URL. startActivity throws
                // ActivityNotFoundException when no app can handle it.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    baseActivity.startActivity(i);
                } catch (Exception e) {

                    // A registered LinkNotifier handles the failure on its own. Without one, the
                    // user sees a short toast with the localized error title, and a warning event
                    // is sent to Sentry.
                    if (linkNotifier != null) {
                        linkNotifier.invalidLink(url, e);
                    } else {
                        Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get(LKey.ALERT_TITLE_ERROR), Toast.LENGTH_SHORT).show();

                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(e + "\n");
                        for (int i2 = 0; i2 < e.getStackTrace().length; i2++) {
                            stringBuilder.append(e.getStackTrace()[i2] + "\n");
                        }

                        Sentry.captureEvent(new Sentry.SentryEventBuilder().setMessage("Invalid link: " + url + " | origin unknown").setLevel(Sentry.SentryEventLevel.WARNING));
                    }
                }
            }
        }
    }

    /**
     * If the drawer is open, it closes it first and waits 300 ms before swapping, so the close
     * animation can finish. changePageUp is always false here. The no-argument Handler binds to
     * the calling thread's Looper, so this must run on a thread that has one.
     */
    public void changeFragment(final Fragment mFragment, final boolean pAddToBackstack, final boolean diffAnimation) {
        if (mActivity != null && !mActivity.isDestroyed()) {
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
                // Wait for the drawer to close before changing the fragment.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                changeFragment(mFragment, pAddToBackstack, diffAnimation, false);
                            }
                        }, 300);
            } else {
                changeFragment(mFragment, pAddToBackstack, diffAnimation, false);
            }
        }
    }

    /**
     * The main replace path. The breadcrumb names the current fragment if there is one, else the
     * modal, else "unknown". A missing, destroyed or state-saved activity, or a null fragment,
     * only records a Sentry error event and changes nothing.
     */
    public void changeFragment(Fragment pFragment, boolean pAddToBackstack, boolean pNeedAnimation, boolean changePageUp) {

        String tmpStringFragment = "unknown";

        if (currentModal != null) {
            tmpStringFragment = currentModal.getClass().getSimpleName();
        }

        if (getCurrentFragment() != null) {
            tmpStringFragment = getCurrentFragment().getClass().getSimpleName();
        }


        BasicActivity baseActivity = mController.getCurrentActivity();
        if (baseActivity != null && !baseActivity.isDestroyed() && !baseActivity.isActivityStateIsSaved() && pFragment != null) {
            Sentry.addNavigationBreadcrumb("Navigation", tmpStringFragment, pFragment.getClass().getSimpleName());

            FragmentTransaction mTransaction;
            int[] transactionsAnimation = ENTER_FRAGMENT_ANIMATION;

            // Closes the drawer at once, without the delay used by the three-argument overload.
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            }

            if (baseActivity != null) {
                Utils.hideKeyboard(baseActivity.getCurrentFocus(), baseActivity);
            }

            // Opening the login screen logs out any active user first, so the login page never
            // appears over a live session.
            if (pFragment instanceof LoginFragment) {
                if (UserManager.INSTANCE.isLoggedIn()) {
                    UserManager.INSTANCE.logout();
                }
            }

            // SettingsFragment is not placed in mainView. It is shown as a dialog with tag
            // "SettingsFragment" over the current page. A dashboard underneath gets onPause called
            // directly, because the dialog does not pause it.
            if (pFragment instanceof SettingsFragment) {
                closeMenu();
                if (getCurrentFragment() instanceof DashboardFragment) {
                    getCurrentFragment().onPause();
                }
                ((DialogFragment) pFragment).show(mFragmentManager, "SettingsFragment");
            } else {
                // A forward replace with changePageUp set uses the reversed animation set.
                if (changePageUp) {
                    transactionsAnimation = LEAVE_FRAGMENT_ANIMATION;
                }

                // Before the page changes, closes both kinds of in-app notification views if the
                // XOR type is showing.
                if (NotificationController.isShowing(NotificationConst.NotificationViewType.XOR)) {
                    NotificationController.forceClose(NotificationConst.NotificationViewType.Both);
                }

                // Four cases: with or without a back stack, each with or without animation. Every
                // case replaces mainView without a tag. A back-stack entry is named by the
                // fragment's fully qualified class name.
                if (!pAddToBackstack) {
                    if (pNeedAnimation) {
                        if (mActivity != null && !mActivity.isDestroyed()) {
                            mTransaction = mFragmentManager.beginTransaction().setCustomAnimations(transactionsAnimation[0], transactionsAnimation[1], transactionsAnimation[2],
                                    transactionsAnimation[3]).replace(R.id.mainView, pFragment);
                            performFragmentTransaction(mTransaction);
                        }

                    } else {
                        if (mActivity != null && !mActivity.isDestroyed()) {
                            mTransaction = mFragmentManager.beginTransaction().replace(R.id.mainView, pFragment);
                            performFragmentTransaction(mTransaction);
                        }
                    }

                } else {
                    if (pNeedAnimation) {
                        if (mActivity != null && !mActivity.isDestroyed()) {
                            mTransaction = mFragmentManager.beginTransaction().setCustomAnimations(transactionsAnimation[0], transactionsAnimation[1], transactionsAnimation[2],
                                    transactionsAnimation[3]).replace(R.id.mainView, pFragment).addToBackStack(pFragment.getClass().getName());
                            performFragmentTransaction(mTransaction);
                        }
                    } else {
                        if (mActivity != null && !mActivity.isDestroyed()) {
                            mTransaction = mFragmentManager.beginTransaction().replace(R.id.mainView, pFragment).addToBackStack(pFragment.getClass().getName());
                            performFragmentTransaction(mTransaction);
                        }
                    }
                }
            }
        } else {
            Sentry.addBreadcrumb("Navigation", "try to change fragment from " + tmpStringFragment + " to target null");
            Sentry.captureEvent(new Sentry.SentryEventBuilder().setLevel(Sentry.SentryEventLevel.ERROR).setMessage("invalid changeFragment call"));
        }
    }


    /**
     * Commits only while the current activity exists, is not destroyed, has not saved its state
     * and is not finishing. Off the main thread, the commit is posted to the UI thread. Otherwise
     * the transaction is queued when allwaysExecutePending is set, and dropped when it is not. The
     * current activity is cast to MainActivity.
     */
    @AnyThread
    public void performFragmentTransaction(FragmentTransaction transaction, boolean allwaysExecutePending) {
        MainActivity mainActivity = (MainActivity) Controller.getInstance().getCurrentActivity();
        if (transaction != null && mainActivity != null && !mainActivity.isDestroyed() && !mainActivity.isActivityStateIsSaved() && !mainActivity.isFinishing()) {
            if (Utils.isUiThread()) {
                transaction.commit();
            } else {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        transaction.commit();
                    }
                });
            }
        } else {
            // queue the transaction until the activity can commit it
            if (allwaysExecutePending) {
                if (transactionsStack != null) {
                    transactionsStack.add(transaction);
                }
            }
        }
    }

    /**
     * Single-argument form that never queues: a transaction that cannot be committed is lost.
     */
    @MainThread
    public void performFragmentTransaction(FragmentTransaction fragmentTransaction) {
        performFragmentTransaction(fragmentTransaction, false);
    }

    /**
     * FragmentManager.popBackStack is asynchronous, so the previous page returns on the next
     * frame, not before this method returns.
     */
    public void popBackStack() {
        if (mFragmentManager != null) {
            mFragmentManager.popBackStack();
        }
    }

    /**
     * Shows the fragment as a dialog tagged with its fully qualified class name. It does nothing
     * when a fragment with that tag already exists, so the same modal never opens twice. The
     * fragment must be a MeaFragment and a DialogFragment, because both casts below are unchecked.
     */
    public void addFragment(Fragment pFragment, boolean pAddToBackstack, boolean pNeedAnimation, boolean changePageUp) {
        MainActivity mainActivity = (MainActivity) mController.getCurrentActivity();
        if (mainActivity != null && !mainActivity.isDestroyed()) {
            String tmpStringFragment = "unknown";

            if (currentModal != null) {
                tmpStringFragment = currentModal.getClass().getSimpleName();
            }

            Sentry.addNavigationBreadcrumb("Navigation", getCurrentFragment() != null ? getCurrentFragment().getClass().getSimpleName() : tmpStringFragment, pFragment.getClass().getSimpleName());
            Sentry.addBreadcrumb("Navigation", pFragment.getClass().getSimpleName() + " as modal");

            Utils.hideKeyboard(mainActivity.getCurrentFocus(), mainActivity);

            // Like changeFragment, a login modal logs out any active user before it is shown.
            if (pFragment instanceof LoginFragment) {
                if (UserManager.INSTANCE.isLoggedIn()) {
                    UserManager.INSTANCE.logout();
                }
            }

            if (mFragmentManager.findFragmentByTag(pFragment.getClass().getName()) == null) {
                // currentModal is set before show() is called. Breadcrumbs and getCurrentModal
                // therefore see the new modal at once.
                setCurrentModal((MeaFragment) pFragment);

                if (pFragment instanceof SettingsFragment) {
                    ((SettingsFragment) pFragment).setModalListener(new ModalListener() {
                        @Override
                        public void onModalIsReady() {
                            ViewController.getInstance().onModalIsReady();
                        }

                        @Override
                        public void onModalIsClosed() {
                            ViewController.getInstance().onModalIsClosed();
                        }

                    });
                }

                Log.d(TAG, "add Modal " + pFragment.getClass().getName());
                try {
                    // While the activity state is saved, the dialog is not shown and
                    // onModalIsReady is not called.
                    if (!Controller.getInstance().getCurrentActivity().isActivityStateIsSaved()) {
                        ((DialogFragment) pFragment).show(mFragmentManager, pFragment.getClass().getName());
                        // show() commits asynchronously, so listeners are told the modal is ready
                        // before its view exists. If show throws IllegalStateException, the catch
                        // treats the modal as closed: it clears currentModal and notifies the
                        // listeners.
                        onModalIsReady();
                    }
                } catch (IllegalStateException e){e.printStackTrace(); onModalIsClosed();}
            }
        }
    }

    /**
     * Walks the entries by index and pops each one inclusive by id. popBackStack is asynchronous,
     * so the count and indices stay fixed during the loop. For ids 3, 4 and 5 it queues pops to 3,
     * 4 and 5, and the pop to 3 alone already empties the stack. mActivity must be non-null.
     */
    public void clearBackStack() {
            Log.w(TAG, "##### clearBackStack #####");
            if(!mActivity.isDestroyed() && !mActivity.isActivityStateIsSaved()) {
                for (int i = 0; i < mFragmentManager.getBackStackEntryCount(); ++i) {
                    FragmentManager.BackStackEntry entry = mFragmentManager.getBackStackEntryAt(i);
                    Log.w(TAG, "id " + entry.getId() + " name " + entry.getName());
                    mFragmentManager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
    }

    public void changeToCustomPageFragment(GenericCustomPageFragment fragment) {
        BasicActivity baseActivity = mController.getCurrentActivity();
        if (baseActivity != null && !baseActivity.isDestroyed()) {
            String tmpStringFragment = "unknown";

            if (currentModal != null) {
                tmpStringFragment = currentModal.getClass().getSimpleName();
            }

            Sentry.addNavigationBreadcrumb("Navigation", getCurrentFragment() != null ? getCurrentFragment().getClass().getSimpleName() : tmpStringFragment, fragment.getClass().getSimpleName());


            Utils.hideKeyboard(baseActivity.getCurrentFocus(), baseActivity);
            // A custom page replaces mainView without a back-stack entry or animation. The drawer
            // is closed only after the commit has been requested.
            FragmentTransaction mTransaction = mFragmentManager.beginTransaction().replace(R.id.mainView, fragment);
            performFragmentTransaction(mTransaction);

            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            }
        }
    }

    /**
     * Passing true sets mIsGlobal to false for the nested call, which selects the convention
     * variants of imprint, setup and profile. After the call mIsGlobal is true, even if it was
     * false before.
     */
    public MeaFragment fragmentFactory(String category, String feature, String menuName, Object arg, boolean isGlobal) {
        if (isGlobal) {
            mIsGlobal = false;
        }
        MeaFragment mFragment = fragmentFactory(category, feature, menuName, arg);
        mIsGlobal = true;

        return mFragment;
    }

    /**
     * Switches on category, and for "feature" also on feature. It returns null for an unknown key
     * or when a parse failure hits a break. category must be non-null, because switching on a null
     * String throws NullPointerException. Many branches name the fragment with menuName so it can
     * use that as its title.
     */
    public MeaFragment fragmentFactory(String category, String feature, String menuName, Object arg) {
        switch (category) {
            case "convention-list":
                // arg must be a String or null. Anything else throws ClassCastException.
                ConventionOverviewFragment conventionOverviewFragment = new ConventionOverviewFragment((String) arg);
                conventionOverviewFragment.setName(menuName);
                return conventionOverviewFragment;

            case "wall_of_idea":
                // Accepts a numeric String or a Long. Any failure gives -1. For example, "42"
                // gives 42, "x" gives -1, and null fails while unboxing and also gives -1.
                long id = -1;

                try {
                    if (arg instanceof String) {
                        id = Long.parseLong((String) arg);
                    } else {
                        id = (Long) arg;
                    }
                } catch (Exception e) {
                    id = -1;
                }

                Bundle arguments = new Bundle();

                arguments.putLong("woi_id", id);
                arguments.putInt("woi_nav", Const.WOI_NAV_FROM_MENU);

                WOIFragment woiFragment = new WOIFragment();
                woiFragment.setArguments(arguments);

                return woiFragment;

            case "person_list":
                // Only the feature "persons-detail" opens a single person, identified by a String
                // arg. Every other feature opens a list.
                if (feature.equals("persons-detail")) {
                    PersonsDetailsFragment personsDetailsFragment = new PersonsDetailsFragment((String) arg);
                    personsDetailsFragment.setName(menuName);
                    return personsDetailsFragment;
                } else {

                    // Defaults: group -1, filter on, matchmaking on. A Long arg sets only the
                    // group. A JSON string sets all three: {"id":7,"filter":"yes"} gives group 7,
                    // filter true and matchmaking false, because a missing key reads as "" in
                    // optString. If parsing fails, the defaults for the remaining values are kept.
                    Long groupId = new Long(-1);
                    boolean filter = true;
                    boolean matchmaking = true;

                    try {

                        if (!(arg instanceof String)) {
                            groupId = ((Long) arg).longValue();
                        } else {
                            JSONObject jsonObject = new JSONObject(String.valueOf(arg));
                            groupId = jsonObject.optLong("id");
                            filter = jsonObject.optString("filter").equals("yes");

                            try {
                                matchmaking = jsonObject.optString("matchmaking").equals("yes");
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }

                    PersonListFragment personListFragment = new PersonListFragment(groupId, filter, matchmaking);
                    personListFragment.setName(menuName);
                    return personListFragment;
                }

            case "matchmaking-list": {
                // The string form of arg is both the lookup key for the group ids and the tracked
                // screen name "matchmaking/<arg>".
                String matchmaking = String.valueOf(arg);
                String[] groupIds = MatchmakingQueries.INSTANCE.getGroupIdsForMatchmakingList(matchmaking);
                PiwikTracker.getInstance().trackScreenView("matchmaking/" + matchmaking, matchmaking, mActivity.getApplicationContext());
                MatchMakingOverviewFragment overviewFragment = MatchMakingOverviewFragment.newInstance(groupIds);
                overviewFragment.setName(menuName);
                return overviewFragment;
            }

            case "matchmaking-groups-list": {
                // arg must be a String array of group ids. No menu name is set.
                return MatchMakingOverviewFragment.newInstance((String[]) arg);
            }

            case "voting":
                // A numeric String or a Long gives the survey id. Anything unparseable, including
                // null, leaves it at -1.
                long votingID = -1;
                try {
                    if (arg instanceof String) {
                        votingID = Long.valueOf((String) arg);
                    } else {
                        votingID = Long.valueOf((Long) arg);
                    }
                } catch (Exception e) {
                }
                return new SurveyFragment(votingID);
            case "page":
                // A non-String arg fails the cast and leaves "". A null arg becomes the text
                // "null", because String.valueOf(Object) is chosen.
                String customPageID = "";

                try {
                    customPageID = String.valueOf((String) arg);
                } catch (Exception e) {
                }

                return new GenericCustomPageFragment(customPageID);
            case "poi":
            case "points-of-interest":
                PoiOverviewFragment poiOverviewFragment;
                // With no arg the overview opens with its default layer. Otherwise the String
                // selects the layer key.
                if (arg != null) {
                    poiOverviewFragment = new PoiOverviewFragment((String) arg);
                } else {
                    poiOverviewFragment = new PoiOverviewFragment();
                }
                poiOverviewFragment.setName(menuName);
                return poiOverviewFragment;
            case "sponsors":
                SponsorsFragment sponsorsFragment;
                if (arg != null) {
                    sponsorsFragment = new SponsorsFragment((String) arg);
                } else {
                    sponsorsFragment = new SponsorsFragment();
                }
                sponsorsFragment.setName(menuName);
                return sponsorsFragment;

            case "settings":
                return new SettingsFragment();
            // Without arg, the schedule gets a default ScheduleContext. With JSON arg, the
            // defaults are filter yes, planner no, appointment yes, booking no and subsessions
            // yes, and export comes from preferences. An exception before the context is rebuilt
            // keeps the default context.
            case "agenda":
                ScheduleContext ctx;

                ctx = new ScheduleContext();

                ScheduleFragment scheduleFragment = new ScheduleFragment();

                if (arg != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(String.valueOf(arg));
                        boolean exportEnabled = GlobalPreferences.getInstance().isAgendaExportEnabled();
                        boolean filter = jsonObject.optString("filter", "yes").equals("yes");
                        boolean planner = jsonObject.optString("planner", "no").equals("yes");
                        boolean appoiments = jsonObject.optString("appointment", "yes").equals("yes");
                        boolean booking = jsonObject.optString("booking", "no").equals("yes");
                        boolean subsessions = jsonObject.optString("subsessions", "yes").equals("yes");

                        List<Long> filteredDays = null;

                        // "days" and "categories" become lists of ids, or stay null when absent.
                        // An entry that is not a number is skipped alone. For example,
                        // {"days":[3,"x"]} gives [3].
                        JSONArray daysListJsonArray = jsonObject.optJSONArray("days");
                        if (daysListJsonArray != null) {
                            filteredDays = new ArrayList<>();
                            for (int i = 0; i < daysListJsonArray.length(); i++) {
                                try {
                                    filteredDays.add(daysListJsonArray.getLong(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        List<Long> filteredCategories = null;
                        JSONArray categoriesJSONArray = jsonObject.optJSONArray("categories");

                        if (categoriesJSONArray != null) {
                            filteredCategories = new ArrayList<>();
                            for (int i = 0; i < categoriesJSONArray.length(); i++) {
                                try {
                                    filteredCategories.add(categoriesJSONArray.getLong(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        ctx = new ScheduleContext(appoiments, exportEnabled, filter, planner, booking, subsessions, filteredDays, filteredCategories, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                scheduleFragment.setScheduleContext(ctx);
                scheduleFragment.setName(menuName);
                return scheduleFragment;

            case "quiz":

                QuizOverviewFragment quizFragment;
                if (arg != null) {
                    quizFragment = new QuizOverviewFragment((String) arg);
                } else {
                    quizFragment = new QuizOverviewFragment();
                }
                quizFragment.setName(menuName);

                return quizFragment;
            case "gallery":
                GalleryFragment mGalleryFragment;
                if (arg != null) {
                    mGalleryFragment = new GalleryFragment((String) arg);
                } else {
                    mGalleryFragment = new GalleryFragment();
                }

                mGalleryFragment.setName(menuName);

                return mGalleryFragment;

            case "feature":
                ScannerOverviewFragment scannerOverviewFragment;
                switch (feature) {
                    case "start":
                        return new DashboardFragment();
                    case "page":
                        return new GenericCustomPageFragment();
                    case "page-detail":
                        return new GenericCustomPageFragment();

                    // A String id opens the exhibitor detail. A null or non-numeric id reaches the
                    // break, then the outer break, and the method returns null.
                    case "exhibitors-detail":
                        try {
                            long exhibDetailId = Long.valueOf((String) arg);
                            return new ExhibitorDetailsFragment(exhibDetailId);
                        } catch (Exception e) {
                            break;
                        }

                    case "good-groups":
                        GoodsGroupsFragment goodsGroupsFragment = new GoodsGroupsFragment();
                        goodsGroupsFragment.setName(menuName);

                        return goodsGroupsFragment;

                    // Filtered by a group id, but titled with the menu name stored under
                    // "exhibitors", not the menuName passed in. A bad id returns null.
                    case "exhibitors-filtered":
                        try {
                            long filter = Long.valueOf((String) arg);
                            ExhibitorsFragment exhibitorsFragment = new ExhibitorsFragment(filter, false, -1);
                            exhibitorsFragment.setName(MenuQueries.getInstance().getMenuItemNameByKey("exhibitors"));
                            return exhibitorsFragment;
                        } catch (Exception e) {
                            break;
                        }

                    case "exhibitors":
                        // Filter 0 lists all exhibitors.
                        ExhibitorsFragment exhibitorsFragment = new ExhibitorsFragment(0, false, -1);
                        exhibitorsFragment.setName(menuName);

                        return exhibitorsFragment;

                    case "products":
                        ProductsFragment productsFragment = new ProductsFragment();
                        productsFragment.setName(menuName);

                        return productsFragment;
                    case "agenda":
                        ScheduleFragment scheduleFragment1 = new ScheduleFragment();
                        scheduleFragment1.setName(menuName);

                        return scheduleFragment1;
                    case "agenda-detail":
                        return new ScheduleFragment();
                    case "event-detail":
                        // arg is a block id. The block is looked up within the current convention.
                        // A match opens that block's event, and a missing or failed lookup gives
                        // an empty EventDetailsFragment. unique() throws when more than one row
                        // matches, and that is caught as not found.
                        if (arg != null) {
                            String blockId = String.valueOf(arg);

                            if (blockId != null && !blockId.isEmpty()) {
                                Block block = null;
                                try {

                                    block = DatabaseController.getDaoSession().getBlockDao().queryBuilder().where(BlockDao.Properties.Id.eq(blockId), BlockDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString())).unique();
                                } catch (Exception e) {
                                    Log.b(TAG, "DEEPLINK Eventdetail - could not find block in db");
                                }
                                if (block != null) {
                                    return new EventDetailsFragment(block.getEvent_id(), block.getId());
                                }
                            }
                        }

                        return new EventDetailsFragment();
                    case "imprint-detail":
                    // In global mode it resets localization and leaves the current convention,
                    // then opens the global imprint. Otherwise it opens the convention imprint and
                    // sets mIsGlobal back to true. A non-null arg becomes the "tab" argument.
                    case "speakers-detail":
                        if (mIsGlobal) {
                            L.resetLocalization();
                            GlobalPreferences.getInstance().setCurrentConvention("");
                            ImprintFragment imprintFragment = new ImprintFragment();

                            if (arg != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("tab", arg.toString());
                                imprintFragment.setArguments(bundle);
                            }

                            return imprintFragment;
                        } else {
                            mIsGlobal = true;
                            ImprintFragment imprintFragment = new ImprintFragment(true);

                            if (arg != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("tab", arg.toString());
                                imprintFragment.setArguments(bundle);
                            }

                            return imprintFragment;
                        }

                    case "imprint":
                        // Same split as the detail case, but it sets no tab and does not reset
                        // mIsGlobal in the convention branch.
                        if (mIsGlobal) {
                            L.resetLocalization();
                            GlobalPreferences.getInstance().setCurrentConvention("");
                            ImprintFragment imprintFragment = new ImprintFragment();
                            imprintFragment.setName(menuName);
                            return imprintFragment;
                        } else {
                            ImprintFragment imprintFragment = new ImprintFragment(true);
                            imprintFragment.setName(menuName);
                            return imprintFragment;
                        }

                    case "members":
                        // Group id -1 lists persons with no group restriction.
                        PersonListFragment members = new PersonListFragment(-1);
                        members.setName(menuName);

                        return members;
                    case "notes":
                        MyNotesFragment myNotesFragment = new MyNotesFragment();
                        myNotesFragment.setName(menuName);

                        return myNotesFragment;
                    case "chat":
                        ChatOverviewFragment chatOverviewFragment = new ChatOverviewFragment();
                        chatOverviewFragment.setName(menuName);

                        return chatOverviewFragment;
                    case "chat-detail":
                        return new ChatDetailFragment();

                    case "news":
                        NewsFragment newsFragment = new NewsFragment();
                        newsFragment.setName(menuName);

                        return newsFragment;
                    case "news-detail":
                        return new NewsDetailsFragment();

                    case "weather":
                        WeatherOverviewFragment weatherOverviewFragment = new WeatherOverviewFragment();
                        weatherOverviewFragment.setName(menuName);

                        return weatherOverviewFragment;
                    case "quiz":
                        QuizOverviewFragment quizOverviewFragment = new QuizOverviewFragment();
                        quizOverviewFragment.setName(menuName);

                        return quizOverviewFragment;
                    case "evaluation-detail":
                        SurveyFragment surveyFragment1 = new SurveyFragment();
                        surveyFragment1.setName(menuName);

                        return surveyFragment1;
                    case "approval":
                        return new ApprovalFragment();

                    case "event-voting":
                        return new SurveyFragment();

                    case "poi":
                    case "points-of-interest":
                        PoiOverviewFragment poiOverviewFragment2;
                        String poiLayerEntryKey = (String) arg;

                        if (Utils.hasContent(poiLayerEntryKey)) {
                            poiOverviewFragment2 = new PoiOverviewFragment(poiLayerEntryKey);
                        } else {
                            poiOverviewFragment2 = new PoiOverviewFragment();
                        }

                        poiOverviewFragment2.setName(menuName);

                        return poiOverviewFragment2;

                    case "points-of-interest-detail":
                        return new PoiFragment();

                    case "twitter":
                        TwitterFragment twitterFragment = new TwitterFragment();
                        twitterFragment.setName(menuName);
                        return twitterFragment;

                    case "gallery":
                        GalleryFragment galleryFragment;
                        if (arg != null) {
                            galleryFragment = new GalleryFragment((String) arg);
                        } else {
                            galleryFragment = new GalleryFragment();
                        }

                        galleryFragment.setName(menuName);

                        return galleryFragment;

                    case "gallery-detail":
                        return new PictureFragment();

                    case "sponsors":
                        SponsorsFragment sponsorsFragment2 = new SponsorsFragment();
                        sponsorsFragment2.setName(menuName);

                        return sponsorsFragment2;

                    case "sponsors-detail":
                        SponsorsFragment sponsorsDetailFragment = new SponsorsFragment();
                        sponsorsDetailFragment.setName(menuName);

                        return sponsorsDetailFragment;

                    case "documents-detail":
                        return new DocumentsFragment();

                    case "documents":
                        DocumentsFragment documentsFragment = new DocumentsFragment();
                        documentsFragment.setName(menuName);

                        return documentsFragment;
                    case "createEvent":
                        // Both custom-event screens start empty. Edit uses placeholder id -1 and
                        // no day.
                        return new CustomScheduleFragment(null);
                    case "editEvent":
                        return new CustomScheduleFragment(-1l, null);

                    case "login":

                        // Creating the login screen already has side effects: it clears the menu
                        // notifiers and resets the menu, resets localization, logs out, clears the
                        // convention history and the current convention, turns off stay-logged-in
                        // and recolors the app. These happen even if the fragment is never shown.
                        MainMenuFragment.clearMenuNotifiers();

                        if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                            MainMenuFragment.getInstance().resetMenu();
                            MainMenuFragment.reset();
                        }

                        L.resetLocalization();
                        UserManager.INSTANCE.logout();
                        GlobalPreferences.getInstance().clearConventionHistory();
                        GlobalPreferences.getInstance().setCurrentConvention("");
                        UserPreferences.INSTANCE.setStayLogged(false);
                        MeaColor.getInstance().updateMainColors();

                        return new LoginFragment();
                    case "register":
                        // Registration and password reset both leave the current convention and
                        // reset localization first.
                        L.resetLocalization();
                        GlobalPreferences.getInstance().setCurrentConvention("");

                        return new RegistrationFragment();
                    case "forgot-password":
                        L.resetLocalization();
                        GlobalPreferences.getInstance().setCurrentConvention("");

                        return new ForgotPasswordFragment();

                    case "setup":
                        // In global mode arg is split on ";": "a;b" becomes the token array
                        // ["a","b"]. A null arg throws NullPointerException. In convention mode
                        // the profile is shown instead.
                        if (mIsGlobal) {
                            String[] token = arg.toString().split(";");
                            Bundle bundle = new Bundle();
                            bundle.putStringArray("tokenSetup", token);

                            SetupPasswordFragment setupPasswordFragment = new SetupPasswordFragment();
                            setupPasswordFragment.setArguments(bundle);

                            return setupPasswordFragment;
                        } else {

                            return new ProfileFragment();

                        }

                    case "notification-center":
                        return new NotificationCenterFragment();
                    case "change_convention":
                    case "change-convention":
                        // Resets the person-list sync timestamp to "0" for the convention being
                        // left, then clears the convention. The second reset runs only if the
                        // convention id still reads non-null after clearing.
                        MainMenuFragment.clearMenuNotifiers();
                        if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                            GlobalPreferences.getInstance().setNeedProfileDBSync(true);
                            MainMenuFragment.getInstance().resetMenu();
                            MainMenuFragment.reset();
                        }

                        L.resetLocalization();
                        new PersonQueries().insertOrUpdateTimestampOfPersonListSync(GlobalPreferences.getInstance().getCurrentConventionLong(), "0");

                        GlobalPreferences.getInstance().setCurrentConvention("");

                        if(GlobalPreferences.getInstance().getCurrentConventionLong() != null){
                            new PersonQueries().insertOrUpdateTimestampOfPersonListSync(GlobalPreferences.getInstance().getCurrentConventionLong(), "0");
                        }

                        MeaColor.getInstance().updateMainColors();

                        // Shows the convention list when the convention string reads empty after
                        // clearing, and the dashboard otherwise.
                        if (GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {
                            return new ConventionOverviewFragment();
                        } else {
                            return new DashboardFragment();
                        }

                    case "profile":
                    case "profile-detail":
                        // In global mode with a convention active, it leaves the convention,
                        // resets localization, colors and menu, and navigates to
                        // SplashscreenGlobalFragment at once. The caller still receives a
                        // ProfileFragment to show afterwards.
                        if (mIsGlobal) {
                            if (!GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {

                                GlobalPreferences.getInstance().setCurrentConvention("");
                                L.resetLocalization();
                                MeaColor.getInstance().updateMainColors();

                                if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                                    MainMenuFragment.getInstance().resetMenu();
                                }

                                MainMenuFragment.reset();

                                SplashscreenGlobalFragment splashscreenGlobalFragment = new SplashscreenGlobalFragment();
                                changeFragment(splashscreenGlobalFragment, false, false);
                            }
                            return new ProfileFragment();
                        } else {
                            return new ProfileFragment();
                        }

                    case "lead":
                    case "scanner":
                    case "fav-scanner":
                        scannerOverviewFragment = new ScannerOverviewFragment();
                        scannerOverviewFragment.setName(menuName);
                        return scannerOverviewFragment;

                    case "password":
                        SetupPasswordFragment setupPasswordFragment = new SetupPasswordFragment();

                        Bundle b = new Bundle();
                        // arg is passed as "setupResetPw" and must be a String or null.
                        b.putString("setupResetPw", (String) arg);
                        setupPasswordFragment.setArguments(b);
                        setupPasswordFragment.setName(menuName);
                        return setupPasswordFragment;

                    case "webview":
                        return new WebViewFragment();
                    case "leaderboard":
                        return new GamificationOverviewFragment();

                }
                // An unknown feature falls through to this break, and the method returns null.
                break;
        }

        return null;
    }

    /**
     * A no-content alert with a single OK button that only closes it. mActivity must be a
     * MainActivity.
     */
    public void noContent() {
        if (mActivity != null && !mActivity.isDestroyed()) {
            Utils.alert(L.get(LKey.ALERT_TITLE_ADVICE),
                    L.get(LKey.ALERT_MSG_NO_CONTENT),
                    L.get(LKey.GENERAL_BTN_OK),
                    (dialog, which) -> {}, ((MainActivity) mActivity));
        }
    }

    /**
     * Suffixes added to a deep-link key to form a factory feature key. For example, "event" plus
     * DETAIL_KEY gives "event-detail".
     */
    private final static String VOTING_KEY = "-voting";
    private final static String DETAIL_KEY = "-detail";

    /**
     * Accepts three forms: a link in the app's own scheme, an http(s) URL, or a bare path
     * "<conventionId>/<key>/..." or "<key>/...". A path with a convention id either switches
     * convention or calls itself again without the id. The key then selects a fragment, the
     * fragment checks the whole path in initDeepLinkParams, and an invalid result falls back to a
     * default screen.
     */
    public void deepLinkNavigation(String param) {
        SentryHelper.BreadCrumbBuilder builder = new SentryHelper.BreadCrumbBuilder();
        builder.add("deepLinkNavigation " + param);

        // On a worker thread, prepares a Looper so that later calls needing one, such as Toast or
        // an alert, do not throw.
        if (!Utils.isUiThread()) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
        }
        // Nothing happens for a null or empty link, or when the activity is missing, destroyed or
        // has saved its state.
        if (param != null && !param.isEmpty() && mActivity != null && !mActivity.isDestroyed() && !mActivity.isActivityStateIsSaved()) {
            Integer conventionId = null;

            if (param.startsWith(mActivity.getResources().getString(R.string.custom_schema))) {
                // Keeps only the part after the first "//". For example, "<scheme>://12/agenda"
                // gives "12/agenda". A link with nothing after "//" shows no content.
                String[] schemaSplit = param.split("//");
                if (schemaSplit.length < 2) {
                    noContent();
                    return;
                }
                param = schemaSplit[1];
            } else if (param.startsWith("https://") || param.startsWith("http://")) {
                // Web links open with an external app, with no session parameter.
                changeFragment(param, true, false, true);
                return;
            }

            String[] split = param.split("/");

            try {
                // Integer.parseInt decides whether the first segment is a convention id.
                // "12/agenda" gives 12, while "agenda/3", or an id beyond int range, gives null.
                conventionId = Integer.parseInt(split[0]);
            } catch (NumberFormatException nfe) {
            }

            if (conventionId != null) {
                if (!GlobalPreferences.getInstance().getCurrentConventionString().equals(split[0])) {
                    builder.add("different convention context");
                    // A different convention is switched to only for a ".../start" link with
                    // access. For example, "12/start" enters convention 12 through
                    // EnterConventionHelper, while "12/agenda" shows no content.
                    if (param.endsWith("start") && ConventionQueries.getInstance().hasConventionAccess(Long.parseLong(split[0]))) {

                        GlobalPreferences.getInstance().setCurrentConvention(split[0]);
                        L.resetLocalization();
                        if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                            MainMenuFragment.getInstance().resetMenu();
                            MainMenuFragment.reset();
                        }
                        builder.add("switch convention " + conventionId);
                        Sentry.addBreadcrumb("Deeplink", builder.build());
                        EnterConventionHelper.INSTANCE.enterConvention(Long.parseLong(split[0]));

                        return;

                    } else {
                        builder.add("no access");
                        Sentry.addBreadcrumb("Deeplink", builder.build());
                        noContent();
                        return;
                    }
                } else {
                    // For the current convention, the id is removed and the method calls itself
                    // with mIsGlobal false. For example, "12/persons/5" becomes "persons/5". A
                    // bare "12" becomes an empty path, which the nested call ignores.
                    String[] pathWithoutConvention = new String[split.length - 1];

                    for (int i = 1; i < split.length; i++) {
                        pathWithoutConvention[i - 1] = split[i];
                    }

                    param = TextUtils.join("/", pathWithoutConvention);

                    mIsGlobal = false;

                    builder.add("exclude convention id");
                    builder.add("prepared deeplink " + param);
                    Sentry.addBreadcrumb("Deeplink", builder.build());

                    deepLinkNavigation(param);
                    return;
                }
            }


            String tmpStringFragment = "unknown";

            if (currentModal != null) {
                tmpStringFragment = currentModal.getClass().getSimpleName();
            }

            Sentry.addNavigationBreadcrumb("Deeplink", getCurrentFragment() != null ? getCurrentFragment().getClass().getSimpleName() : tmpStringFragment, param);

            // Everything below switches on the first segment of the path.
            String key = split[0];

            Boolean isLocation = false;

            // A location link creates a notification, not a page. Marking it lets it pass
            // validation and skip the transaction.
            if (key.equals("location")) {
                isLocation = true;
            }


            // The user checks use contains for profile and chat, so "profile-detail" and
            // "chat-detail" need a login too. Password and register links are refused when someone
            // is logged in. Each refusal restores mIsGlobal and shows no content.
            if (!UserManager.INSTANCE.isLoggedIn() && key.contains("profile")) {
                mIsGlobal = true;
                builder.add("user dependent feature requested, but no valid user context");
                noContent();
                return;
            }

            if (key.contains("chat") && !UserManager.INSTANCE.isLoggedIn()) {
                mIsGlobal = true;
                builder.add("user dependent feature requested, but no valid user context");
                noContent();
                return;
            }

            if (key.equals("password") && UserManager.INSTANCE.isLoggedIn()) {
                mIsGlobal = true;
                builder.add("user dependent feature requested, but no valid user context");
                noContent();
                return;
            }

            if (key.equals("register") && UserManager.INSTANCE.isLoggedIn()) {
                mIsGlobal = true;
                builder.add("user dependent feature requested, but no valid user context");
                noContent();
                return;
            }

            // The menu label used as the title. For "persons/5+1" the label comes from the
            // person_list item with id 5, and a non-numeric id falls back to the key. With no
            // current convention it stays "".
            String tmpMenuNavItemName = "";

            if (key.equals("persons") && split.length >= 2 && !GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {

                String personId;
                long id;

                personId = split[1];

                try {
                    if (personId.contains("+")) {
                        id = Long.valueOf(personId.split("\\+")[0]);
                    } else {
                        id = Long.parseLong(split[1]);
                    }

                    tmpMenuNavItemName = MenuQueries.getInstance().getMenuItemNameByKeyAndId("person_list", id);
                } catch (NumberFormatException nfe) {
                    tmpMenuNavItemName = MenuQueries.getInstance().getMenuItemNameByKey(key);
                }
            } else if(!GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()){
                tmpMenuNavItemName = MenuQueries.getInstance().getMenuItemNameByKey(key);
            }

            // Usually both refer to the same fragment. The fallback branches below replace both
            // together.
            MeaFragment targetFragment = null;
            MeaFragment fragmentChangedByDeeplink = targetFragment;

            switch (key) {
                case "poi": {
                    // Rewrites the path for the fragment. "poi/8", with poi 8 in layer 2, becomes
                    // "points-of-interest/all/2/8". Plain "poi" becomes
                    // "points-of-interest/all/<first layer>". There is no break, so execution
                    // falls into the next case with the new key, while split still holds the
                    // original segments.
                    if (split.length > 1) {
                        long targetId = -1;
                        try {
                            targetId = Long.parseLong(split[1]);
                        } catch (NumberFormatException nfe) {
                        }

                        if (DatabaseController.getDaoSession().getPoiDao().loadDeep(targetId) != null) {
                            // point to poi detail
                            param = "points-of-interest/all/" + PoiQueries.getInstance().getLayerIdForPoi(targetId) + "/" + targetId;
                        }
                    } else {
                        List<PoiLayer> layers = PoiQueries.getInstance().getPoiLayerList(null);
                        long layerId = -1;

                        if (layers != null && layers.size() > 0) {
                            layerId = layers.get(0).getId();
                        }

                        if (layerId != -1) {
                            // point to poilayer list
                            param = "points-of-interest/all/" + layerId;
                        }
                    }
                    key = "points-of-interest";
                }
                case "points-of-interest": {
                    targetFragment = fragmentFactory("feature", key, tmpMenuNavItemName, null);
                    fragmentChangedByDeeplink = targetFragment;

                    break;
                }
                case "points-of-interest-detail": {

                    targetFragment = fragmentFactory("feature", key, tmpMenuNavItemName, null);
                    fragmentChangedByDeeplink = targetFragment;
                    break;
                }

                case "exhibitors": {
                    // "exhibitors/5" opens the detail for id "5", and plain "exhibitors" opens the
                    // list.
                    String featureKey = key;

                    if (split.length > 1) {
                        featureKey = key + DETAIL_KEY;
                    }

                    Object exhibitorId = null;

                    if (split.length > 1) {
                        exhibitorId = split[1];
                    }

                    targetFragment = fragmentFactory("feature", featureKey, tmpMenuNavItemName, exhibitorId);
                    fragmentChangedByDeeplink = targetFragment;
                    break;
                }

                case "wall-of-idea":
                    // A wall-of-ideas link needs an id segment, otherwise no content is shown.
                    if (split.length < 2) {
                        mIsGlobal = true;
                        noContent();
                        return;
                    }
                    targetFragment = fragmentFactory("wall_of_idea", "", tmpMenuNavItemName, split[1]);
                    fragmentChangedByDeeplink = targetFragment;

                    break;
                case "custom-event":

                    // Needs the custom event and its day. A missing id, a bad id or a missing row
                    // goes to ErrorFragment, and the method stops without the usual fallback.
                    CustomEvent customEvent = null;
                    try {
                        customEvent = CustomEventQueries.getInstance().getCustomEvent(Long.parseLong(split[1]));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    }

                    if (customEvent != null) {

                        Day targetDay = DayQueries.getInstance().getDay(customEvent.getDayId());

                        if (customEvent != null && targetDay != null) {
                            CustomScheduleFragment customScheduleFragment = new CustomScheduleFragment(Long.parseLong(split[1]), targetDay);
                            targetFragment = customScheduleFragment;
                            fragmentChangedByDeeplink = customScheduleFragment;
                        } else {
                            goToErrorFragment();
                            return;
                        }
                    } else {
                        goToErrorFragment();
                        return;
                    }

                    break;

                case "event":
                    // Four segments: "event/3/wall/9" opens wall of ideas 9, and any other
                    // four-segment link opens the event voting survey. Two segments pass the block
                    // id to event-detail. Any other length opens event-detail with no arg.
                    if (split.length == 4) {
                        if (split[2].equals("wall")) {
                            targetFragment = fragmentFactory("wall_of_idea", "", tmpMenuNavItemName, split[3]);
                            fragmentChangedByDeeplink = targetFragment;
                            break;
                        } else {
                            targetFragment = fragmentFactory("feature", key + VOTING_KEY, tmpMenuNavItemName, null);
                            fragmentChangedByDeeplink = targetFragment;
                            break;
                        }
                    }

                    if (split.length == 2) {
                        targetFragment = fragmentFactory("feature", key + DETAIL_KEY, tmpMenuNavItemName, split[1]);
                        fragmentChangedByDeeplink = targetFragment;
                        break;
                    }

                    targetFragment = fragmentFactory("feature", key + DETAIL_KEY, tmpMenuNavItemName, null);
                    fragmentChangedByDeeplink = targetFragment;
                    break;
                case "persons":
                    // Three segments open a person. For example, "persons/5/77" opens the detail
                    // for "77".
                    if (split.length == 3) {
                        targetFragment = fragmentFactory("person_list", key + DETAIL_KEY, tmpMenuNavItemName, split[2]);
                        fragmentChangedByDeeplink = targetFragment;
                        break;
                    }

                    boolean filtered = false;
                    boolean matchmaking = false;

                    if (split.length < 2) {
                        mIsGlobal = true;
                        noContent();
                        return;
                    }

                    // "5+1" opens group 5 filtered with matchmaking on, and "5+0" opens it with
                    // matchmaking off. A plain number is passed as a Long. Anything else is passed
                    // as a String, which the factory parses as JSON.
                    if (split[1].contains("+")) {
                        String[] tmpSplit = split[1].split("\\+");
                        long id = Long.valueOf(tmpSplit[0]);
                        filtered = true;
                        matchmaking = tmpSplit[1].equals("1");
                        targetFragment = new PersonListFragment(id, filtered, matchmaking);
                        fragmentChangedByDeeplink = targetFragment;

                    } else {
                        try {
                            long id = Long.valueOf(split[1]);
                            targetFragment = fragmentFactory("person_list", key, tmpMenuNavItemName, id);
                            fragmentChangedByDeeplink = targetFragment;
                        } catch (NumberFormatException nfe) {
                            targetFragment = fragmentFactory("person_list", key, tmpMenuNavItemName, split[1]);
                            fragmentChangedByDeeplink = targetFragment;
                        }
                    }

                    break;

                case "page":
                    if (split.length < 2) {
                        mIsGlobal = true;
                        noContent();
                        return;
                    }
                    // The page id is used as the title only when the menu lookup returned null.
                    // The "page" category ignores the feature key, so both branches build a
                    // GenericCustomPageFragment for split[1].
                    if (tmpMenuNavItemName == null) {
                        tmpMenuNavItemName = split[1];
                    }

                    if (split.length == 2) {
                        targetFragment = fragmentFactory("page", key, tmpMenuNavItemName, split[1]);
                        fragmentChangedByDeeplink = targetFragment;
                    } else {
                        targetFragment = fragmentFactory("page", key + DETAIL_KEY, tmpMenuNavItemName, split[1]);
                        fragmentChangedByDeeplink = targetFragment;
                    }

                    break;

                case "person-detail":
                    // Only the two-segment form builds a fragment. Other lengths leave it null,
                    // and the dashboard fallback applies.
                    if (split.length == 2) {
                        targetFragment = new PersonsDetailsFragment(split[1]);
                        fragmentChangedByDeeplink = targetFragment;
                    }
                    break;

                case "setup":
                    if (split.length < 2) {
                        mIsGlobal = true;
                        noContent();
                        return;
                    }
                    // "setup/a/b" forces global mode, giving a SetupPasswordFragment with tokens
                    // ["a","b"]. "setup/a" uses the current mode, so after a convention prefix was
                    // stripped it gives a ProfileFragment.
                    if (split.length == 3) {
                        mIsGlobal = true;
                        targetFragment = fragmentFactory("feature", key, tmpMenuNavItemName, split[1] + ";" + split[2]);
                        fragmentChangedByDeeplink = targetFragment;
                    } else {
                        targetFragment = fragmentFactory("feature", key, tmpMenuNavItemName, split[1]);
                        fragmentChangedByDeeplink = targetFragment;
                    }
                    break;
                case "password":
                    if (split.length < 2) {
                        mIsGlobal = true;
                        noContent();
                        return;
                    }
                    targetFragment = fragmentFactory("feature", key, tmpMenuNavItemName, split[1]);
                    fragmentChangedByDeeplink = targetFragment;
                    break;

                case "good-groups":
                    if (split.length == 1) {
                        targetFragment = fragmentFactory("feature", "good-groups", tmpMenuNavItemName, null);
                        fragmentChangedByDeeplink = targetFragment;
                    } else {
                        targetFragment = fragmentFactory("feature", "exhibitors-filtered", tmpMenuNavItemName, split[1]);
                        fragmentChangedByDeeplink = targetFragment;
                    }

                    break;

                case "gallery":
                    targetFragment = fragmentFactory("feature", key, tmpMenuNavItemName, null);
                    fragmentChangedByDeeplink = targetFragment;
                    break;

                case "gallery-detail":
                    targetFragment = fragmentFactory("feature", key, tmpMenuNavItemName, null);
                    fragmentChangedByDeeplink = targetFragment;
                    break;

                case "webview":
                    if (split.length < 5) {
                        mIsGlobal = true;
                        noContent();
                        return;
                    }

                    String url = null;

                    try {
                        url = URLDecoder.decode(split[4], "UTF-8");


                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    String intern = split[1];
                    String auth = split[2];

                    changeFragment(url, intern.equals("extern"), auth.equals("auth"), true);
                    return;


                case "imprint":
                    targetFragment = fragmentFactory("feature", key, tmpMenuNavItemName, split.length > 1 ? split[1] : null);
                    fragmentChangedByDeeplink = targetFragment;

                    break;
                case "location":

                    // The location id must be numeric. An unknown id shows no content. A known one
                    // becomes a system notification with the popup text in bold and the location's
                    // link, queued in PushController. No page changes.
                    Locations location = DatabaseController.getDaoSession().getLocationsDao().load(Long.valueOf(split[1]));

                    if (location == null) {
                        mIsGlobal = true;
                        noContent();
                        return;
                    }

                    Notifications notifications = new Notifications();
                    notifications.setType(NotificationConst.eNotificationType.SYSTEM.name());
                    notifications.setUnix_ts(System.currentTimeMillis() / 1000L);
                    notifications.setMessage("<b>" + location.getPopup() + "</b>");
                    notifications.setLink(location.getLink_target());
                    notifications.setConvention_id(GlobalPreferences.getInstance().getCurrentConventionLong());

                    PushController.addToPending(notifications, false, true, true);
                    break;
                case "quiz":
                    targetFragment = fragmentFactory("feature", key, tmpMenuNavItemName, null);
                    fragmentChangedByDeeplink = targetFragment;
                    break;

                case "convention-list":
                    if (split.length < 2) {
                        mIsGlobal = true;
                        noContent();
                        return;
                    }
                    targetFragment = fragmentFactory("convention-list", key, tmpMenuNavItemName, split[1]);
                    fragmentChangedByDeeplink = targetFragment;
                    break;

                case "news-overview":
                    targetFragment = new NewsFragment();
                    fragmentChangedByDeeplink = targetFragment;
                    break;

                case "chat":
                    targetFragment = new ChatOverviewFragment();
                    fragmentChangedByDeeplink = targetFragment;
                    break;

                case "chat-detail":
                    String receiverId;
                    String receiverName;
                    String firstname;
                    String lastname;

                    try {
                        // "chat-detail/<id>/<First Last>": the name is split on a space into first
                        // and last name. A missing segment or a one-word name throws before the
                        // fragment is created, so the dashboard fallback applies.
                        String[] splits = param.split("/");
                        receiverId = splits[1];
                        receiverName = splits[2];
                        String[] nameSplit = receiverName.split(" ");
                        firstname = nameSplit[0];
                        lastname = nameSplit[1];
                        targetFragment = new ChatDetailFragment();

                        try {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("fromOverview", false);
                            ((ChatDetailFragment) targetFragment).setName(receiverName);
                            ((ChatDetailFragment) targetFragment).setReceiverID(receiverId);
                            ((ChatDetailFragment) targetFragment).setReceiverFirstName(firstname);
                            ((ChatDetailFragment) targetFragment).setReceiverLastName(lastname);
                            ((ChatDetailFragment) targetFragment).setReceiverName(receiverName);

                            targetFragment.setArguments(bundle);
                        } catch (Exception e) {

                        }

                        fragmentChangedByDeeplink = targetFragment;
                    } catch (Exception e) {
                        break;
                    }

                    break;

                case "agenda":
                    // "agenda/17" opens an empty event detail, which reads the id from the path in
                    // initDeepLinkParams. Any other agenda path builds a ScheduleContext from the
                    // whole path.
                    if (split.length == 2 && Utils.isDigit(split[1])) {
                        targetFragment = fragmentFactory("feature", "event-detail", tmpMenuNavItemName, null);
                        fragmentChangedByDeeplink = targetFragment;
                    } else {
                        ScheduleContext scheduleContext = new ScheduleContext(param);
                        targetFragment = new ScheduleFragment();
                        fragmentChangedByDeeplink = targetFragment;
                        targetFragment.setName(tmpMenuNavItemName);

                        ((ScheduleFragment) targetFragment).setScheduleContext(scheduleContext);
                    }

                    break;

                case "settings":
                    targetFragment = fragmentFactory("settings", key, tmpMenuNavItemName, null);
                    fragmentChangedByDeeplink = targetFragment;
                    break;

                case "matchmaking": {
                    if (split.length < 2) {
                        mIsGlobal = true;
                        noContent();
                        return;
                    }
                    // "matchmaking/3-4" opens the overview for groups ["3","4"].
                    targetFragment = fragmentFactory("matchmaking-groups-list", key, tmpMenuNavItemName, split[1].split("-"));
                    fragmentChangedByDeeplink = targetFragment;
                    break;
                }

                default: {
                    // An unknown key gets DETAIL_KEY when more segments follow. A key the factory
                    // does not know gives null, which the fallback below replaces.
                    String featureKey = key;

                    if (split.length > 1) {
                        featureKey = key + DETAIL_KEY;
                    }

                    targetFragment = fragmentFactory("feature", featureKey, tmpMenuNavItemName, null);
                    fragmentChangedByDeeplink = targetFragment;
                }


            }

            // Marks the matching menu entry active. The resetActiveEntry call posted to the UI
            // thread further down then clears it.
            MainMenuFragment.getInstance().setActiveStateForEntry(key);
            boolean initDeeplinkIsValid = false;

            if (targetFragment != null && fragmentChangedByDeeplink != null) {
                // The fragment checks the full remaining path itself. A location link counts as
                // valid without a fragment.
                initDeeplinkIsValid = fragmentChangedByDeeplink.initDeepLinkParams(param);
            } else if (isLocation) {
                initDeeplinkIsValid = true;
            }

            builder.add("valid fragment creation and deeplink initialization " + initDeeplinkIsValid);


            if (!initDeeplinkIsValid) {

                // An invalid link containing "pw-expired" stops here without navigating.
                if (param.contains("pw-expired")) {
                    return;
                }

                boolean isSingleEvent = GlobalPreferences.getInstance().isSingleEvent();
                boolean isLoggedIn = UserManager.INSTANCE.isLoggedIn();

                // Invalid non-dashboard targets, including null, fall back to the dashboard,
                // except picture and gallery links, which open a fresh gallery. An invalid
                // dashboard falls back to the convention list when the app is not single-event and
                // the user is logged in, which is exactly when that condition holds. In every
                // other case it falls back to the splash screen.
                if (!(targetFragment instanceof DashboardFragment)) {

                    if (targetFragment instanceof PictureFragment) {
                        fragmentChangedByDeeplink = new GalleryFragment();
                        targetFragment = fragmentChangedByDeeplink;
                    } else if (targetFragment instanceof GalleryFragment) {
                        fragmentChangedByDeeplink = new GalleryFragment();
                        targetFragment = fragmentChangedByDeeplink;
                    } else {
                        fragmentChangedByDeeplink = new DashboardFragment();
                        targetFragment = fragmentChangedByDeeplink;
                    }
                } else {

                    if (!isSingleEvent && (isSingleEvent || isLoggedIn)) {
                        fragmentChangedByDeeplink = new ConventionOverviewFragment();
                        targetFragment = fragmentChangedByDeeplink;
                    } else {
                        fragmentChangedByDeeplink = new SplashscreenGlobalFragment();
                        targetFragment = fragmentChangedByDeeplink;
                    }
                }
            }

            // Ticket links open the profile only when the stored ticket is non-null, not the text
            // "null" and not blank. Otherwise the user gets a no-content toast and navigation
            // stops.
            if (targetFragment instanceof TicketFragment || param.contains("/ticket")) {
                if (UserPreferences.INSTANCE.getProfile().getPersonTicket() != null && !UserPreferences.INSTANCE.getProfile().getPersonTicket().equals("null") && !UserPreferences.INSTANCE.getProfile().getPersonTicket().trim().isEmpty()) {


                    if (!(targetFragment instanceof ProfileFragment) && UserPreferences.INSTANCE.getProfile().getPersonTicket() != null) {
                        fragmentChangedByDeeplink = new ProfileFragment();
                        targetFragment = fragmentChangedByDeeplink;
                    }
                } else {
                    Toast.makeText(mActivity, L.get(LKey.ALERT_MSG_NO_CONTENT), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Restored before any dispatch, so later factory calls default to global mode again.
            mIsGlobal = true;
            /**
             * Navigate to target fragment
             */
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainMenuFragment.getInstance().resetActiveEntry();
                }
            });


            // Galleries and pictures go through changeFragment with a back-stack entry and
            // animation. Tickets and settings open as modals. Every other target except a location
            // replaces mainView directly, with a back-stack entry and no animation.
            if (targetFragment instanceof GalleryFragment) {
                changeFragment(targetFragment, true, true, false);
            } else if (targetFragment instanceof PictureFragment) {
                changeFragment(targetFragment, true, true, false);
            } else if (targetFragment instanceof TicketFragment || targetFragment instanceof SettingsFragment) {
                addFragment(targetFragment, true, true, true);
            } else {
                if (!isLocation) {
                    if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    }
                    builder.add("execute deeplink transaction");
                    Sentry.addBreadcrumb("Deeplink", builder.build());

                    // Adds FROM_DEEPLINK so the fragment can tell it was opened from a link,
                    // keeping any arguments the factory already set.
                    Bundle b = fragmentChangedByDeeplink.getArguments();

                    if (b != null) {
                        b.putBoolean("FROM_DEEPLINK", true);
                    } else {
                        b = new Bundle();
                        b.putBoolean("FROM_DEEPLINK", true);
                    }

                    fragmentChangedByDeeplink.setArguments(b);

                    // With a convention active, the title is replaced by the menu label that
                    // matches this link path.
                    if(GlobalPreferences.getInstance().getCurrentConventionLong() != null){
                        fragmentChangedByDeeplink.setName(MenuQueries.getInstance().getMenuItemNameByDeeplink(param));
                    }

                    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction().replace(R.id.mainView, fragmentChangedByDeeplink)
                            .addToBackStack(targetFragment.getClass().getName());

                    performFragmentTransaction(fragmentTransaction);
                }
            }

        }
    }

    /**
     * Queues a transaction for executePendingTransactions.
     */
    public void addToTransactionStack(@NonNull FragmentTransaction transaction) {
        if (transactionsStack != null) {
            transactionsStack.add(transaction);
        }
    }

    public void removeFromTransactionStack(@NonNull FragmentTransaction transaction) {
        // Removes one queued transaction, matched by equals. Calling it for a transaction that is
        // not queued is harmless.
        if (transactionsStack != null && transactionsStack.contains(transaction)) {
            transactionsStack.remove(transaction);
        }
    }

    /**
     * Commits every queued transaction in insertion order, without checking the activity state.
     * The list itself is not cleared here.
     */
    public void executePendingTransactions() {
        for (FragmentTransaction transaction : transactionsStack) {
            transaction.commit();
        }
    }

    /**
     * Receives failures to open external links. While it is null, changeFragment shows a toast and
     * sends a Sentry warning instead.
     */
    private LinkNotifier linkNotifier;

    public void setLinkNotifier(LinkNotifier linkNotifier) {
        this.linkNotifier = linkNotifier;
    }

    /**
     * Adds listeners at most once and ignores null.
     */
    public void addModalListener(ModalListener listener) {
        if (listener != null && !mModalListeners.contains(listener)) {
            mModalListeners.add(listener);
        }
    }

    public void removeModalListener(ModalListener listener) {
        if (listener != null && mModalListeners.contains(listener)) {
            mModalListeners.remove(listener);
        }
    }

    @Override
    public void onModalIsReady() {
        modalIsActive = true;
        for (ModalListener l : mModalListeners) {
            l.onModalIsReady();
        }
    }

    @Override
    public void onModalIsClosed() {
        // Clears currentModal before notifying, so listeners already see no modal.
        currentModal = null;
        modalIsActive = false;
        for (ModalListener l : mModalListeners) {
            l.onModalIsClosed();
        }
    }

    /**
     * A null or empty message keeps the previous text. It returns the visibility after the change,
     * or false before init. Like any view change, it must run on the UI thread.
     */
    public static boolean showLoadingScreen(@Nullable String message) {
        if (loadingScreen == null) {
            return false;
        }

        if (message != null && !message.isEmpty()) {
            ((MeaRegularTextView) loadingScreen.findViewById(R.id.loadingText)).setText(message);
        }

        loadingScreen.setVisibility(View.VISIBLE);
        loadingScreen.bringToFront();
        loadingScreen.invalidate();

        return isLoadingScreenVisible();
    }

    /**
     * Returns true once the overlay is gone, or false when there is no overlay to hide.
     */
    public static boolean hideLoadingScreen() {
        if (loadingScreen == null) {
            return false;
        }

        loadingScreen.setVisibility(View.GONE);
        loadingScreen.invalidate();

        return !isLoadingScreenVisible();

    }

    public static boolean isLoadingScreenVisible() {
        if (loadingScreen == null) {
            return false;
        }

        return loadingScreen.getVisibility() == View.VISIBLE;
    }


    /**
     * The fragment currently in mainView. It returns null when there is none, before init, or when
     * that fragment is not a MeaFragment, because the ClassCastException is caught.
     */
    public static MeaFragment getCurrentFragment() {
        try {
            if (mFragmentManager == null) {
                Log.e(TAG, "mFragmentManager is Null");
                return null;
            }
            return mFragmentManager.findFragmentById(R.id.mainView) != null ?
                    (MeaFragment) mFragmentManager.findFragmentById(R.id.mainView) : null;

        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * Looks the fragment up by its fully qualified class name as tag. addFragment sets that tag,
     * but the replace calls in changeFragment set no tag. Any exception, including one from a null
     * manager, is logged and gives false.
     */
    public static boolean isFragmentActive(@NonNull Class fragmentClass) {
        boolean isActive = false;
        try {
            MeaFragment activeFragment = (MeaFragment) mFragmentManager.findFragmentByTag(fragmentClass.getName());
            Log.d(TAG, "activeFragment " + activeFragment);
            isActive = activeFragment != null && activeFragment.isVisible();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isActive;
    }

    /**
     * Returns the visible fragment registered under the class name tag, or null.
     */
    public static MeaFragment getActiveFragmentInstance(@NonNull Class fragmentClass) {
        try {
            if (isFragmentActive(fragmentClass)) {
                MeaFragment activeFragment = (MeaFragment) mFragmentManager.findFragmentByTag(fragmentClass.getName());
                if (activeFragment != null && activeFragment.isVisible()) {
                    return activeFragment;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Static, so it is shared by every caller. addFragment sets it, and onModalIsClosed clears it.
     */
    public static void setCurrentModal(MeaFragment modal) {
        currentModal = modal;
    }

    private static MeaFragment currentModal = null;

    public static MeaFragment getCurrentModal() {
        return currentModal;
    }

    /**
     * Replaces the page with the error screen, without a back-stack entry or animation. The
     * drawer-close delay still applies.
     */
    public void goToErrorFragment() {
        changeFragment(new ErrorFragment(), false, false);
    }

    private void checkForCorruptClient() {
        // Reads the sync flag for the current convention.
        boolean isSync = GlobalPreferences.getInstance().isConventionSync(GlobalPreferences.getInstance().getCurrentConventionLong());

        // Only when that convention is not marked as synced, it offers a logout in a data-corrupt
        // dialog. Declining does nothing.
        if (!isSync) {
            new MeaDialogHelper()
                    .setTitle(Main.getContext().getString(R.string.alert_message_data_corrupt))
                    .setPositiveButton(L.get(LKey.GENERAL_BTN_APPROVAL))
                    .setNegativeButton(L.get(LKey.GENERAL_BTN_DECLINE));

            MeaDialogHelper.createDialog(new MeaDialogHelper.DialogCallback() {
                @Override
                public void onPositiveButtonClicked() {
                    LoginController.INSTANCE.internalLogout();
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            }).show();
        }
    }
}
