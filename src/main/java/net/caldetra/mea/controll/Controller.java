/*
 * Holds app-wide state and startup steps in one lazily created instance. initialize stores the
 * Application and registers lifecycle callbacks. initEnvironment then opens the database and, only
 * when that succeeds, creates keys, sets storage roots, handles first start, restores a saved
 * login and starts beacon and localization setup. The current activity and the Application sit in
 * static fields read through getters, and display metrics are copied into AppSettings static
 * fields. Between startUpdateHandler and stopUpdateHandler a Handler reruns an update check every
 * ten minutes through the UpdateManager singleton, whose listener starts, reloads or disables the
 * beacon controller.
 */
package net.caldetra.mea.controll;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;

import com.joshdholtz.sentry.Sentry;

import java.io.File;
import java.util.Locale;

import net.caldetra.mea.Main;
import net.caldetra.mea.controll.manager.UpdateListener;
import net.caldetra.mea.controll.manager.UpdateManager;
import net.caldetra.mea.database.DatabaseHelper;
import net.caldetra.mea.image.ImageLoader;
import net.caldetra.mea.network.NetworkListenerImpl;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.ActivityCallback;
import net.caldetra.mea.util.KeyStoreHelper;
import net.caldetra.mea.util.KeyczarHelper;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.SentryHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.activities.BasicActivity;

import org.keyczar.exceptions.KeyczarException;

public class Controller
{
	private static final String TAG = "Controller";
	/**
	 * Volatile, so a thread that sees a non-null value outside the lock also sees the fully
	 * constructed object.
	 */
	private static volatile Controller sInstance;
	/**
	 * Set only by initialize; the version getters and initEnvironment dereference it, so
	 * initialize has to run first.
	 */
	private static Application mApplication;
	/**
	 * Set only by setCurrentActivity, so it stays null until a qualifying activity arrives and
	 * then holds the last one accepted.
	 */
	private static BasicActivity mCurrentActivity;
	/**
	 * The field starts null, so the first checkForUpdates runs initUpdateManager, which registers
	 * the listener on the singleton only once.
	 */
	private UpdateManager       mUpdateManager = null;
	/**
	 * Keeps a second listener off UpdateManager.INSTANCE; it stays true for the life of this
	 * instance, because deInitUpdateManager clears only mUpdateManager.
	 */
	private boolean mUpdateListenerAdded = false;
	private boolean mFolderCreated   = false;
	private boolean multiLanguageUpdate = false;

	/**
	 * Collects breadcrumb messages for Sentry, such as the result of the database init.
	 */
	private SentryHelper.BreadCrumbBuilder breadCrumbBuilder = new SentryHelper.BreadCrumbBuilder();

	public static synchronized Controller getInstance()
	{
		if (sInstance == null)
		{
			synchronized (Controller.class)
			{
				if (sInstance == null)
				{
					sInstance = new Controller();
				}
			}
		}
		return sInstance;
	}

	private Controller()
	{

	}

	/**
	 * The activity must have a window manager and resources available; width and height are those
	 * the display reports for its current rotation.
	 */
	public void saveDisplayAttributes(Activity activity)
	{
		Display display = activity.getWindowManager().getDefaultDisplay();

		AppSettings.screenWidth = display.getWidth();
		AppSettings.screenHeight = display.getHeight();
		AppSettings.density = activity.getResources().getDisplayMetrics().density;
		AppSettings.densityName = getDensityName(activity);
		String defaultRotationString = "";

		// defaultRotation gets the opposite angle for the side cases: ROTATION_90 stores 270 and
		// ROTATION_270 stores 90, while the logged string keeps the Surface angle. An unknown
		// value leaves defaultRotation unchanged and logs an empty angle.
		switch (display.getRotation())
		{
			case Surface.ROTATION_0:
				AppSettings.defaultRotation = 0;
				defaultRotationString = "0";
				break;

			case Surface.ROTATION_90:
				AppSettings.defaultRotation = 270;
				defaultRotationString = "90";
				break;

			case Surface.ROTATION_180:
				AppSettings.defaultRotation = 180;
				defaultRotationString = "180";
				break;

			case Surface.ROTATION_270:
				AppSettings.defaultRotation = 90;
				defaultRotationString = "270";
				break;

			default:
				break;
		}

		Log.d(TAG, "*** Default Orientation: " + defaultRotationString + " degrees ***");
	}

	/**
	 * Checks lower bounds from the highest down and returns the first match: a density of 2.625
	 * fails 4.0 and 3.0 and gives xhdpi, and anything under 1.0 gives ldpi.
	 */
	private String getDensityName(Context context)
	{
		double density = context.getResources().getDisplayMetrics().density;
		if (density >= 4.0)
		{
			return "xxxhdpi";
		}
		if (density >= 3.0)
		{
			return "xxhdpi";
		}
		if (density >= 2.0)
		{
			return "xhdpi";
		}
		if (density >= 1.5)
		{
			return "hdpi";
		}
		if (density >= 1.0)
		{
			return "mdpi";
		}
		return "ldpi";
	}

	/**
	 * Any other activity, including null, leaves mCurrentActivity unchanged, so it can keep
	 * pointing at an earlier activity; only an accepted change is pushed to NetworkListenerImpl.
	 */
	public void setCurrentActivity(Activity activity)
	{
		// only task root activities become the current activity
		if (activity != null && activity instanceof BasicActivity &&
				activity.isTaskRoot())
		{
			mCurrentActivity = (BasicActivity) activity;
			NetworkListenerImpl.INSTANCE.onActivityChanged(mCurrentActivity);
		}
		else if (activity != null)
		{
			boolean isTaskRoot = activity.isTaskRoot();
		}
	}

	public BasicActivity getCurrentActivity()
	{
		return mCurrentActivity;
	}

	public Application getCurrentApplication()
	{
		return mApplication;
	}

	/**
	 * Passes the localized GENERAL_LBL_APP_VERSION label through Utils.replaceInFormat with "%1s",
	 * then fills it with versionName; any exception, including one from a missing Application,
	 * returns the fixed fallback text.
	 */
	public String getAppVersion()
	{
		String aVersion = "Version not available";
		try
		{
			String versionFormat = L.get(LKey.GENERAL_LBL_APP_VERSION);
			versionFormat = Utils.replaceInFormat(versionFormat,"%1s");

			aVersion = String.format(versionFormat,
					mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0).versionName);
		}
		catch (Exception pme)
		{

		}
		return aVersion;
	}

	/**
	 * Returns the raw versionName, or the same fallback text on any exception.
	 */
	public String getFullVersion()
	{
		String aVersion = "Version not available";
		try
		{

			aVersion = mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0).versionName;

		}
		catch (Exception pme)
		{

		}
		return aVersion;
	}

	public String getMajorAppVersion()
	{
		String aVersion = "Version not available";
		try
		{

			aVersion = mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0).versionName;

		}
		catch (Exception pme)
		{
			return aVersion;
		}
		try
		{

			if (aVersion.matches(".*\\..*\\..*"))
			{

				aVersion = aVersion.substring(0, aVersion.lastIndexOf("."));
			}

		}
		catch (Exception pme)
		{

		}
		return aVersion;
	}


	/**
	 * A null app only logs and leaves any earlier mApplication in place; the elapsed time covers
	 * just storing the app and registering ActivityCallback.
	 */
	public void initialize(Application app)
	{
		if (app != null)
		{
			Sentry.addBreadcrumb("AppStart", "initialize Controller with application " + app);
			long startTme = System.currentTimeMillis();

			mApplication = app;

			mApplication.registerActivityLifecycleCallbacks(new ActivityCallback());

			Log.d(TAG, "*** Initialize ElapsedTime = " + (System.currentTimeMillis() - startTme) + " ***");
		}
		else
		{
			Log.d(TAG, "*** Initialization Failed, Application == null *** ");
		}
	}

	/**
	 * Returns the database init result; when it is false none of the later steps run. The
	 * Application stored by initialize has to be a Main, or the cast below throws
	 * ClassCastException.
	 */
	public boolean initEnvironment()
	{
		boolean isDatabaseInitialized = false;
        //Init de db
        Log.e(TAG, "### initEnvironment");
        isDatabaseInitialized = DatabaseHelper.init(mApplication);
        breadCrumbBuilder.add("initEnvironment - db init complete? " + isDatabaseInitialized);

        if (isDatabaseInitialized)
        {
            // A KeyczarException from either key step is only printed, so startup continues; the
            // KeyStore key is created only on API 18 and later.
            try
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                {
                    KeyStoreHelper.createKey();
                }
                KeyczarHelper.createKey();
            }
            catch (KeyczarException e)
            {
                e.printStackTrace();
            }


            AppSettings.rootDir = mApplication.getFilesDir();
            AppSettings.externalRootDir = new File(Environment.getExternalStorageDirectory().toString(), "MEA");

            // Runs once: creates three folders under rootDir, logs the created count from the
            // failure count createDirs returns (one failure logs 2), stores the device language
            // and clears the flag.
            if (GlobalPreferences.getInstance().getFirstStart())
            {
                String[] internalDirs = {"/GenericContent/", "/CachedPictures/", "/CachedDocuments/"};
                int failedDirs = ImageLoader.createDirs(AppSettings.rootDir, internalDirs);
                int successCount = internalDirs.length - failedDirs;
                Log.d(TAG, successCount + " Internal Directories Successfully Created");
                Log.e(TAG, "first start " + Locale.getDefault().getLanguage());
                GlobalPreferences.getInstance().setCurrentLanguage(Locale.getDefault().getLanguage(), "");
                GlobalPreferences.getInstance().setFirstStart(false);
            }

            // A login is restored only when both a non-empty session identifier and a profile are
            // stored.
            if (!UserPreferences.INSTANCE.getSessionIdentifier().equals("") && UserPreferences.INSTANCE.getProfile() != null)
            {
                UserManager.INSTANCE.restoreLogin();
            }

            //init bluetooth - beacons
            Main main = (Main) mApplication;
            main.initBeaconController();
            main.initBluetoothReceiver();

            L.initialize();
        }

        return isDatabaseInitialized;
    }

	/**
	 * Always rebinds the field to the singleton, even when the listener is already registered.
	 */
	private void initUpdateManager()
	{
		mUpdateManager = UpdateManager.INSTANCE;
		if (mUpdateListenerAdded)
		{
			return;
		}
		mUpdateListenerAdded = true;
		mUpdateManager.addListener(new UpdateListener()
		{
			// An initialized controller always reloads bootstraps. An enabled but uninitialized
			// one is started through Main, and an initialized one with beacons disabled is
			// disabled; reload and disable can both run in one call.
			@Override
			public void updateStarted()
			{
                //reload beacons
                try
                {
                    Main application = ((Main) mApplication);
                    BeaconController beaconController = application.getBeaconController();
                    GlobalPreferences preferences = GlobalPreferences.getInstance();

                    boolean reloadCons = beaconController != null && beaconController.isInitialized();
                    boolean init = preferences.isBeaconEnabled() && beaconController != null && !beaconController.isInitialized();
                    boolean disable = !preferences.isBeaconEnabled() && beaconController != null && beaconController.isInitialized();


                    if (reloadCons)
                    {
                        beaconController.reloadBootstraps();
                    }

                    if (init)
                    {
                        application.initBeaconController();
                    }

                    if (disable)
                    {
                        beaconController.disable();
                    }
                }
                catch (Exception e)
                {
                    Log.e(TAG, "*** Beacon handling on update failed: " + e + " ***");
                    e.printStackTrace();
                }
            }

			@Override
			public void updateFinished()
			{

			}
		});
	}


	private void deInitUpdateManager()
	{
		if (mUpdateManager != null)
		{
			// Setting the field to null makes the next checkForUpdates go through
			// initUpdateManager, which reuses the listener already added to UpdateManager.INSTANCE.
			mUpdateManager = null;
		}
	}

	private void checkForUpdates()
	{
		Log.d(TAG, "*** Check For Database Updates ***");
		if (mUpdateManager == null)
		{
			initUpdateManager();
		}
		mUpdateManager.checkVersion();
	}

	/**
	 * new Handler() binds to the Looper of the thread that first calls getInstance, so that thread
	 * needs a Looper and the periodic checks run on it.
	 */
	private final Handler  updateHandler  = new Handler();
	private final Runnable updateRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			checkForUpdates();
			// Removing every pending copy before reposting leaves one scheduled run, so checks are
			// 600000 ms (ten minutes) apart.
			updateHandler.removeCallbacks(this);
			updateHandler.postDelayed(this, 600000L);
		}
	};

	/**
	 * Checks right away and schedules the next check in ten minutes.
	 */
	public void startUpdateHandler()
	{
		updateHandler.postDelayed(updateRunnable, 600000L);
		checkForUpdates();
	}

	/**
	 * Cancels pending checks and drops the manager field; the listener stays on
	 * UpdateManager.INSTANCE.
	 */
	public void stopUpdateHandler()
	{
		updateHandler.removeCallbacks(updateRunnable);
		deInitUpdateManager();
	}
}
