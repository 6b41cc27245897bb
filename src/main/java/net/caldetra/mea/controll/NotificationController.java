/*
 * Builds, shows and removes two overlay views on the content root of the current activity, one
 * instance for each view type, each with its own content, listeners and auto-close handler.
 * Callers fill in the content with the chained setters and then call show(). Both show and close
 * do their view work on the UI thread, and the content is reset after close and whenever show
 * gives up, so each set of content serves one display only. The set of blocked types is static and
 * shared by both instances. openLink is where taps go: it sends a link to deep-link navigation or
 * to a web page.
 */
package net.caldetra.mea.controll;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.interfaces.INotification;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

/**
 * The in-app notification overlay, laid over the current activity's content. There are two: the
 * default one is a banner at the top that hides itself after a few seconds, the big-mode one is a
 * dimmed full-screen card with buttons that stays until a button is pressed. Content is set with
 * the chained setters and shown with show(); a tap on the banner or the positive button opens the
 * deep link, if one was set.
 * <p>
 * Blocked notification types (e.g. NEWS while the news screen is open) are not shown by either
 * overlay.
 */
public class NotificationController {

    private static final String TAG = "NotificationController";

    /**
     * How long the banner stays, in milliseconds.
     */
    private static final long BANNER_DURATION = 5000L;

    /**
     * Created lazily, one for each view type; both live for as long as the process.
     */
    private static NotificationController sInstance;
    private static NotificationController sBigModeInstance;

    /**
     * Shared by both overlays and changed from any thread, so every access locks on the set
     * itself.
     */
    private static final Set<NotificationConst.eNotificationType> sBlockedTypes =
            EnumSet.noneOf(NotificationConst.eNotificationType.class);

    private final NotificationConst.NotificationViewType mViewType;
    /**
     * Listeners belong to one instance: a listener added to the banner hears nothing from the big
     * overlay.
     */
    private final List<INotification.INotificationView> mViewListeners = new ArrayList<>();
    private final List<INotification.INotificationButton> mButtonListeners = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns to PUSH after each reset, so a caller that skips setType is treated as PUSH, also by
     * the block check.
     */
    private NotificationConst.eNotificationType mType = NotificationConst.eNotificationType.PUSH;
    private String mTitle;
    private String mMessage;
    private String mTimestamp;
    private String mDeepLink;
    private String mPositiveButtonText;

    /**
     * Non-null exactly while this overlay is attached; isShowing and close depend on it.
     */
    private View mView;

    /**
     * Posted by show for the banner only. close cancels it first, so a banner that is closed early
     * and shown again is not cut short by the old timer.
     */
    private final Runnable mAutoClose = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    private NotificationController(NotificationConst.NotificationViewType viewType) {
        mViewType = viewType;
    }

    /**
     * The banner overlay.
     */
    public static synchronized NotificationController getInstance() {
        // Created under the class lock, so concurrent first calls get the same instance.
        if (sInstance == null) {
            sInstance = new NotificationController(NotificationConst.NotificationViewType.Default);
        }
        return sInstance;
    }

    /**
     * The full-screen overlay with buttons.
     */
    public static synchronized NotificationController getBigModeInstance() {
        if (sBigModeInstance == null) {
            sBigModeInstance = new NotificationController(NotificationConst.NotificationViewType.BigMode);
        }
        return sBigModeInstance;
    }

    // ------------------------------------------------------------------
    // content
    // ------------------------------------------------------------------

    public NotificationController setType(NotificationConst.eNotificationType type) {
        mType = type;
        return this;
    }

    public NotificationController setTitle(String title) {
        mTitle = title;
        return this;
    }

    public NotificationController setMessage(String message) {
        mMessage = message;
        return this;
    }

    public NotificationController setTimestamp(String timestamp) {
        mTimestamp = timestamp;
        return this;
    }

    public NotificationController setDeepLink(String deepLink) {
        mDeepLink = deepLink;
        return this;
    }

    /**
     * With a positive button text the big overlay shows this button and a cancel button;
     * without one it shows a single OK button.
     */
    public NotificationController setPositiveButtonText(String text) {
        mPositiveButtonText = text;
        return this;
    }

    // ------------------------------------------------------------------
    // listeners
    // ------------------------------------------------------------------

    public void addNotificationViewListener(INotification.INotificationView listener) {
        // Null and duplicate listeners are ignored, so each listener is called once per event.
        if (listener != null && !mViewListeners.contains(listener)) {
            mViewListeners.add(listener);
        }
    }

    public void removeNotificationViewListener(INotification.INotificationView listener) {
        mViewListeners.remove(listener);
    }

    public void addNotificationButtonListener(INotification.INotificationButton listener) {
        if (listener != null && !mButtonListeners.contains(listener)) {
            mButtonListeners.add(listener);
        }
    }

    public void removeNotificationButtonListener(INotification.INotificationButton listener) {
        mButtonListeners.remove(listener);
    }

    // ------------------------------------------------------------------
    // blocking
    // ------------------------------------------------------------------

    public void blockNotifications(NotificationConst.eNotificationType type) {
        // Blocking affects both overlays, since the set is static; it is checked when show is
        // called and does not close an overlay that is already open.
        synchronized (sBlockedTypes) {
            sBlockedTypes.add(type);
        }
    }

    public void unblockNotifications(NotificationConst.eNotificationType type) {
        synchronized (sBlockedTypes) {
            sBlockedTypes.remove(type);
        }
    }

    public void unblockAllNotifications() {
        synchronized (sBlockedTypes) {
            sBlockedTypes.clear();
        }
    }

    /**
     * A null type is never blocked.
     */
    public static boolean isBlocked(NotificationConst.eNotificationType type) {
        synchronized (sBlockedTypes) {
            return type != null && sBlockedTypes.contains(type);
        }
    }

    // ------------------------------------------------------------------
    // state
    // ------------------------------------------------------------------

    public boolean isShowing() {
        return mView != null;
    }

    /**
     * Default and BigMode ask for that overlay, Both for both at once, XOR for exactly one of
     * them and None for neither.
     */
    public static boolean isShowing(NotificationConst.NotificationViewType viewType) {
        // Example: with the banner open and the big overlay closed, Default is true, BigMode
        // false, Both false, XOR true and None false.
        boolean banner = sInstance != null && sInstance.isShowing();
        boolean big = sBigModeInstance != null && sBigModeInstance.isShowing();
        switch (viewType) {
            case Default:
                return banner;
            case BigMode:
                return big;
            case Both:
                return banner && big;
            case XOR:
                return banner ^ big;
            case None:
            default:
                return !banner && !big;
        }
    }

    /**
     * Closes the given overlay without pressing a button; Both and XOR close whichever is open.
     */
    public static void forceClose(NotificationConst.NotificationViewType viewType) {
        // Default reaches only the banner, BigMode only the big overlay, None neither; Both and
        // XOR try both, and close does nothing on an overlay that isn't open.
        boolean banner = viewType != NotificationConst.NotificationViewType.BigMode && viewType != NotificationConst.NotificationViewType.None;
        boolean big = viewType != NotificationConst.NotificationViewType.Default && viewType != NotificationConst.NotificationViewType.None;
        if (banner && sInstance != null) {
            sInstance.close();
        }
        if (big && sBigModeInstance != null) {
            sBigModeInstance.close();
        }
    }

    // ------------------------------------------------------------------
    // display
    // ------------------------------------------------------------------

    /**
     * Shows the content set before on the UI thread. Nothing is shown for a blocked type or
     * without a current activity; while this overlay is already open the listeners are told it is
     * in use and the new content is dropped.
     */
    public void show() {
        // Checked on the caller's thread before anything is posted; the content is reset so that
        // it does not carry over into the next show.
        if (isBlocked(mType)) {
            Log.d(TAG, "notification type " + mType + " is blocked");
            reset();
            return;
        }

        Utils.runInUiThread(new Runnable() {
            @Override
            public void run() {
                // The overlay already on screen stays as it is; only the view listeners hear about
                // the attempt.
                if (isShowing()) {
                    for (INotification.INotificationView listener : new ArrayList<>(mViewListeners)) {
                        listener.onNotificationViewAlreadyInUse(mViewType);
                    }
                    return;
                }

                // The activity is read when the posted code runs, not when show was called; a
                // finishing activity is skipped because a view added to it would disappear with
                // it.
                Activity activity = Controller.getInstance().getCurrentActivity();
                if (activity == null || activity.isFinishing()) {
                    Log.w(TAG, "no activity to show the notification");
                    reset();
                    return;
                }
                ViewGroup root = activity.findViewById(android.R.id.content);
                if (root == null) {
                    reset();
                    return;
                }

                // The view is built from the fields as they are when this code runs, which may be
                // later than the show call.
                mView = mViewType == NotificationConst.NotificationViewType.BigMode
                        ? createBigView(activity)
                        : createBanner(activity);
                root.addView(mView);

                if (mViewType != NotificationConst.NotificationViewType.BigMode) {
                    // Banner only: it closes itself after 5 s unless it was closed earlier.
                    mHandler.postDelayed(mAutoClose, BANNER_DURATION);
                }

                // Listeners hear of the overlay after the view is attached; each loop goes over a
                // copy, so a listener may remove itself during its callback.
                for (INotification.INotificationView listener : new ArrayList<>(mViewListeners)) {
                    listener.onNotificationOpened(mViewType);
                }
            }
        });
    }

    /**
     * Removes the overlay, tells the view listeners and clears the content.
     */
    public void close() {
        Utils.runInUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelled even when nothing is open, so a pending timer cannot close a later
                // banner.
                mHandler.removeCallbacks(mAutoClose);
                if (mView == null) {
                    return;
                }
                // The view may have no parent if the activity's views were already torn down; then
                // only the state is cleared.
                ViewGroup parent = (ViewGroup) mView.getParent();
                if (parent != null) {
                    parent.removeView(mView);
                }
                mView = null;
                // The content is cleared before the listeners are called, so a listener can set
                // new content and call show from onNotificationClosed.
                reset();

                for (INotification.INotificationView listener : new ArrayList<>(mViewListeners)) {
                    listener.onNotificationClosed(mViewType);
                }
            }
        });
    }

    /**
     * Leaves mView and the listeners alone; only the display content returns to its defaults.
     */
    private void reset() {
        mType = NotificationConst.eNotificationType.PUSH;
        mTitle = null;
        mMessage = null;
        mTimestamp = null;
        mDeepLink = null;
        mPositiveButtonText = null;
    }

    private View createBanner(Activity activity) {
        MeaColor colors = MeaColor.getInstance();
        // Copied now because close resets mDeepLink before the tap handler opens the link.
        final String deepLink = mDeepLink;

        LinearLayout banner = new LinearLayout(activity);
        banner.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(12);
        banner.setPadding(padding, padding, padding, padding);
        banner.setBackgroundColor(colors.getCorporateLinkColor());
        banner.setElevation(dp(6));
        // Clickable, so taps on the banner are handled by it and not passed to the screen below.
        banner.setClickable(true);

        addText(banner, mTitle, colors.getCorporateContrastColor(), 16, true);
        addText(banner, mMessage, colors.getCorporateContrastColor(), 14, false);
        addText(banner, mTimestamp, colors.getCorporateContrastColor(), 12, false);

        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, then opens the captured link; a banner without a link just closes.
                close();
                openLink(deepLink);
            }
        });

        // Pinned to the top of the content frame at full width, with a height that follows the
        // text.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        banner.setLayoutParams(params);
        return banner;
    }

    private View createBigView(Activity activity) {
        MeaColor colors = MeaColor.getInstance();
        final String deepLink = mDeepLink;
        // Chooses once, when the view is built, between Cancel plus a custom button and a single
        // OK button; the click handlers use this copy because close clears mPositiveButtonText.
        final boolean withCancel = Utils.hasContent(mPositiveButtonText);

        FrameLayout dim = new FrameLayout(activity);
        // Semi-transparent black over the whole content area; it is clickable, so taps outside the
        // card neither reach the activity nor close the overlay.
        dim.setBackgroundColor(Color.argb(160, 0, 0, 0));
        dim.setClickable(true);
        dim.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(20);
        card.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(colors.getBackgroundColor());
        background.setCornerRadius(dp(8));
        card.setBackground(background);

        addText(card, mTitle, colors.getFontColor(), 18, true);
        addText(card, mTimestamp, colors.getLighterFontColor(), 12, false);
        addText(card, mMessage, colors.getFontColor(), 15, false);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);

        // Cancel only closes the overlay and tells the button listeners; it never opens the link.
        if (withCancel) {
            Button negative = createButton(activity, L.get(LKey.GENERAL_BTN_CANCEL), colors.getLighterBackgroundColor(), colors.getFontColor());
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                    for (INotification.INotificationButton listener : new ArrayList<>(mButtonListeners)) {
                        listener.onNegativeButtonPressed();
                    }
                }
            });
            buttons.addView(negative);
        }

        // Example: setPositiveButtonText("Retry") gives Cancel and Retry; with no text there is a
        // single localized OK button.
        String positiveText = withCancel ? mPositiveButtonText : L.get(LKey.GENERAL_BTN_OK);
        Button positive = createButton(activity, positiveText, colors.getCorporateLinkColor(), colors.getCorporateContrastColor());
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                // Only a notice with its own buttons (a listener's retry prompt) answers to the
                // button listeners; OK on a plain notice just closes it.
                if (withCancel) {
                    for (INotification.INotificationButton listener : new ArrayList<>(mButtonListeners)) {
                        listener.onPositiveButtonPressed();
                    }
                }
                // The link is opened whether or not the button listeners were told.
                openLink(deepLink);
            }
        });
        buttons.addView(positive);
        card.addView(buttons);

        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.gravity = Gravity.CENTER;
        // Centered vertically with 24 dp side margins, so the dimmed background shows around the
        // card.
        cardParams.setMargins(dp(24), 0, dp(24), 0);
        dim.addView(card, cardParams);
        return dim;
    }

    private void addText(LinearLayout parent, String text, int color, int sizeSp, boolean bold) {
        // A missing or empty field adds no view, so it leaves no blank gap.
        if (!Utils.hasContent(text)) {
            return;
        }
        TextView textView = new TextView(parent.getContext());
        textView.setText(Utils.prepareContent(text));
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        if (bold) {
            // Keeps the current typeface and only makes it bold.
            textView.setTypeface(textView.getTypeface(), android.graphics.Typeface.BOLD);
        }
        textView.setPadding(0, 0, 0, dp(6));
        parent.addView(textView);
    }

    private Button createButton(Activity activity, String text, int backgroundColor, int textColor) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTextColor(textColor);
        button.setBackgroundColor(backgroundColor);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The left and top margins space the buttons from each other and from the text above them;
        // the buttons have no right margin.
        params.setMargins(dp(8), dp(12), 0, 0);
        button.setLayoutParams(params);
        return button;
    }

    private static int dp(int value) {
        // The cast truncates toward zero, so a fractional pixel count is dropped, e.g. 16.8
        // becomes 16.
        return (int) Utils.convertDpToPixel(value);
    }

    /**
     * Opens a notification link: a link of this app's scheme or a scheme-less deep link
     * ("12/news/5", "chat-detail/…") goes to the deep-link navigation, any other URL to the web
     * view or browser.
     */
    public static void openLink(String link) {
        // Does nothing when there is no link or the view controller is not ready yet.
        if (!Utils.hasContent(link) || !ViewController.isInitialized()) {
            return;
        }

        Activity activity = Controller.getInstance().getCurrentActivity();
        // Without a current activity the scheme is unknown, so every link that contains "://" goes
        // to changeFragment.
        String schema = activity != null ? activity.getString(R.string.custom_schema) : null;

        // Any link without "://" is treated as a deep-link path.
        if (!link.contains("://")) {
            ViewController.getInstance().deepLinkNavigation(link);
        } else if (schema != null && link.startsWith(schema + "://")) {
            ViewController.getInstance().deepLinkNavigation(link.substring(schema.length() + 3));
        } else {
            // Every other URL ends up here, http and https links included.
            ViewController.getInstance().changeFragment(link, false, false, true);
        }
    }
}
