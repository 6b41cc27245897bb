package net.caldetra.mea.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import net.caldetra.mea.R;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes a mail to the support address of the login screen's support text, with the app version
 * and the device filled in, for users who can't tap the link itself.
 */
public class SupportMailer {

    private static final Pattern MAILTO = Pattern.compile("mailto:([^\"'<>?\\s]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern ADDRESS = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

    private SupportMailer() {
    }

    /**
     * Opens the mail app.
     *
     * @throws android.content.ActivityNotFoundException when no mail app is installed
     * @throws PackageManager.NameNotFoundException when the app's own version can't be read
     */
    public static void sendMail(Activity activity) throws PackageManager.NameNotFoundException {
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        String appName = activity.getString(R.string.app_name);

        String body = "\n\n\n----\n"
                + appName + " " + info.versionName + " (" + info.versionCode + ")\n"
                + Utils.getDeviceName() + ", " + Utils.getOS();

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportAddress()));
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + " Support");
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(intent);
    }

    /** The address of the support text's mail link, else the first address in it. */
    static String supportAddress() {
        String supportText = L.get(LKey.LOGIN_LBL_SUPPORT);
        Matcher mailto = MAILTO.matcher(supportText);
        if (mailto.find()) {
            return mailto.group(1);
        }
        Matcher address = ADDRESS.matcher(supportText);
        return address.find() ? address.group() : "";
    }
}
