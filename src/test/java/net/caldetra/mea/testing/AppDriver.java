package net.caldetra.mea.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.caldetra.mea.Main;
import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.InstanceController;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.controll.PushController;
import net.caldetra.mea.controll.TicketController;
import net.caldetra.mea.controll.manager.MeaSystemNotificationManager;
import net.caldetra.mea.controll.manager.UpdateManager;
import net.caldetra.mea.database.DatabaseHelper;
import net.caldetra.mea.network.core.NetworkController;
import net.caldetra.mea.services.TicketService;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.settings.InstanceSettings;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.dashboardTiles.ScheduleTile;
import net.caldetra.mea.view.customViews.dashboardTiles.VotingTile;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.ScheduleFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as Android would (the Application from the manifest, then MainActivity), lets the main
 * looper and the app's background work run until the screen settles, and reads what the screen shows.
 */
public final class AppDriver {
    private static final long SETTLE_QUIET_MS = 4000;
    private static final long SETTLE_MAX_MS = 30000;

    private static AppDriver last;

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    private AppDriver(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Starts the stand-in servers and the app; link, when given, is one of the app's own deep links. */
    public static AppDriver launch(String link) throws Exception {
        if (Boolean.getBoolean("mea.log")) {
            ShadowLog.stream = System.out;  // the app's log, with -Dmea.log=true
        }
        StubServers.ensureStarted();
        bindServicesAsAndroidDoes();
        freshProcess();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        if (link != null && !link.isEmpty()) {
            intent.putExtra("net.caldetra.keyExtra", link);
        }
        AppDriver driver = new AppDriver(Robolectric.buildActivity(MainActivity.class, intent).setup());
        last = driver;
        driver.settle();
        return driver;
    }

    /** Launches the app and logs in through the splash and the login mask, as a user does (the terms box, after "Save password", ticked). */
    public static AppDriver loginAs(String username, String password) throws Exception {
        return launch("").tap("Start now").tap("To login").type(0, username).type(1, password)
                .check(1).tap("Login");
    }

    /** Android builds the activity again from its saved state, as after its process ended: the shown screens come back as the system makes them. */
    public AppDriver recreate() throws InterruptedException {
        controller.recreate();
        last = new AppDriver(controller);
        return last.settle();
    }

    /** Android hands a bound service's binder to the app; Robolectric does so only for what it is told. */
    private static void bindServicesAsAndroidDoes() {
        Application app = RuntimeEnvironment.getApplication();
        TicketService ticketService = Robolectric.buildService(TicketService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TicketService.class),
                ticketService.onBind(new Intent(app, TicketService.class)));
    }

    /**
     * Each test gets a new Application, but the app's singletons live as long as the JVM: the
     * previous run's activity is ended, the settings emptied, the login state, the open database and
     * the side menu dropped before the environment is set up again, as after a fresh install.
     */
    private static void freshProcess() throws Exception {
        if (last != null) {
            try {
                last.controller.pause().stop().destroy();
            } catch (Throwable alreadyGone) {
                // the previous test's environment is torn down already
            }
        }
        // the old run's requests and syncs end, and what they hand to the main thread runs, before
        // the state they leave is dropped, as the old process would have ended with them
        for (int round = 0; round < 5; round++) {
            for (int i = 0; i < 300 && appWorking(); i++) {
                Thread.sleep(100);
            }
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable oldScreenGone) {
                // the work finished for a screen that no longer exists
            }
        }
        GlobalPreferences.getInstance().deleteSharedPreferences();
        UserPreferences.INSTANCE.initUserPreferences("standardUser");  // the new app's (empty) files
        setStatic(UserPreferences.class, "mEncryptedRuntimeSession", "");
        setStatic(UserManager.class, "mLoggedIn", false);
        setStatic(DatabaseHelper.class, "sOpenHelper", null);  // opened again in the new app's folder
        setStatic(DatabaseHelper.class, "sMarketOpenHelper", null);
        dropQuerySingletons();
        MainMenuFragment.reset();
        setStatic(ScheduleFragment.class, "sBackFromDetailsDay", null);
        setStatic(NotificationController.class, "sInstance", null);  // and the listeners of old screens with it
        setStatic(NotificationController.class, "sBigModeInstance", null);
        MeaSystemNotificationManager.clearNewsNotificationResultList();  // no grouped push of the old run
        MeaSystemNotificationManager.clearChatNotificationResultList();
        MeaSystemNotificationManager.clearReminderNotificationResultList();
        NetworkController.INSTANCE.cancelAllRequests();  // and no request counted as running any more
        setStatic(NetworkController.class, "currentConcurrentRequests", 0);
        setStatic(NetworkController.class, "isTryingToRecoverSession", false);
        setStatic(UpdateManager.class, "isCurrentlyRunning", false);
        setStatic(UpdateManager.class, "updateAlertAlreadyShowing", false);
        java.lang.reflect.Field pending = PushController.class.getDeclaredField("sPending");  // no in-app notice of the old run waits
        pending.setAccessible(true);
        ((List<?>) pending.get(null)).clear();
        setStatic(PushController.class, "sPaused", false);
        setStatic(TicketController.class, "sInstance", null);  // no service connection of the old run
        setStatic(TicketController.class, "serviceBound", false);
        setStatic(InstanceController.class, "instance", null);  // no listener of the old run (push registration) on entering an event
        InstanceSettings.INSTANCE.setSettings(Main.getContext().getSharedPreferences("prefsInstance", Context.MODE_PRIVATE));  // the new app's file
        Controller.getInstance().initEnvironment();
    }

    /** The data classes keep their instance, session and DAOs of the database they first met; new ones meet the new one. */
    private static void dropQuerySingletons() throws Exception {
        for (String pkg : new String[]{"net.caldetra.mea.database", "net.caldetra.mea.database.customQueries"}) {
            List<String> names = new ArrayList<>();
            for (java.net.URL url : java.util.Collections.list(AppDriver.class.getClassLoader().getResources(pkg.replace('.', '/')))) {
                if (url.getProtocol().equals("file")) {
                    names.addAll(java.util.Arrays.asList(new File(url.toURI()).list()));  // the app's classes and the tests'
                }
            }
            for (String name : names) {
                if (!name.endsWith(".class")) {
                    continue;
                }
                Class<?> type = Class.forName(pkg + "." + name.substring(0, name.length() - 6), false, AppDriver.class.getClassLoader());
                for (java.lang.reflect.Field f : type.getDeclaredFields()) {
                    String held = f.getType().getSimpleName();
                    boolean keeps = f.getType() == type || held.endsWith("Dao") || held.endsWith("DaoSession");
                    if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !java.lang.reflect.Modifier.isFinal(f.getModifiers()) && keeps) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        }
    }

    private static void setStatic(Class<?> type, String field, Object value) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The host's view of the app: in the foreground or not. */
    public void inForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                activity.getPackageName(), android.os.Process.myPid(), null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /**
     * Runs the main looper, its clock advancing, until what the screen shows has not changed for a while,
     * by our clock and by the app's (a slow machine's frames take longer: the app's delayed steps still run).
     */
    public AppDriver settle() throws InterruptedException {
        long start = System.currentTimeMillis();
        long quietSince = start;
        long appQuietSince = SystemClock.uptimeMillis();
        String last = null;
        while (System.currentTimeMillis() - start < SETTLE_MAX_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));  // the app's clock runs with ours
            drawFrame();  // as a device's display does: scrollers and drawers move while drawn
            String now = String.join("\n", steadyTexts());
            if (appWorking() || !now.equals(last)) {
                last = now;
                quietSince = System.currentTimeMillis();
                appQuietSince = SystemClock.uptimeMillis();
            } else if (System.currentTimeMillis() - quietSince > SETTLE_QUIET_MS
                    && SystemClock.uptimeMillis() - appQuietSince > SETTLE_QUIET_MS) {
                break;
            }
            Thread.sleep(50);
        }
        return this;
    }

    /** True while a thread runs the app's code, its HTTP or image loading, or the stand-in server (a request, an import), so a slow machine is waited for. */
    private static boolean appWorking() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread() || thread.getKey().getState() != Thread.State.RUNNABLE) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                String name = frame.getClassName();
                if (name.startsWith("net.caldetra.mea.") || name.startsWith("stubserver.") || name.startsWith("okhttp3.") || name.startsWith("com.bumptech.glide.")) {
                    return true;
                }
            }
        }
        return false;
    }

    private Bitmap frame;

    private void drawFrame() {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
                frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            }
            root.draw(new Canvas(frame));
        }
    }

    /** What the screen shows, less the dashboard's countdown and the tiles that cycle through their items by themselves. */
    private List<String> steadyTexts() {
        List<String> texts = visibleTexts();
        List<String> ticking = new ArrayList<>();
        collectTicking(activity.getWindow().getDecorView(), ticking);
        texts.removeAll(ticking);
        return texts;
    }

    private static void collectTicking(View view, List<String> out) {
        if (view.getId() == R.id.countdownView || view instanceof ScheduleTile || view instanceof VotingTile) {
            collect(view, out);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTicking(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The texts the screen shows, top down, then those of an open dialog and the last toast. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            texts.add("[toast] " + toast);
        }
        return texts;
    }

    private static void collect(View root, List<String> out) {
        List<View> views = new ArrayList<>();
        gather(root, views);
        views.sort((a, b) -> {
            int[] pa = new int[2], pb = new int[2];
            a.getLocationOnScreen(pa);
            b.getLocationOnScreen(pb);
            return pa[1] != pb[1] ? Integer.compare(pa[1], pb[1]) : Integer.compare(pa[0], pb[0]);
        });
        for (View v : views) {
            out.add(((TextView) v).getText().toString().trim());
        }
    }

    private static void gather(View view, List<View> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText() != null
                && ((TextView) view).getText().toString().trim().length() > 0) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                gather(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Picks the side menu's entry with this label as a tap on its row does: the menu list holds more
     * rows than show, and the same label may stand on a dashboard tile too.
     */
    public AppDriver menu(String label) throws InterruptedException {
        if (((ListView) activity.findViewById(R.id.menuList)).getCount() == 0) {
            tap("Menu");  // the drawer builds its entries when first shown
        }
        for (int tries = 0; tries < 5; tries++, settle()) {  // and fills them once the first sync is done
            ListView list = activity.findViewById(R.id.menuList);
            for (int i = 0; i < list.getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (label.equals(((TextView) row.findViewById(R.id.menuItemLabel)).getText().toString())) {
                    list.performItemClick(row, i, list.getItemIdAtPosition(i));
                    return settle();
                }
            }
        }
        throw new AssertionError("no menu entry " + label + "; the screen shows " + visibleTexts());
    }

    /** Taps as {@link #tap} does; while the side menu is open, its entry of that label, as the menu covers the screen. */
    public AppDriver tapOnTop(String text) throws InterruptedException {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ListView list = activity.findViewById(R.id.menuList);
        for (int i = 0; drawer != null && drawer.isDrawerOpen(Gravity.START) && i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.menuItemLabel)).getText().toString())) {
                return menu(text);
            }
        }
        return tap(text);
    }

    /**
     * Taps the shown view whose text is the given one (or its nearest clickable parent), scrolling the
     * shown lists down as a user would until it shows, then settles; fails where the app keeps that view disabled.
     */
    public AppDriver tap(String text) throws InterruptedException {
        View target = findShown(text);
        for (int i = 0; target == null && i < 40 && scrollDown(activity.getWindow().getDecorView()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));  // a frame: the list lays out its new rows
            drawFrame();
            target = findShown(text);
        }
        if (target == null) {
            throw new AssertionError("nothing shows \"" + text + "\"; the screen shows " + visibleTexts());
        }
        View clickable = target;
        while (!clickable.isClickable() && clickable.getParent() instanceof View
                && !(clickable.getParent() instanceof AdapterView)) {
            clickable = (View) clickable.getParent();
        }
        if (!target.isEnabled() || !clickable.isEnabled()) {
            throw new AssertionError("\"" + text + "\" is disabled: the app takes no tap on it; the screen shows " + visibleTexts());
        }
        if (!clickable.isClickable() && clickable.getParent() instanceof AdapterView) {
            // a list row: the list hands the tap to its item listener, as a touch on the row does
            AdapterView<?> list = (AdapterView<?>) clickable.getParent();
            int position = list.getPositionForView(clickable);
            list.performItemClick(clickable, position, list.getItemIdAtPosition(position));
        } else {
            (clickable.isClickable() ? clickable : target).performClick();
        }
        return settle();
    }

    private View findShown(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View target = dialog != null && dialog.isShowing() && dialog.getWindow() != null
                ? find(dialog.getWindow().getDecorView(), text) : null;
        return target != null ? target : find(activity.getWindow().getDecorView(), text);
    }

    /** Scrolls every shown list or scroll view that can go further down by half its height; false if none could. */
    private static boolean scrollDown(View view) {
        if (!view.isShown()) {
            return false;
        }
        boolean scrolled = false;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrolled |= scrollDown(((ViewGroup) view).getChildAt(i));
            }
        }
        if (!scrolled && view.canScrollVertically(1)) {
            if (view instanceof AbsListView) {
                ((AbsListView) view).scrollListBy(view.getHeight() / 2);
            } else {
                view.scrollBy(0, view.getHeight() / 2);
            }
            scrolled = true;
        }
        return scrolled;
    }

    /** Types text into the first shown input field, of an open dialog first, then settles. */
    public AppDriver type(String text) throws InterruptedException {
        return type(0, text);
    }

    /** Types text into the index-th shown input field (top down), of an open dialog first, then settles. */
    public AppDriver type(int index, String text) throws InterruptedException {
        List<EditText> fields = shown(EditText.class);
        if (fields.size() <= index) {
            throw new AssertionError("no input field " + index + " shows; the screen shows " + visibleTexts());
        }
        fields.get(index).setText(text);
        return settle();
    }

    /** Taps the index-th shown check box (top down), of an open dialog first, ticking it (or unticking a ticked one), then settles. */
    public AppDriver check(int index) throws InterruptedException {
        List<CheckBox> boxes = shown(CheckBox.class);
        if (boxes.size() <= index) {
            throw new AssertionError("no check box " + index + " shows; the screen shows " + visibleTexts());
        }
        if (!boxes.get(index).isEnabled()) {
            throw new AssertionError("check box " + index + " is disabled: the app takes no tap on it; the screen shows " + visibleTexts());
        }
        boxes.get(index).performClick();
        return settle();
    }

    /** The shown views of the type (top down), of an open dialog if it has any, else of the screen. */
    private <T extends View> List<T> shown(Class<T> type) {
        List<T> found = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            shown(dialog.getWindow().getDecorView(), type, found);
        }
        if (found.isEmpty()) {
            shown(activity.getWindow().getDecorView(), type, found);
        }
        return found;
    }

    private static <T extends View> void shown(View view, Class<T> type, List<T> out) {
        if (!view.isShown()) {
            return;
        }
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the screen into a PNG; false where the graphics of this machine can't draw it. */
    public boolean screenshot(File png) {
        try {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Throwable t) {
            return false;
        }
    }
}
