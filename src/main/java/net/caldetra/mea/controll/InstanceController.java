/*
 * Switches the app into and out of an instance. Entering stores the instance id, points the CMS
 * endpoint at the instance URL, starts the update handler and notifies listeners. Leaving clears
 * the id, logs out, wipes content, preferences and localization, resets the locale, stops updates,
 * notifies listeners and clears the endpoint. The id is kept in InstanceSettings as a string, and
 * an empty string means no instance. The public methods synchronize on the shared controller, and
 * the enter and leave variants add fragment changes on top of setCurrentInstance and
 * resetCurrentInstance.
 */
package net.caldetra.mea.controll;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.Main;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.database.customQueries.InstanceQueries;
import net.caldetra.mea.model.marketDao.Instances;
import net.caldetra.mea.network.core.Endpoints;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.settings.InstanceSettings;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.view.fragments.ContainerFragment;
import net.caldetra.mea.view.fragments.SplashscreenGlobalFragment;

public class InstanceController {
    private final static String   TAG                = "InstanceController";
    private static       InstanceController instance = null;
    /**
     * Guarded by the controller's lock.
     */
    private volatile List<InstanceListener> instanceListeners;

    public static synchronized InstanceController get() {
        if (InstanceController.instance == null) {
            synchronized (InstanceController.class) {
                if (InstanceController.instance == null) {
                    InstanceController.instance = new InstanceController();
                }
            }
        }

        return instance;
    }

    private InstanceController() {
        instanceListeners = new ArrayList<>();
    }

    /**
     * Adding the same listener twice keeps one entry, and null is ignored.
     */
    public synchronized void addInstanceLister(final InstanceListener listener) {
        if (listener != null && !instanceListeners.contains(listener)) {
            instanceListeners.add(listener);
        }
    }

    public synchronized void removeInstanceLister(final InstanceListener listener) {
        if (listener != null && instanceListeners.contains(listener)) {
            instanceListeners.remove(listener);
        }
    }

    private synchronized void notifyListeners(final boolean enter, final long id) {
        // Listeners are called while the lock is held, over a copy, so a listener may remove
        // itself during the call.
        for (InstanceListener listener : new ArrayList<>(instanceListeners)) {
            if (enter) {
                listener.onEnterInstance(id);
            }
            else {
                listener.onLeaveInstance(id);
            }
        }
    }

    /**
     * An empty stored id means no instance is entered.
     */
    public synchronized boolean inInstanceContext() {
        return !InstanceSettings.INSTANCE.getCurrentInstance().isEmpty();
    }

    /**
     * A container build gives the manifest meta-data "net.caldetra.mea.container" = true; it starts
     * at the event catalogue while no instance is entered.
     */
    public synchronized boolean isContainerStart() {
        try {
            Context context = Main.getContext();
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Example: with the flag true and no instance entered, this returns true; once an
            // instance is set it returns false. A missing bundle or flag gives false.
            return meta != null && meta.getBoolean("net.caldetra.mea.container") && !inInstanceContext();
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public synchronized void resetCurrentInstance() {
        // The old id is read before it is cleared so listeners can be told which instance was
        // left.
        final String closingInstanceId = InstanceSettings.INSTANCE.getCurrentInstance();
        InstanceSettings.INSTANCE.setCurrentInstance("");

        if (UserManager.INSTANCE.isLoggedIn()) {
            Utils.runInUiThread(new Runnable() {
                @Override
                public void run() {
                    UserManager.INSTANCE.logout();
                }
            });
        }

        L.resetLocalization();
        ConventionQueries.getInstance().deleteMeaContent();
        GlobalPreferences.getInstance().deleteSharedPreferences();

        // Resets the current activity's locale to the device default after the preferences were
        // wiped, then stores that language under an empty convention id. A current activity is
        // required.
        final Configuration config = Controller.getInstance().getCurrentActivity().getResources().getConfiguration();

        // setLocale exists from API 17; older versions assign the public locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(Locale.getDefault());
        }
        else {
            config.locale = Locale.getDefault();
        }

        Controller.getInstance().getCurrentActivity().getResources().updateConfiguration(config, null);

        GlobalPreferences.getInstance().setCurrentLanguage(Locale.getDefault().getLanguage(), "");
        Controller.getInstance().stopUpdateHandler();
        // Expects a numeric id to have been stored; Long.valueOf throws on anything else, and by
        // then the steps above have already run.
        notifyListeners(false, Long.valueOf(closingInstanceId));
        // The CMS URL is cleared last, after listeners have heard of the leave.
        Endpoints.INSTANCE.setCmsUrl(null);
    }

    public synchronized void leaveCurrentInstance() {
        resetCurrentInstance();

        // The UI changes run after the reset: the back stack is cleared, the menu is closed and
        // the container fragment is shown.
        Utils.runInUiThread(new Runnable() {
            @Override
            public void run() {
                ViewController.getInstance().clearBackStack();
                ViewController.getInstance().closeMenu();
                ViewController.getInstance().changeFragment(new ContainerFragment(), false, true, true);
            }
        });
    }

    public synchronized void setCurrentInstance(final long instanceId) {
        // The back stack is cleared before the switch. The instance row is read first because its
        // URL becomes the CMS endpoint.
        ViewController.getInstance().clearBackStack();

        final Instances instance = InstanceQueries.get().getInstant(instanceId);

        // The id and last access are recorded before the endpoint changes and updates start.
        // Listeners hear last, so they see the new endpoint.
        InstanceSettings.INSTANCE.setCurrentInstance(String.valueOf(instanceId));
        InstanceQueries.get().setLastAccess(instanceId);
        Endpoints.INSTANCE.setCmsUrl(instance.getUrl());
        Controller.getInstance().startUpdateHandler();
        notifyListeners(true, instanceId);
    }

    public synchronized void enterCurrentInstance(final long instanceId) {
        setCurrentInstance(instanceId);

        // Shows the global splash screen once the instance is set.
        ViewController.getInstance().changeFragment(new SplashscreenGlobalFragment(), false, true);
    }

    /**
     * Both callbacks get the numeric instance id and are called while the controller lock is held.
     */
    public interface InstanceListener {
        void onEnterInstance(long instanceId);

        void onLeaveInstance(long instanceId);
    }
}
