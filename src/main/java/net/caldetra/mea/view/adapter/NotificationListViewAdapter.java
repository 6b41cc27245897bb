/*
 * Fills a list with notification rows loaded from the local database through NotificationQueries,
 * reusing inflated row views through a ViewHolder kept in each row's tag. getView maps each
 * notification's type string to an enum and branches on it to set the icon or picture, the
 * HTML-formatted message and a click listener. Every listener first marks the notification read
 * through checkReadStatus, then opens a detail notification, a chat, a news article or a deep
 * link. notifyDataSetChanged reloads the list, filtered when NotificationCenterFragment reports
 * selected filters, before the base adapter redraws. mClickedNewsId is shared between a news click
 * and the asynchronous offline-data callback that click starts.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.refac.OfflineDataController;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.network.core.eLoadingType;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.AccessibilityHelper;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.customViews.text.MeaMediumTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.ChatDetailFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.NewsDetailsFragment;
import net.caldetra.mea.view.fragments.NotificationCenterFragment;
import net.caldetra.mea.view.fragments.NotificationFilterFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListViewAdapter extends MeaBaseAdapter {

    private final static String TAG = "NotificationListViewAdapter";

    private Activity mActivity;
    private MeaColor mColors;
    /**
     * Backing list for getCount, getItem and getView. notifyDataSetChanged replaces it with a new
     * query result instead of editing it in place, so positions are only valid against the list of
     * the latest refresh.
     */
    private List<Notifications> mNotificationList;
    /**
     * Holds the reference id of a clicked news entry whose News row was not in the database, until
     * the offline-data callback reads it and sets it back to null. A second such click before that
     * callback runs overwrites it, so the callback opens the later id.
     */
    String mClickedNewsId;

    /**
     * Starts with the full, unfiltered list. Filters chosen in NotificationCenterFragment apply
     * only after notifyDataSetChanged is called.
     */
    public NotificationListViewAdapter(Activity activity){
        mActivity = activity;
        mColors = MeaColor.getInstance();

        mNotificationList = NotificationQueries.getInstance().getNotificationList();
    }

    /**
     * Caches the child views of one inflated row so findViewById runs once per row instead of once
     * per bind. Instances are stored with setTag and read back when a row is recycled.
     */
    static class ViewHolder {
        View unreadIcon;
        MeaMediumTextView type;
        MeaMediumTextView timestamp;
        RelativeLayout iconBackground;
        ImageView icon;
        RoundedImageViewGlide image;
        MeaRegularTextView message;
        RelativeLayout entry ;

    }

    @Override
    public int getCount() {
        return mNotificationList.size();
    }

    @Override
    public Object getItem(int i) {
        return mNotificationList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        View rowView = convertView;

        //region Initializing ViewHolder
        final Notifications notification = mNotificationList.get(position);

        // A new row is inflated only when the list has no recycled view to offer. attachToRoot is
        // false because the list itself adds the returned view.
        if (rowView ==  null){
            LayoutInflater inflater = mActivity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.item_notification, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.type = (MeaMediumTextView) rowView.findViewById(R.id.notificationTypeText);
            viewHolder.timestamp = (MeaMediumTextView) rowView.findViewById(R.id.notificationTimestampText);
            viewHolder.iconBackground = (RelativeLayout) rowView.findViewById(R.id.notificationIconLayout);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.notificationIcon);
            viewHolder.image = (RoundedImageViewGlide) rowView.findViewById(R.id.notificationImage);
            viewHolder.message = (MeaRegularTextView) rowView.findViewById(R.id.notificationText);
            viewHolder.unreadIcon = rowView.findViewById(R.id.unreadIcon);
            // The row's root view is cast here, so the root of item_notification has to be a
            // RelativeLayout or this cast throws ClassCastException.
            viewHolder.entry = (RelativeLayout) rowView;

            rowView.setTag(viewHolder);
        } else {
            // A recycled row still shows every property set for its previous notification. That is
            // why colors, visibility, text and listeners are assigned again on each bind below.
            viewHolder = (ViewHolder) rowView.getTag();
        }
        //endregion

        //region Set values
        // adjust dyn. text color
        viewHolder.message.setTextColor(mColors.getFontColor());
        viewHolder.timestamp.setTextColor(mColors.getLighterFontColor());
        viewHolder.type.setTextColor(mColors.getLighterFontColor());
        viewHolder.entry.setBackgroundColor(mColors.getLighterBackgroundColor());

        // setup unread icon visibility
        if (notification.getRead_ts() == null || notification.getRead_ts().equals("null")) {
            viewHolder.unreadIcon.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
            viewHolder.unreadIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.unreadIcon.setVisibility(View.GONE);
        }

        // Formatted once per bind and captured by the click listeners, so the detail view shows
        // the same text as the row. A null unix timestamp would throw here on toString.
        final String formatedTimestamp = Utils.changeTimeformatForToday(notification.getUnix_ts().toString(), true);
        viewHolder.timestamp.setText(formatedTimestamp);

        // meta is the HTML handed to Utils.prepareContent. Most branches build it as title + text.
        // Example for PUSH with title "Update" and message "Hall 3": meta = "<b><font
        // color='F'>Update</font></b><br /><font color='F'><b>Hall 3</b></font>", where F is the
        // font color as concatenated. With no message, only the title part remains.
        String meta = "";
        String title = "";
        String text = "";
        if (notification.getTitle() != null && (!notification.getTitle().isEmpty())) {
            title = "<b><font color='" + mColors.getFontColor() + "'>" + notification.getTitle() + "</font></b><br />";
        }

        // The type string is mapped to the enum. A null result, or any enum value not listed, is
        // only logged. In that case the row keeps the listener and
        // visibility left over from its recycled view.
        NotificationConst.eNotificationType type = Utils.getEnumFromString(NotificationConst.eNotificationType.class, notification.getType());

        // An unmapped type leaves the type label empty instead of keeping the previous row's
        // label.
        viewHolder.type.setText(type != null ? NotificationFilterFragment.getFilterNameFromEnum(type, false) : "");


        //endregion

        //region Switch through notification types
        if (type == null) {
            Log.e(TAG, "Type not found");
        } else switch (type) {
            // PUSH shows the info icon on a type-colored circle and the message in bold. Only this
            // branch sets end ellipsizing on the message view.
            case PUSH:
                viewHolder.icon.setBackground(mActivity.getResources().getDrawable(R.drawable.ic_info_24dp));
                viewHolder.iconBackground.getBackground().setColorFilter(mColors.getNotificationIconBackground(NotificationConst.eNotificationType.PUSH), PorterDuff.Mode.SRC_ATOP);

                if (notification.getMessage() != null && (!notification.getMessage().isEmpty())) {
                    text = "<font color='" + mColors.getFontColor() + "'><b>" + notification.getMessage() + "</b></font>";
                    meta = title + text;
                } else {
                    meta = title;
                }

                viewHolder.message.setText(Utils.prepareContent(meta), TextView.BufferType.SPANNABLE);
                viewHolder.message.setEllipsize(TextUtils.TruncateAt.END);

                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.image.setVisibility(View.GONE);

                final String finalmetaPush = meta;

                // The unread dot is hidden directly on the view because the list is not rebound
                // after the click. The detail notification then receives the same timestamp, HTML
                // and deep link the row used.
                viewHolder.entry.setOnClickListener(v -> {
                    checkReadStatus(notification);
                    viewHolder.unreadIcon.setVisibility(View.GONE);

                    NotificationController.getBigModeInstance()
                            .setType(NotificationConst.eNotificationType.PUSH)
                            .setTimestamp(formatedTimestamp)
                            .setMessage(finalmetaPush)
                            .setDeepLink(notification.getLink())
                            .show();
                });
                break;

            case SYSTEM:
                viewHolder.icon.setBackground(mActivity.getResources().getDrawable(R.drawable.ic_system_24dp));
                viewHolder.iconBackground.getBackground().setColorFilter(mColors.getNotificationIconBackground(NotificationConst.eNotificationType.SYSTEM), PorterDuff.Mode.SRC_ATOP);

                if (notification.getMessage() != null && (!notification.getMessage().isEmpty())) {
                    text = "<font color='" + mColors.getFontColor() + "'><b>" + notification.getMessage() + "</b></font>";

                    meta = title + text;
                } else {
                    meta = title;
                }

                viewHolder.message.setText(Utils.prepareContent(meta), TextView.BufferType.SPANNABLE);

                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.image.setVisibility(View.GONE);

                // Only the key "passwordExpiration" changes anything: its link is replaced with a
                // profile deep link for the current convention. The change is made on the entity
                // object, so checkReadStatus's database update also stores it the first time the
                // unread notification is clicked.
                if(notification.getKey() != null) {
                    switch (notification.getKey()) {
                        case "passwordExpiration": {
                            notification.setLink("net.caldetra.mea.cfg://" + GlobalPreferences.getInstance().getCurrentConventionString() + "/profile");
                        }
                    }
                }

                final String finalmetaSystem = meta;
                // Same flow as PUSH, with the SYSTEM type passed to the detail notification.
                viewHolder.entry.setOnClickListener(v -> {
                    checkReadStatus(notification);
                    viewHolder.unreadIcon.setVisibility(View.GONE);

                    NotificationController.getBigModeInstance()
                            .setType(NotificationConst.eNotificationType.SYSTEM)
                            .setTimestamp(formatedTimestamp)
                            .setMessage(finalmetaSystem)
                            .setDeepLink(notification.getLink())
                            .show();
                });

                break;
            case CHAT:
                try {
                    // Sender data comes from the notification's JSON. A missing first or last name
                    // is read as empty. Invalid JSON throws JSONException, and then the row keeps
                    // the text, image and click listener from its recycled view.
                    final JSONObject json = new JSONObject(notification.getJson());

                    // optString returns an empty string for a missing key. A notification without
                    // sender names therefore reaches the anonymous case unless a stored Person
                    // supplies names.
                    final String fromId = json.optString("from_id");
                    String firstname = json.optString("from_firstname");
                    String lastname = json.optString("from_lastname");

                    // A locally stored Person with this id takes priority over the names in the
                    // JSON.
                    Person receiver = DatabaseController.getDaoSession().getPersonDao().load(fromId);
                    if(receiver != null) {
                        firstname = receiver.getFirstname();
                        lastname = receiver.getLastname();
                    }

                    boolean isAnonymous = false;
                    // The sender counts as anonymous only when both names are empty. One empty
                    // name still shows the other name.
                    if(firstname.isEmpty() && lastname.isEmpty()) {
                        isAnonymous = true;
                    }

                    String nameLine;
                    if (isAnonymous) {
                        nameLine = "<b><font color='" + mColors.getFontColor() + "'>" + L.get(LKey.WOI_LBL_ANONYMOUS) + " " + L.get(LKey.NOTIFICATION_LBL_WROTE) + ":</font></b><br/>";
                    } else {
                        nameLine = "<b><font color='" + mColors.getFontColor() + "'>" + firstname + " " +  lastname + " " + L.get(LKey.NOTIFICATION_LBL_WROTE) + ":</font></b><br/>";
                    }
                    // Copies into final locals because the click lambda can capture only
                    // effectively final variables.
                    final String finalFirstname = firstname;
                    final String finalLastname = lastname;
                    final boolean finalIsAnonymous = isAnonymous;

                    // show chatmessage
                    CharSequence chatMessage = Utils.prepareContent(nameLine + "<font color='" + mColors.getLighterFontColor() + "'>" + notification.getMessage() + "</font>");
                    viewHolder.message.setText(chatMessage);

                    // show profile pic
                    if(receiver != null && !receiver.getThumbnailPath().isEmpty() && !receiver.getThumbnailPath().equals("null")) {
                        MeaGlide.with(rowView.getContext()).load(receiver.getThumbnailPath()).apply(new RequestOptions().placeholder(R.drawable.profile_placeholder).dontAnimate()).into(viewHolder.image);
                    }
                    else {
                        MeaGlide.with(rowView.getContext()).load("null").apply(new RequestOptions().placeholder(R.drawable.profile_placeholder).dontAnimate()).into(viewHolder.image);
                    }
                    viewHolder.image.setVisibility(View.VISIBLE);
                    viewHolder.icon.setVisibility(View.GONE);

                    // Opens the chat with the sender's id and names as captured at bind time. An
                    // anonymous sender gets the localized anonymous label as its display name.
                    viewHolder.entry.setOnClickListener(v -> {
                        // set notification as read
                        checkReadStatus(notification);
                        viewHolder.unreadIcon.setVisibility(View.GONE);

                        ChatDetailFragment chatDetailFragment = new ChatDetailFragment();
                        chatDetailFragment.setReceiverID(fromId);
                        chatDetailFragment.setReceiverFirstName(finalFirstname);
                        chatDetailFragment.setReceiverLastName(finalLastname);
                        if(finalIsAnonymous) {
                            chatDetailFragment.setReceiverName(L.get(LKey.WOI_LBL_ANONYMOUS));
                        } else {
                            chatDetailFragment.setReceiverName(finalFirstname + " " + finalLastname);
                        }

                        ViewController.getInstance().changeFragment(chatDetailFragment, true, true);
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // BEACON sets its icon after the text. Unlike PUSH and SYSTEM, it passes no SPANNABLE
            // buffer type.
            case BEACON:
                viewHolder.iconBackground.getBackground().setColorFilter(mColors.getNotificationIconBackground(NotificationConst.eNotificationType.BEACON), PorterDuff.Mode.SRC_ATOP);
                if (notification.getMessage() != null && (!notification.getMessage().isEmpty())) {
                    text = "<font color='" + mColors.getFontColor() + "'><b>" + notification.getMessage() + "</b></font>";

                    meta = title + text;
                } else {
                    meta = title;
                }

                viewHolder.message.setText(Utils.prepareContent(meta));

                viewHolder.icon.setBackground(mActivity.getResources().getDrawable(R.drawable.ic_beacon_24dp));
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.image.setVisibility(View.GONE);

                final String finalmetaBeacon = meta;
                viewHolder.entry.setOnClickListener(v -> {
                    checkReadStatus(notification);
                    viewHolder.unreadIcon.setVisibility(View.GONE);
                            NotificationController.getBigModeInstance()
                                    .setType(NotificationConst.eNotificationType.BEACON)
                                    .setTimestamp(formatedTimestamp)
                                    .setMessage(finalmetaBeacon)
                                    .setDeepLink(notification.getLink())
                                    .show();
                        });
                break;
            case NEWS:

                // A news entry with image content shows that picture instead of the icon.
                // Otherwise it falls back to the news icon on a type-colored circle.
                if (notification.getImage() != null && Utils.hasContent(notification.getImage())) {
                    Glide.with(rowView.getContext()).load(notification.getImage()).apply(new RequestOptions().dontAnimate()).into(viewHolder.image);

                    viewHolder.icon.setVisibility(View.GONE);
                    viewHolder.image.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.icon.setBackground(mActivity.getResources().getDrawable(R.drawable.ic_news_24dp));
                    viewHolder.iconBackground.getBackground().setColorFilter(mColors.getNotificationIconBackground(NotificationConst.eNotificationType.NEWS), PorterDuff.Mode.SRC_ATOP);

                    viewHolder.icon.setVisibility(View.VISIBLE);
                    viewHolder.image.setVisibility(View.GONE);
                }

                if (notification.getMessage() != null && (!notification.getMessage().isEmpty())) {
                    // News and reminder messages use the lighter font color without bold, unlike
                    // PUSH, SYSTEM and BEACON.
                    text = "<font color='" + mColors.getLighterFontColor() + "'>" + notification.getMessage() + "</font>";

                    meta = title + text;
                } else {
                    meta = title;
                }

                viewHolder.message.setText(Utils.prepareContent(meta));

                // The News row is looked up once per bind, not at click time. reference_id must be
                // a numeric string here, because Long.valueOf throws NumberFormatException on null
                // or non-numeric text.
                final News news = DatabaseController.getDaoSession().getNewsDao().load(Long.valueOf(notification.getReference_id()));
                viewHolder.entry.setOnClickListener(v -> {
                    viewHolder.unreadIcon.setVisibility(View.GONE);
                    checkReadStatus(notification);

                    if (news != null) {
                        ViewController.getInstance().changeFragment(new NewsDetailsFragment(news), true, true);
                    } else {

                        // When the article was not stored at bind time, the id is kept in the
                        // field and offline data is fetched for the current convention. The
                        // article opens only if it exists after that fetch.
                        mClickedNewsId = notification.getReference_id();

                        OfflineDataController.INSTANCE.fetchOfflineData(GlobalPreferences.getInstance().getCurrentConventionString(), eLoadingType.VIEW, result -> {
                            if (Utils.hasContent(mClickedNewsId)) {
                                News loadedNews = DatabaseController.getDaoSession().getNewsDao().load(Long.valueOf(mClickedNewsId));
                                if (loadedNews != null) {
                                    ViewController.getInstance().changeFragment(new NewsDetailsFragment(loadedNews), true, true);
                                }
                                // The id is cleared only when it had content. A callback that
                                // finds it already cleared does nothing.
                                mClickedNewsId = null;
                            }

                            // Both callbacks return null because their callback types require a
                            // return value. The error callback ignores the error code, so a failed
                            // fetch opens nothing.
                            return null;
                        }, errorCode -> null);
                    }
                });
                break;

            // REMINDER shows the filled reminder icon tinted white on a type-colored circle.
            case REMINDER:
                if (notification.getMessage() != null && (!notification.getMessage().isEmpty())) {

                    text = "<font color='" + mColors.getLighterFontColor() + "'>" + notification.getMessage() + "</font>";

                    meta = title + text;
                } else {
                    meta = title;
                }

                viewHolder.icon.setBackground(mActivity.getResources().getDrawable(R.drawable.reminder_filled));
                viewHolder.icon.getBackground().setColorFilter(viewHolder.icon.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                viewHolder.iconBackground.getBackground().setColorFilter(mColors.getNotificationIconBackground(NotificationConst.eNotificationType.REMINDER), PorterDuff.Mode.SRC_ATOP);
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.image.setVisibility(View.GONE);

                viewHolder.message.setText(Utils.prepareContent(meta), TextView.BufferType.SPANNABLE);
                viewHolder.entry.setOnClickListener(v -> {
                    checkReadStatus(notification);
                    viewHolder.unreadIcon.setVisibility(View.GONE);

                        if (notification.getLink() == null) {
                    ViewController.getInstance().deepLinkNavigation(
                            Controller.getInstance().getCurrentActivity().getResources().getString(R.string.custom_schema)
                            + "://" + GlobalPreferences.getInstance().getCurrentConventionString() + "/custom-event/"
                            + notification.getReference_id());
                    } else {
                    ViewController.getInstance().deepLinkNavigation(notification.getLink());
                        }


                });
                break;
            // Reached for enum values that have no case above. Like the null case, it leaves the
            // recycled row's icon, text and listener unchanged.
            default:
                Log.e(TAG, "Type not found");
                break;


        }
        //endregion

        AccessibilityHelper.Companion.setEllipsizedTextToContentDescription(viewHolder.message);

        if (Utils.isTablet(mActivity)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.entry.findViewById(R.id.itemDivider).getLayoutParams();
            params.setMargins((int) Utils.convertDpToPixel(20), (int) Utils.convertDpToPixel(10), (int) Utils.convertDpToPixel(16), 0);
        }
        // Divider margins are set on every bind because recycled rows keep the previous layout
        // params. The last row gets a flush-left divider with a 15dp top margin. Every other row
        // is indented 22dp.
        if (position == mNotificationList.size() - 1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.entry.findViewById(R.id.itemDivider).getLayoutParams();
            params.setMargins(0, (int) Utils.convertDpToPixel(15), 0, 0);
        }
        else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.entry.findViewById(R.id.itemDivider).getLayoutParams();
            params.setMargins((int) Utils.convertDpToPixel(22), (int) Utils.convertDpToPixel(15), 0, 0);
        }

        return rowView;
    }

    @Override
    public void notifyDataSetChanged() {

        List filter = new ArrayList<>(NotificationCenterFragment.getFilteredList());
        if(filter.size() > 0) {
            mNotificationList.clear();
            mNotificationList = NotificationQueries.getInstance().getFilteredNotificationList(filter);
        }
        else {
            mNotificationList = NotificationQueries.getInstance().getNotificationList();
        }

        // Called after the list is replaced so the redraw binds rows against the new data.
        super.notifyDataSetChanged();
    }

    /**
     * Only an unread notification is changed, so repeated clicks on the same row make no further
     * database writes or counter updates. The read timestamp becomes "needsync", which the unread
     * tests treat as read. The entity is saved before the menu counter and
     * NotificationCenterFragment.sendData run.
     */
    final void checkReadStatus (Notifications notifications) {
        if (notifications.getRead_ts() == null || notifications.getRead_ts().equals("null")) {

            notifications.setRead_ts("needsync");
            DatabaseController.getDaoSession().getNotificationsDao().update(notifications);

            MainMenuFragment.getInstance().updateMenuCounter();

            NotificationCenterFragment.sendData();
        }
    }








}
