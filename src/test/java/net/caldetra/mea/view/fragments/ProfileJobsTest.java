package net.caldetra.mea.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.ReminderQueries;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.testing.AppDriver;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.view.customViews.MeaToggle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * From MainActivity against the stand-in servers: profile
 * editing, convention onboarding, imprint, terms approval, profile hub and logout,
 * settings. Accounts paula, carl and jonas are this
 * class's own (stubs/data/accounts.json), as their state changes on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /** The splash, once its image has loaded ("Start now" shows). */
    static AppDriver splash() throws Exception {
        AppDriver app = AppDriver.launch("");
        for (int i = 0; i < 5 && !app.visibleTexts().contains("Start now"); i++) {
            app.settle();
        }
        return app;
    }

    static AppDriver login(String user, String password) throws Exception {
        AppDriver app = splash().tap("Start now").tap("To login").type(0, user).type(1, password)
                .check(1).tap("Login");
        return whileShowing(app, "Please wait");
    }

    /** Settles again until the screen shows the text (work that runs on after a quiet screen). */
    static AppDriver until(AppDriver app, String text) throws Exception {
        for (int i = 0; i < 8 && !app.visibleTexts().contains(text); i++) {
            app.settle();
        }
        return app;
    }

    /** Settles again while the screen still shows the text (a sync or a download in progress). */
    static AppDriver whileShowing(AppDriver app, String text) throws Exception {
        for (int i = 0; i < 5 && app.visibleTexts().contains(text); i++) {
            app.settle();
        }
        return app;
    }

    static boolean shows(AppDriver app, String... texts) {
        return app.visibleTexts().containsAll(Arrays.asList(texts));
    }

    /** Taps the entry of the list in the open dialog (a language list, say). */
    static AppDriver tapListItemInDialog(AppDriver app, String text) throws Exception {
        return tapListItem(app, ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    static AppDriver tapListItem(AppDriver app, View root, String text) throws Exception {
        View item = find(root, text);
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) item.getParent();
        int position = list.getPositionForView(item);
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        return app.settle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void editedNameAndXingLinkShowAfterReopening() throws Exception {
        AppDriver app = login("paula", "Summit#2024").tap("Menu").tap("Paula Hess").tap("Profile");
        app.type(0, "Paulina").type(4, "https://www.xing.com/profile/Paulina_Hess").tap("Save");
        assertTrue(app.visibleTexts().toString(), shows(app, "Paulina Hess", "Profile"));

        List<String> reopened = app.tap("Profile").visibleTexts();
        assertTrue(reopened.toString(), reopened.containsAll(Arrays.asList("Paulina", "Hess", "XING profile")));
    }

    // carl's setup for the Energy Summit is not complete; the three privacy switches are
    // saved each as picked (visible and chat apart), as his profile's privacy page shows afterwards
    @Test
    public void firstEntryRunsPrivacyProfileAndTagsSetupIntoDashboard() throws Exception {
        AppDriver app = login("carl", "Summit#2024");
        assertTrue(app.visibleTexts().toString(), shows(app, "Decide who can see and contact you", "Show my e-mail address", "Chat enabled"));
        pick(app, R.id.visibleToggle, true);
        pick(app, R.id.mailToggle, true);
        pick(app, R.id.chatToggle, false);

        assertTrue(app.tap("Next").visibleTexts().toString(), shows(app, "Tell the others about yourself", "First name", "Carl"));
        assertTrue(app.tap("Next").visibleTexts().toString(), shows(app, "Pick your interests", "I offer", "I am looking for"));
        List<String> dashboard = app.tap("Finalize").visibleTexts();
        assertTrue(dashboard.toString(), dashboard.contains("Welcome to the Energy Summit"));
        assertTrue(UserManager.INSTANCE.isLoggedIn());

        app.tap("Menu").tap("Carl Vogt").tap("Privacy");
        assertTrue("visible", ((MeaToggle) app.activity.findViewById(R.id.visibleToggle)).isChecked());
        assertTrue("e-mail", ((MeaToggle) app.activity.findViewById(R.id.mailToggle)).isChecked());
        assertFalse("chat", ((MeaToggle) app.activity.findViewById(R.id.chatToggle)).isChecked());
    }

    /** Taps the Yes or No side of the shown switch. */
    static AppDriver pick(AppDriver app, int toggle, boolean yes) throws Exception {
        ((MeaToggle) app.activity.findViewById(toggle)).getChildAt(yes ? 0 : 1).performClick();
        return app.settle();
    }

    // each tab's text (the pager lays out the tabs beside the shown one), a licence's detail
    @Test
    public void imprintTabsAndLicenceDetailFromSplash() throws Exception {
        AppDriver app = splash().tap("Start now").tap("Imprint");
        assertTrue(app.visibleTexts().toString(), shows(app, "Imprint", "Privacy", "Terms", "Cookies", "Licences",
                "Caldetra Events GmbH, Example Street 1, 10115 Berlin", "Privacy policy: we store what you enter in your profile."));

        assertTrue(app.tap("Terms").visibleTexts().toString(), shows(app, "Terms of use: be kind.", "This app stores a session cookie only."));
        assertTrue(app.tap("Licences").visibleTexts().toString(), shows(app, "Android Support Library", "The Android Open Source Project"));
        List<String> detail = app.tap("Android Support Library").visibleTexts();
        assertTrue(detail.toString(), detail.containsAll(Arrays.asList("Author", "The Android Open Source Project", "Licence",
                "Apache License 2.0", "https://developer.android.com/topic/libraries/support-library")));
        List<String> restored = app.recreate().visibleTexts();  // the detail is built again from its saved state
        assertTrue(restored.toString(), restored.containsAll(Arrays.asList("The Android Open Source Project", "Apache License 2.0")));
    }

    @Test
    public void acceptingTheTermsStoresTheApproval() throws Exception {
        AppDriver app = login("anna", "Summit#2024").menu("Terms of participation");
        assertTrue(app.visibleTexts().toString(), shows(app, "Approval", "Please accept the terms of use.", "Decline", "Accept"));

        List<String> after = app.tap("Accept").visibleTexts();
        assertFalse(after.toString(), after.contains("Please accept the terms of use."));
        assertTrue(approvalStored(app));
        DrawerLayout drawer = app.tap("Menu").activity.findViewById(R.id.drawer_layout);
        assertTrue("the menu opens again", drawer.isDrawerOpen(Gravity.START));
    }

    /** GlobalPreferences keeps the approval without a getter: read in the settings it writes to. */
    static boolean approvalStored(AppDriver app) throws Exception {
        java.lang.reflect.Field field = GlobalPreferences.class.getDeclaredField("mPreferences");
        field.setAccessible(true);
        return ((SharedPreferences) field.get(GlobalPreferences.getInstance())).getAll().entrySet().stream()
                .anyMatch(e -> e.getKey().startsWith("approvalAccepted") && Boolean.TRUE.equals(e.getValue()));
    }

    // the profile hub, over the agenda (jonas, as he stars a session and sets a reminder); logging in again
    // fills the side menu and brings planner and reminder back from the server
    @Test
    public void profileHubShowsNameAndEntriesAndLogoutLeadsToSplash() throws Exception {
        AppDriver app = login("jonas", "Summit#2024").menu("Programme").tap(AgendaJobsTest.day(1)).tap("Grid workshop")
                .tap("To planner").tap("Reminder").tap("15").tap("Save");
        app.activity.onBackPressed();
        app.settle().menu("Home").menu("Programme").tap("Menu").tap("Jonas Keller");  // the dashboard checks the versions
        assertTrue(app.visibleTexts().toString(), shows(app, "My profile", "Jonas Keller", "Show ticket", "Profile", "Account", "Privacy", "Logout"));

        List<String> splash = app.tap("Logout").visibleTexts();
        assertTrue(splash.toString(), splash.contains("Start now"));
        assertFalse(UserManager.INSTANCE.isLoggedIn());

        app.tap("Start now").tap("To login").type(0, "jonas").type(1, "Summit#2024").check(1).tap("Login");
        List<String> planner = whileShowing(app, "Please wait").menu("My planner").tap(AgendaJobsTest.day(1)).visibleTexts();
        assertTrue(planner.toString(), planner.contains("Grid workshop"));
        assertEquals(15, (int) ReminderQueries.getInstance().getReminderForBlock(305L).getRemindSpan());
    }

    // the ticket in the app: the profile hub's "Show ticket" shows the holder and the ticket code
    @Test
    public void showTicketShowsHolderAndCode() throws Exception {
        AppDriver app = login("anna", "Summit#2024").tap("Menu").tap("Anna Berg").tap("Show ticket");
        assertTrue(app.visibleTexts().toString(), shows(app, "T-1-ANNA", "Dr. Anna Berg"));
    }

    @Test
    public void settingsSwitchLanguageAndReloadContentInIt() throws Exception {
        AppDriver app = login("anna", "Summit#2024").menu("Settings");
        assertTrue(app.visibleTexts().toString(), shows(app, "Settings", "Push notifications", "Usage statistics", "Versions", "Content"));

        app.tap("Send anonymous usage statistics");
        assertFalse(GlobalPreferences.getInstance().getUserEnabledTracking());

        app.tap("English (EN)");
        List<String> german = tapListItemInDialog(app, "Deutsch").visibleTexts();
        assertTrue(german.toString(), german.contains("Willkommen zum Energiegipfel"));
        assertEquals("de", GlobalPreferences.getInstance().getCurrentLanguage());
    }
}
