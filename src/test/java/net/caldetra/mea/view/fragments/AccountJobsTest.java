package net.caldetra.mea.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.caldetra.mea.R;
import net.caldetra.mea.network.core.RestClient;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.testing.AppDriver;
import net.caldetra.mea.testing.StubServers;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.view.customViews.editText.MeaLabeledEditTextView;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account jobs from the app's start against the stand-in CMS: login, SAML login, registration,
 * first password from a mail link, password reset, forgotten user name, e-mail change link,
 * two-factor login and setup, the expired-password redirect and account deletion; each with a harmless
 * mistake on the way. Accounts whose state changes are their own (stubs/data/accounts.json: rita, eva,
 * ida, otto, sign-ups).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** The newest mail (or SMS) the stand-in CMS sent to the address. */
    public static JSONObject lastMail(String to) throws Exception {
        JSONArray mails = new JSONArray(StubServers.editor("GET", "mails", null));
        for (int i = mails.length() - 1; i >= 0; i--) {
            if (to.equals(mails.getJSONObject(i).optString("to"))) {
                return mails.getJSONObject(i);
            }
        }
        throw new AssertionError("no mail to " + to);
    }

    /** A call to the stand-in CMS as another device of the user makes it (form or JSON body). */
    static JSONObject api(String path, String body) throws Exception {
        StubServers.ensureStarted();
        MediaType type = MediaType.parse(body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
        Request request = new Request.Builder().url("https://cms-server.example/conference/api/" + path)
                .post(RequestBody.create(type, body)).build();
        try (Response r = RestClient.INSTANCE.getClient().httpClient.newCall(request).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** The running app gets one of its deep links (a tapped mail link): Android pauses it, hands it the intent, resumes it. */
    public static AppDriver open(AppDriver app, String link) throws Exception {
        app.controller.pause().newIntent(new Intent(Intent.ACTION_VIEW).putExtra("net.caldetra.keyExtra", link)).resume();
        return app.settle();
    }

    /** Entering a convention runs a chain of calls; on a busy machine one may keep the screen still longer than a settle waits. */
    static List<String> waitFor(AppDriver app, String text) throws Exception {
        for (int i = 0; i < 4 && !app.visibleTexts().contains(text); i++) {
            app.settle();
        }
        return app.visibleTexts();
    }

    static AppDriver loginMask() throws Exception {
        return AppDriver.launch("").tap("Start now").tap("To login");
    }

    /**
     * A test that ends logged in (SAML keeps "stay logged in") would leave the next launch logged in,
     * and inside a convention the stopped activity starts the lock-screen ticket service: end both.
     */
    @After
    public void endSession() {
        UserPreferences.INSTANCE.clearUser();
        GlobalPreferences.getInstance().setCurrentConvention("");
    }

    @Test
    public void loginWrongPasswordThenRightOpensConvention() throws Exception {
        AppDriver app = loginMask().type(0, "anna").type(1, "Summer#2024").check(1).tap("Login");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("User name or password is wrong"));

        List<String> dashboard = waitFor(app.type(1, "Summit#2024").tap("Login"), "Welcome to the Energy Summit");
        assertTrue(dashboard.toString(), dashboard.contains("Welcome to the Energy Summit"));
    }

    @Test
    public void samlLoginThroughIdentityProviderPage() throws Exception {
        AppDriver app = AppDriver.launch("").tap("Start now").tap("Caldetra ID").tap("Accept");
        WebView web = app.activity.findViewById(R.id.meaWebView);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://cms-server.example/authenticate/request/1/android", page);

        // a callback with a token the CMS never issued: the session can't be had
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect("callback:saml/forged"));
        assertTrue(app.settle().visibleTexts().toString(), app.visibleTexts().contains("[toast] The login could not be completed"));

        // the user signs in on the identity provider's page, which redirects to the app's callback
        OkHttpClient browser = RestClient.INSTANCE.getClient().httpClient.newBuilder().followRedirects(false).build();
        Request signIn = new Request.Builder().url(page)
                .post(new FormBody.Builder().add("username", "anna").add("password", "Summit#2024").build()).build();
        String callback;
        try (Response r = browser.newCall(signIn).execute()) {
            callback = r.header("Location");
        }
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect(callback));
        List<String> dashboard = waitFor(app.settle(), "Welcome to the Energy Summit");
        assertTrue(dashboard.toString(), dashboard.contains("Welcome to the Energy Summit"));
    }

    private static WebResourceRequest redirect(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void registrationSendsSetupMail() throws Exception {
        AppDriver app = AppDriver.launch("").tap("Start now").tap("Create account")
                .type(0, "nora@example").check(0).check(1).tap("Register");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("This e-mail address is not valid"));

        List<String> mask = app.type(0, "nora@example.org").tap("Register").visibleTexts();
        assertTrue(lastMail("nora@example.org").getString("link").startsWith("setup/"));
        assertTrue(mask.toString(), mask.contains("To login"));
    }

    @Test
    public void setupLinkSetsFirstPasswordThenProfile() throws Exception {
        api("me/register", "person_email=sven%40example.org");
        AppDriver app = AppDriver.launch(lastMail("sven@example.org").getString("link")).type(0, "Sunrise#2025").type(1, "Sunrise#2024").tap("Next");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("The passwords do not match"));

        List<String> profile = app.type(1, "Sunrise#2025").tap("Next").visibleTexts();
        assertTrue(profile.toString(), profile.containsAll(Arrays.asList("Tell the others about yourself", "First name", "Save")));
        app.type(0, "Sven").type(1, "Olsen").tap("Save");
        JSONObject login = api("me/login", "username=sven%40example.org&password=Sunrise%232025");
        assertEquals("Sven", login.getJSONObject("profile").getString("person_firstname"));
    }

    @Test
    public void forgotPasswordMailLinkSetsNewPassword() throws Exception {
        AppDriver app = loginMask().tap("Forgot password?").type(0, "rita").tap("Send");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Login"));

        String link = lastMail("rita@example.org").getString("link");
        open(app, link.replace("password/", "password/0")).type(0, "Fresh#2025x").type(1, "Fresh#2025x").tap("Finalize");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("This link is no longer valid"));

        open(app, link).type(0, "letmein1").type(1, "letmein1").tap("Finalize");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("This password is too easy to guess"));

        app.type(0, "Fresh#2025x").type(1, "Fresh#2025x").tap("Finalize");
        List<String> list = waitFor(app.type(0, "rita").type(1, "Fresh#2025x").check(1).tap("Login"), "Your settings for this event");
        assertTrue(list.toString(), list.contains("Your settings for this event"));
    }

    @Test
    public void forgotUsernameIsMailed() throws Exception {
        AppDriver app = loginMask().tap("Forgot user name?").type(0, "anna@example").tap("Send");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("This e-mail address is not valid"));

        List<String> login = app.type(0, "anna@example.org").tap("Send").visibleTexts();
        assertTrue(lastMail("anna@example.org").getString("text").endsWith(" anna"));
        assertTrue(login.toString(), login.contains("Login"));
    }

    @Test
    public void changeEmailLinkConfirmsNewAddress() throws Exception {
        JSONObject login = api("me/login", "username=eva&password=Summit%232024");
        api("me/account/" + login.getString("identifier"), "{\"current_password\":\"Summit#2024\",\"email\":\"eva.stein@example.org\"}");
        String link = lastMail("eva.stein@example.org").getString("link");

        AppDriver app = open(AppDriver.launch("").tap("Start now"), link.replace("change-email/", "change-email/0"));
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("[toast] This link is no longer valid"));
        assertTrue(open(app, link).visibleTexts().contains("[toast] Email has changed"));
        assertEquals("eva.stein@example.org", api("me/login", "username=eva&password=Summit%232024").getJSONObject("profile").getString("person_email"));
    }

    @Test
    public void twoFactorLoginWithSmsCodeAndResend() throws Exception {
        AppDriver app = loginMask().type(0, "ben").type(1, "Summit#2024").check(1).tap("Login");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("We sent a code to *********4567"));
        String first = lastMail("+491701234567").getString("token");

        app.tap("Resend code");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("[toast] The code was sent again"));
        String second = lastMail("+491701234567").getString("token");
        focusCode(app);
        if (!first.equals(second)) {
            app.type(0, first).tap("Finalize");
            assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("The code is wrong"));
        }
        List<String> dashboard = waitFor(app.type(0, second).tap("Finalize"), "Welcome to the Energy Summit");
        assertTrue(dashboard.toString(), dashboard.contains("Welcome to the Energy Summit"));
    }

    // with two-factor on and no mobile number stored, the login asks for a phone number
    // first; the code sent there opens the convention
    @Test
    public void twoFactorSetupAsksPhoneNumberThenCode() throws Exception {
        StubServers.ensureStarted();  // the CMS turns two-factor on for all, and off again for the other tests
        StubServers.editor("POST", "config", "{\"security\":{\"2_factor_auth\":{\"enabled\":true}}}");
        try {
            AppDriver app = loginMask().type(0, "ida").type(1, "Summit#2024").check(1).tap("Login");
            shadowOf(app.activity).setCurrentFocus(((MeaLabeledEditTextView) app.activity.findViewById(R.id.phoneNumber)).getInputView());
            app.type(0, "call me").tap("Next");
            assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("#Format error"));

            app.type(0, "+49 170 5550199").tap("Next");
            assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("We sent a code to +49 170 5550199"));
            focusCode(app);
            List<String> dashboard = waitFor(app.type(0, lastMail("+491705550199").getString("token")).tap("Finalize"), "Welcome to the Energy Summit");
            assertTrue(dashboard.toString(), dashboard.contains("Welcome to the Energy Summit"));
            assertEquals("2fa", api("me/login", "username=ida&password=Summit%232024").getString("status"));  // the number is kept
        } finally {
            StubServers.editor("POST", "config", "{\"security\":{\"2_factor_auth\":{\"enabled\":false}}}");
        }
    }

    /** The user types into the code field, so it has the focus (Robolectric's activity keeps its own). */
    static void focusCode(AppDriver app) {
        shadowOf(app.activity).setCurrentFocus(((MeaLabeledEditTextView) app.activity.findViewById(R.id.codeInput)).getInputView());
    }

    @Test
    public void expiredPasswordOpensProfileForChange() throws Exception {
        List<String> profile = AppDriver.loginAs("tom", "OldPass#2023").visibleTexts();
        assertTrue(profile.toString(), profile.containsAll(Arrays.asList("Tom Lind", "Account")));
        assertFalse(profile.contains("Login"));
    }

    // a session the server ended is renewed with the refresh token of a user who stays
    // logged in, and the call that met the ended session goes on
    @Test
    public void endedSessionIsRenewedSilently() throws Exception {
        AppDriver app = AppDriver.launch("").tap("Start now").tap("To login").type(0, "eva").type(1, "Summit#2024");
        app.check(0).check(1).tap("Login").menu("Quiz");
        String ended = UserPreferences.INSTANCE.getSessionIdentifier();
        StubServers.editor("POST", "expire-sessions", null);

        List<String> quiz = app.tap("Start quiz").visibleTexts();
        assertTrue(quiz.toString(), quiz.contains("Which source delivered most German power in 2023?"));
        assertFalse(ended.equals(UserPreferences.INSTANCE.getSessionIdentifier()));
    }

    // access the CMS takes away: the event's next version check is refused (403), its local
    // data is removed and the user is told and taken back to the event list
    @Test
    public void revokedAccessRemovesEventData() throws Exception {
        AppDriver app = AppDriver.loginAs("lukas", "Summit#2024");
        assertTrue(eventNews() > 0);
        StubServers.editor("POST", "revoke/1/p-lukas", null);

        List<String> shown = app.menu("Home").visibleTexts();
        assertTrue(shown.toString(), shown.contains("[toast] The event could not be loaded."));
        assertEquals(0, eventNews());
    }

    private static long eventNews() {
        return net.caldetra.mea.controll.DatabaseController.getDaoSession().getNewsDao().queryBuilder()
                .where(net.caldetra.mea.model.greenDao.NewsDao.Properties.Convention_id.eq(1L)).count();
    }

    // a new e-mail address on the account screen is saved with the current password, and
    // the server mails the new address its confirmation link
    @Test
    public void accountEmailChangeIsSavedWithPassword() throws Exception {
        AppDriver app = AppDriver.loginAs("mira", "Summit#2024").tap("Menu").tap("Mira Kern").tap("Account");
        app.type(1, "mira.kern@example.org").tap("Save").type(0, "Summit#2024");
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton).performClick();
        app.settle();
        assertTrue(lastMail("mira.kern@example.org").getString("link").contains("change-email/"));
    }

    // deleting the account asks for the password; the server deletes it, the app forgets
    // everything local and starts again at the splash
    @Test
    public void deleteAccountClearsLocalDataAndShowsSplash() throws Exception {
        AppDriver app = AppDriver.loginAs("otto", "Summit#2024").tap("Menu").tap("Otto Wendt").tap("Account");
        app.tap("Delete my account").type(0, "Summit#2023");
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton).performClick();
        assertTrue(app.settle().visibleTexts().toString(), app.visibleTexts().contains("Wrong password"));

        app.tap("Delete my account").type(0, "Summit#2024");
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton).performClick();
        List<String> splash = app.settle().visibleTexts();
        assertTrue(splash.toString(), splash.containsAll(Arrays.asList("Start now", "[toast] Your account was deleted")));
        assertFalse(net.caldetra.mea.user.UserManager.INSTANCE.isLoggedIn());
        assertEquals(0, net.caldetra.mea.controll.DatabaseController.getDaoSession().getConventionDao().count());
        assertEquals("wrong credentials", api("me/login", "username=otto&password=Summit%232024").getString("message"));
    }
}
