package net.caldetra.mea.settings;

import net.caldetra.mea.constants.Const;

import org.greenrobot.greendao.database.Database;

import java.io.File;
import java.util.Locale;

/**
 * Process wide values: the open databases, the screen figures saved by
 * Controller.saveDisplayAttributes and the app's storage folders.
 */
public class AppSettings {

    /** The content database of the model.greenDao DaoMaster, null until it was opened. */
    public static Database db;

    /** The marketplace database of the model.marketDao DaoMaster, null until it was opened. */
    public static Database marketDb;

    public static int screenWidth;
    public static int screenHeight;
    public static float density = 1f;
    /** Density bucket of the screen: "ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi" or "xxxhdpi". */
    public static String densityName = "mdpi";
    /** Turn in degrees that compensates the display's natural rotation. */
    public static int defaultRotation;

    /** Internal files folder of the app; downloads go below it. */
    public static File rootDir;
    public static File externalRootDir;

    /** BlackBerry devices run Android on QNX and have no Google Play services. */
    public static final boolean isBlackBerryOS = String.valueOf(System.getProperty("os.name"))
            .toLowerCase(Locale.US).contains(Const.BLACKBERRY_OS_CODE);

    public static final int maxCores = Math.max(1, Runtime.getRuntime().availableProcessors());

    private AppSettings() {
    }
}
