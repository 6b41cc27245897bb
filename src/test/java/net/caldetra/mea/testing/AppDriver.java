package net.caldetra.mea.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.fragments.MainMenuFragment;

import org.robolectric.Robolectric;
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

    /**
     * Each test gets a new Application, but the app's singletons live as long as the JVM: the
     * previous run's activity is ended, the settings emptied and the side menu dropped before the
     * environment is set up again, as after a fresh install.
     */
    private static void freshProcess() throws Exception {
        if (last != null) {
            try {
                last.controller.pause().stop().destroy();
            } catch (Throwable alreadyGone) {
                // the previous test's environment is torn down already
            }
        }
        GlobalPreferences.getInstance().deleteSharedPreferences();
        MainMenuFragment.reset();
        Controller.getInstance().initEnvironment();
    }

    /** Runs the main looper, its clock advancing, until what the screen shows has not changed for a while. */
    public AppDriver settle() throws InterruptedException {
        long start = System.currentTimeMillis();
        long quietSince = start;
        String last = null;
        while (System.currentTimeMillis() - start < SETTLE_MAX_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));  // the app's clock runs with ours
            drawFrame();  // as a device's display does: scrollers and drawers move while drawn
            String now = String.join("\n", visibleTexts());
            if (!now.equals(last)) {
                last = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > SETTLE_QUIET_MS) {
                break;
            }
            Thread.sleep(50);
        }
        return this;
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

    /** Taps the shown view whose text is the given one (or its nearest clickable parent), then settles. */
    public AppDriver tap(String text) throws InterruptedException {
        View target = find(activity.getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (target == null && dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            target = find(dialog.getWindow().getDecorView(), text);
        }
        if (target == null) {
            throw new AssertionError("nothing shows \"" + text + "\"; the screen shows " + visibleTexts());
        }
        View clickable = target;
        while (!clickable.isClickable() && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        (clickable.isClickable() ? clickable : target).performClick();
        return settle();
    }

    /** Types text into the first shown input field, of an open dialog first, then settles. */
    public AppDriver type(String text) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog != null && dialog.isShowing() && dialog.getWindow() != null
                ? firstField(dialog.getWindow().getDecorView()) : null;
        if (field == null) {
            field = firstField(activity.getWindow().getDecorView());
        }
        if (field == null) {
            throw new AssertionError("no input field shows; the screen shows " + visibleTexts());
        }
        field.setText(text);
        return settle();
    }

    private static EditText firstField(View view) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstField(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
