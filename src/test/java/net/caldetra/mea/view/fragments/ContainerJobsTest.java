package net.caldetra.mea.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.util.List;

import net.caldetra.mea.controll.InstanceController;
import net.caldetra.mea.settings.InstanceSettings;
import net.caldetra.mea.testing.AppDriver;
import net.caldetra.mea.view.dialogs.LeaveInstanceDialogHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The multi-event container (event catalogue, event code and QR code, entering and leaving an event). */
@RunWith(RobolectricTestRunner.class)
public class ContainerJobsTest {

    /** Installed as the container build (its manifest says so), with the instance settings of a fresh install. */
    @Before
    public void containerBuild() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("net.caldetra.mea.container", true);
    }

    // catalogue → code unlocks the private event → enter → its splash; leaving returns to the catalogue
    @Test
    public void codeUnlocksEventAndLeavingReturnsToCatalogue() throws Exception {
        AppDriver app = AppDriver.launch("");
        List<String> catalogue = app.visibleTexts();
        assertTrue(catalogue.toString(), catalogue.contains("Event catalogue") && catalogue.contains("Energy Summit"));
        assertFalse(catalogue.toString(), catalogue.contains("Private Expo"));

        List<String> unlocked = app.tap("Event code").type(0, "EXPO-2024").tap("Check code").visibleTexts();
        assertTrue(unlocked.toString(), unlocked.contains("Private Expo") && unlocked.contains("Enter event"));

        List<String> splash = app.tap("Enter event").visibleTexts();
        assertTrue(splash.toString(), splash.contains("Start now"));
        assertEquals("2", InstanceSettings.INSTANCE.getCurrentInstance());

        LeaveInstanceDialogHelper.createDialog(null).show();  // its caller (a container build's menu) is not in the tree
        List<String> left = app.settle().tap("Accept").visibleTexts();
        assertTrue(left.toString(), left.contains("My events") && left.contains("Private Expo") && left.contains("Public events"));
        assertFalse(InstanceController.get().inInstanceContext());
    }

    // a wrong event code and a foreign QR code are refused; the redeem QR code, scanned when the
    // scanner is opened again with the camera allowed, unlocks the event
    @Test
    public void wrongCodesAreRefusedAndRedeemQrUnlocks() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppDriver app = AppDriver.launch("");
        List<String> wrong = app.tap("Event code").type(0, "NOPE").tap("Check code").visibleTexts();
        assertTrue(wrong.toString(), wrong.contains("This event code is not valid.") && !wrong.contains("Enter event"));

        ScannerJobsTest.scan(app.tap("Cancel").tap("QR code"), "net.caldetra.mea.cfg://1/agenda");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("This QR code is not valid."));  // the bar hides itself

        app.activity.onBackPressed();
        ScannerJobsTest.scan(app.settle().tap("QR code"), "net.caldetra.mea.cfg://redeem/EXPO-2024");
        List<String> unlocked = app.settle().visibleTexts();
        assertTrue(unlocked.toString(), unlocked.contains("Private Expo") && unlocked.contains("Enter event"));
        app.tap("Cancel");  // the dialog keeps its state in static fields until it is dismissed
    }
}
