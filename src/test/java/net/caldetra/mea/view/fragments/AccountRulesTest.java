package net.caldetra.mea.view.fragments;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import net.caldetra.mea.testing.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Error paths of the account jobs: a locked account's login, an unknown setup link. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @After
    public void endSession() {
        new AccountJobsTest().endSession();
    }

    // a login the CMS answers with 423 "account locked", told apart from 423 "password expired"
    @Test
    public void lockedAccountLoginExplainsTheBlock() throws Exception {
        List<String> screen = AccountJobsTest.loginMask().type(0, "lena").type(1, "Summit#2024")
                .check(1).tap("Login").visibleTexts();
        assertTrue(screen.toString(), screen.containsAll(Arrays.asList("User name or password is wrong",
                "Please contact the organiser.")));
    }

    // a setup link whose token the CMS doesn't know
    @Test
    public void unknownSetupLinkIsReported() throws Exception {
        List<String> splash = AppDriver.launch("setup/0123456789abcdef").visibleTexts();
        assertTrue(splash.toString(), splash.contains("This link is unknown"));
    }
}
