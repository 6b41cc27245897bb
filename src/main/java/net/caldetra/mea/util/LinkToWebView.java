package net.caldetra.mea.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.view.fragments.WebViewFragment;

/**
 * Opens the links of a text view inside the app: links with the app's own schema navigate to that
 * screen, web links open in the in-app web view (or the browser when openUrlExtern is set), and
 * mail, phone and map links go to the apps that handle them.
 */
public class LinkToWebView extends LinkMovementMethod {

    private static final String TAG = "LinkToWebView";

    /** Told when a web view opens for a link and when it is closed again. */
    public interface WebViewNotifier {
        void openWebView();

        void closedWebView();

        /** A link leaves the app for the device's browser. */
        default void openWebActivity() {
        }
    }

    private final FragmentManager mFragmentManager;
    private final String mOrigin;
    private final String mDescription;
    private final String mContext;
    private final Dialog mDialog;
    private final WebViewNotifier mNotifier;
    private boolean mOpenUrlExtern = false;

    public LinkToWebView(FragmentManager fragmentManager) {
        this(fragmentManager, "", "", "", null, false, null);
    }

    public LinkToWebView(FragmentManager fragmentManager, String origin) {
        this(fragmentManager, origin, "", "", null, false, null);
    }

    public LinkToWebView(FragmentManager fragmentManager, String origin, String context) {
        this(fragmentManager, origin, "", context, null, false, null);
    }

    public LinkToWebView(FragmentManager fragmentManager, String origin, String description, String context) {
        this(fragmentManager, origin, description, context, null, false, null);
    }

    public LinkToWebView(FragmentManager fragmentManager, Dialog dialog, boolean openUrlExtern, WebViewNotifier notifier) {
        this(fragmentManager, "", "", "", dialog, openUrlExtern, notifier);
    }

    /** As above; the context objects are joined into the text that describes where a link was tapped. */
    public LinkToWebView(FragmentManager fragmentManager, Dialog dialog, boolean openUrlExtern, WebViewNotifier notifier,
                         Object[] context) {
        this(fragmentManager, "", "", android.text.TextUtils.join(" | ", context), dialog, openUrlExtern, notifier);
    }

    private LinkToWebView(FragmentManager fragmentManager, String origin, String description, String context,
                          Dialog dialog, boolean openUrlExtern, WebViewNotifier notifier) {
        mFragmentManager = fragmentManager;
        mOrigin = origin;
        mDescription = description;
        mContext = context;
        mDialog = dialog;
        mOpenUrlExtern = openUrlExtern;
        mNotifier = notifier;
    }

    /** With true, web links open in the device's browser instead of the app. */
    public void openUrlExtern(boolean extern) {
        mOpenUrlExtern = extern;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return super.onTouchEvent(widget, buffer, event);
        }
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
        if (links.length == 0) {
            return super.onTouchEvent(widget, buffer, event);
        }
        openLink(widget, links[0].getURL());
        return true;
    }

    private void openLink(TextView widget, String url) {
        Log.d(TAG, "open link " + url + " | " + mOrigin + " " + mDescription + " " + mContext);
        String schema = widget.getContext().getString(R.string.custom_schema);
        String lowerUrl = url.toLowerCase();

        if (lowerUrl.startsWith(schema.toLowerCase() + "://")) {
            ViewController.getInstance().deepLinkNavigation(url);
        } else if (lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://") || !url.contains(":")) {
            if (mOpenUrlExtern) {
                if (mNotifier != null) {
                    mNotifier.openWebActivity();
                }
                ViewController.getInstance().changeFragment(url, true, false, true);
            } else if (mNotifier != null) {
                mNotifier.openWebView();
                ViewController.getInstance().changeFragment(new WebViewFragment(url, true, mNotifier), true, true);
            } else {
                ViewController.getInstance().changeFragment(url, false, false, true);
            }
        } else {
            Intent intent = new Intent(lowerUrl.startsWith("mailto:") ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, Uri.parse(url));
            try {
                widget.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "no app for " + url);
            }
        }
    }
}
