/*
 * Inflates layouts with the app theme inside a Robolectric activity. The first test walks every
 * field of R.layout, skips those without an XML file in src/main/res/layout, inflates the rest and
 * records each failure as the layout name with its innermost cause, so one run reports every
 * broken layout. The second test inflates a fixed table of layout, view id and expected class and
 * records each view that is absent or of another type. Both join their failures into one string
 * and compare it with the empty string, so the assertion message lists all of them at once.
 */
package net.caldetra.mea.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaIconImageView;
import net.caldetra.mea.view.customViews.text.MeaLightTextView;
import net.caldetra.mea.view.customViews.editText.MeaRegularEditText;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every screen of the app is built from its layout: each one inflates, and the views its code casts are there. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * Shared by both tests and rebuilt before each one; the parent supplies the context and, in
     * the table test, layout parameters without attaching.
     */
    private LayoutInflater mInflater;
    private ViewGroup mParent;

    @Before
    public void setUp() {
        // The activity is built but not created, so only its context and theme are used; the theme
        // is set before the inflater is taken so themed attributes resolve.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        activity.setTheme(R.style.AppTheme);
        mInflater = LayoutInflater.from(activity);
        mParent = new FrameLayout(activity);
    }

    @Test
    public void everyAppLayoutInflatesWithTheAppTheme() throws Exception {
        // mea.basedir falls back to the working directory, so without the property the test must
        // run from the project root.
        File resDir = new File(System.getProperty("mea.basedir", "."), "src/main/res/layout");
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        // R.layout also holds fields of libraries' layouts; only those with a file in the app's
        // own folder are inflated.
        for (Field field : R.layout.class.getFields()) {
            if (!new File(resDir, field.getName() + ".xml").exists()) {
                continue; // a library's layout
            }
            try {
                // a <merge> layout needs its parent to attach to
                mInflater.inflate(field.getInt(null), new FrameLayout(mParent.getContext()), isMerge(new File(resDir, field.getName() + ".xml")));
                inflated++;
            } catch (Exception e) {
                // Inflation wraps the real error in layers of exceptions, so the loop walks down
                // to the innermost cause, the one that names the actual problem.
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.add(field.getName() + ": " + cause);
            }
        }
        // Guards against a pass with nothing checked, as when resDir is wrong and every layout is
        // skipped: more than 100 layouts must inflate.
        assertTrue("layouts inflated: " + inflated, inflated > 100);
        assertEquals("", String.join("\n", failures));
    }

    private static boolean isMerge(File xml) throws Exception {
        // A plain text search, so "<merge" anywhere in the file, even inside an XML comment, marks
        // the layout as a merge.
        return new String(java.nio.file.Files.readAllBytes(xml.toPath()), "UTF-8").contains("<merge");
    }

    /** The ids and casts of the code that inflates these layouts (BasicActivity, SplashscreenGlobalFragment, LoginFragment, DashboardFragment, MeaFragment). */
    @Test
    public void keyLayoutsHoldTheViewsTheirCodeLooksUp() {
        // Each row holds a layout id, a view id and the class the found view must be an instance
        // of; a superclass such as ViewGroup accepts any subclass.
        Object[][] table = {
                {R.layout.activity_main, R.id.mainView, ViewGroup.class},
                {R.layout.activity_main, R.id.nav_view, ViewGroup.class},
                {R.layout.splashscreen, R.id.loginButton, MeaButton.class},
                {R.layout.splashscreen, R.id.skipButton, MeaButton.class},
                {R.layout.splashscreen, R.id.imprint, MeaRegularTextView.class},
                {R.layout.splashscreen, R.id.registerNow, MeaRegularTextView.class},
                {R.layout.splashscreen, R.id.loginMaskLayout, RelativeLayout.class},
                {R.layout.splashscreen, R.id.loginMaskShadow, RelativeLayout.class},
                {R.layout.splashscreen, R.id.loginMaskCloseButton, ImageView.class},
                {R.layout.login, R.id.app_bar_layout, AppBarLayout.class},
                {R.layout.login, R.id.loginMask, LinearLayout.class},
                {R.layout.login, R.id.loginButton, MeaButton.class},
                {R.layout.login, R.id.loginEye, MeaIconImageView.class},
                {R.layout.login, R.id.loginUsernameInput, MeaRegularEditText.class},
                {R.layout.login, R.id.loginPasswordInput, MeaRegularEditText.class},
                {R.layout.login, R.id.loginForgotPassword, MeaRegularTextView.class},
                {R.layout.login, R.id.savePasswordCheckbox, CheckBox.class},
                {R.layout.login, R.id.termsCheckbox, CheckBox.class},
                {R.layout.login, R.id.policyCheckbox, CheckBox.class},
                {R.layout.dashboard_fragment, R.id.tilesContainer, LinearLayout.class},
                {R.layout.dashboard_fragment, R.id.dashboardLayout, ViewGroup.class},
                {R.layout.dashboard_2_tiles_frame, R.id.leftTile, LinearLayout.class},
                {R.layout.dashboard_2_tiles_frame, R.id.rightTile, LinearLayout.class},
                {R.layout.title_bar, R.id.titleMenuIcon, ImageView.class},
                {R.layout.title_bar, R.id.titleMenuButton, TextView.class},
                {R.layout.title_bar, R.id.titleTextView, TextView.class},
                {R.layout.title_bar, R.id.titleIcon, ImageView.class},
                {R.layout.title_bar, R.id.leftMultiPurposeText, MeaLightTextView.class},
                {R.layout.title_bar, R.id.search_view, SearchView.class},
                {R.layout.title_bar, R.id.rightIcon, ImageView.class},
                {R.layout.title_bar, R.id.rightText, MeaRegularTextView.class},
        };
        List<String> failures = new ArrayList<>();
        for (Object[] row : table) {
            // A layout listed in several rows is inflated again for each row, so each lookup runs
            // on a fresh tree that is not attached to mParent.
            View layout = mInflater.inflate((Integer) row[0], mParent, false);
            View view = layout.findViewById((Integer) row[1]);
            Class<?> type = (Class<?>) row[2];
            if (view == null || !type.isInstance(view)) {
                // Resource entry names turn the ids into readable text, e.g. "login/loginEye:
                // missing, wanted MeaIconImageView".
                failures.add(layout.getResources().getResourceEntryName((Integer) row[0]) + "/"
                        + layout.getResources().getResourceEntryName((Integer) row[1]) + ": "
                        + (view == null ? "missing" : view.getClass().getSimpleName()) + ", wanted " + type.getSimpleName());
            }
        }
        assertEquals("", String.join("\n", failures));
    }
}
