package net.caldetra.mea;

import java.io.File;

import net.caldetra.mea.testing.AppDriver;
import net.caldetra.mea.view.fragments.AccountJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not one of the tests: surefire runs it only when named with -Dtest).
 * Starts the stand-in servers, launches the app under Robolectric as Android would, optionally with
 * one of the app's deep links (-Dmea.link), taps the texts of -Dmea.taps (separated by "|") one after
 * the other (a step "type:N:TEXT" types TEXT into the N-th shown input field instead, "check:N" taps the
 * N-th shown check box, "mail:ADDRESS" opens the link of the newest mail to ADDRESS in the running app;
 * while the side menu is open, a text of its entries picks that entry),
 * and prints what the screen shows after each step; target/start/screen-N.png beside it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        File dir = new File(System.getProperty("mea.basedir", "."), "target/start");
        dir.mkdirs();
        AppDriver app = AppDriver.launch(System.getProperty("mea.link", ""));
        show(app, dir, 0, "start" + (System.getProperty("mea.link", "").isEmpty() ? "" : " with " + System.getProperty("mea.link")));
        String taps = System.getProperty("mea.taps", "");
        int step = 1;
        for (String text : taps.isEmpty() ? new String[0] : taps.split("\\|")) {
            if (text.startsWith("type:")) {
                String[] field = text.split(":", 3);
                app.type(Integer.parseInt(field[1]), field[2]);
            } else if (text.startsWith("check:")) {
                app.check(Integer.parseInt(text.substring(6)));
            } else if (text.startsWith("mail:")) {
                AccountJobsTest.open(app, AccountJobsTest.lastMail(text.substring(5)).getString("link"));
            } else {
                app.tapOnTop(text);
            }
            show(app, dir, step++, text.matches("(type|check|mail):.*") ? text : "tap \"" + text + "\"");
        }
    }

    private static void show(AppDriver app, File dir, int step, String what) {
        StringBuilder out = new StringBuilder("\n=== screen " + step + " (" + what + ") ===\n");
        for (String text : app.visibleTexts()) {
            out.append("  ").append(text.replace("\n", " / ")).append('\n');
        }
        File png = new File(dir, "screen-" + step + ".png");
        out.append(app.screenshot(png) ? "  (picture: " + png + ")\n" : "  (no picture: graphics can't draw here)\n");
        System.out.println(out);
    }
}
