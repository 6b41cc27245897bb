package net.caldetra.mea.view.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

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

public class NotificationDashboardAdapter extends BaseAdapter {

    private Activity mActivity;

    private MeaColor mColors;
    private static final String TAG = "NotificationDashboardAdapter";
    private List<Notifications> mNotificationList;
    private MeaRegularTextView mUnreadLabel;
    private float mMargin;
    private float mScale;

    private float mAlpha;
    private SwipeFlingAdapterView mFlingView;

    String mClickedNewsId;

    public NotificationDashboardAdapter(Activity activity, RelativeLayout entry){
        mActivity = activity;

        mFlingView = entry.findViewById(R.id.notificationCardFrame);
        mUnreadLabel = entry.findViewById(R.id.notificationUnreadMessagesLabel);

        mColors = MeaColor.getInstance();
        mNotificationList = NotificationQueries.getInstance().getUnreadNotifications();

        mMargin = Utils.convertDpToPixel(20);
        mScale = 1f;
        mAlpha = 1f;

        // The unread label is filled from the list loaded once at construction. It changes only
        // through notifyDataSetChanged, which repeats this same logic.
        if (getCount() != 0) {
            mUnreadLabel.setText(getCount() + " " + L.get(LKey.DASHBOARD_LBL_UNREAD_MESSAGES));
        } else {
            mUnreadLabel.setText(L.get(LKey.DASHBOARD_LBL_NO_UNREAD_MESSAGES));
        }

    }

    @Override
    public int getCount() {
        return mNotificationList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNotificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across switchCards and removeCard,
        // which reorder the list.
        return position;
    }

    /**
     * This rotates the deck by moving the top notification to the end of the list, so no
     * notification is dropped. With an empty list it does nothing at all, including the animation.
     */
    public void switchCards(){
        if (getCount() != 0){
            Notifications notification = mNotificationList.get(0);
            mNotificationList.remove(notification);
            mNotificationList.add(notification);
            animateNextElement();
        }
    }

    /**
     * The list must not be empty when this is called. get(0) throws on an empty list. Only the top
     * card is removed, which assumes the clicked card is the one at position 0.
     */
    private void removeCard(){
        Notifications notification = mNotificationList.get(0);
        mNotificationList.remove(notification);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder viewHolder;
        final Notifications notification = mNotificationList.get(position);
        if (convertView == null) {
            convertView = this.mActivity.getLayoutInflater().inflate(R.layout.dashboard_card_note, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.type        = convertView.findViewById(R.id.notificationTypeText);
            viewHolder.timestamp   = convertView.findViewById(R.id.notificationTimestampText);
            viewHolder.icon        = convertView.findViewById(R.id.notificationIcon);
            viewHolder.message     = convertView.findViewById(R.id.notificationText);
            viewHolder.iconBackground = convertView.findViewById(R.id.notificationIconLayout);
            viewHolder.entry       = (CardView) convertView;
            viewHolder.image       = convertView.findViewById(R.id.notificationImage);

            // Margin, scale and alpha are only applied when a view is inflated. A recycled view
            // keeps the stacking values it got when it was created, even though the counters are
            // still lowered on every bind.
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) convertView.getLayoutParams();
            param.topMargin = (int) mMargin;

            convertView.setLayoutParams(param);
            convertView.setScaleX(mScale);
            convertView.setScaleY(mScale);
            convertView.setAlpha(mAlpha);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.message.setTextColor(mColors.getFontColor());
        viewHolder.timestamp.setTextColor(mColors.getLighterFontColor());
        viewHolder.type.setTextColor(mColors.getLighterFontColor());

        viewHolder.entry.getBackground().setColorFilter(mColors.getLighterBackgroundColor(), PorterDuff.Mode.SRC_ATOP);


        // Each call to getView, including rebinding a recycled view, lowers these values, so the
        // next inflated card is smaller, more transparent and sits higher. Starting from 20dp, 1.0
        // and 1.0, the third card gets a top margin of 4dp, scale 0.90 and alpha 0.6. After five
        // calls the alpha is 0 or below, so later cards are invisible until notifyDataSetChanged
        // resets the values.
        mMargin -= Utils.convertDpToPixel(8);
        mScale -= 0.05f;
        mAlpha -= 0.2f;

        final String formatedTimestamp = Utils.changeTimeformatForToday(notification.getUnix_ts().toString(), true);
        viewHolder.timestamp.setText(formatedTimestamp);

        String highlightedText = "";
        if(notification.getTitle() != null && !notification.getTitle().isEmpty()) {
            highlightedText = "<b><font color='" + mColors.getFontColor() + "'>" + notification.getTitle() + "</font></b><br />";
        }

        // Every branch below depends on this value. A type string that does not resolve to an enum
        // constant gives null, which is only logged.
        NotificationConst.eNotificationType typeEnum =
                Utils.getEnumFromString(NotificationConst.eNotificationType.class,
                        notification.getType());

        viewHolder.type.setText(typeEnum != null ? NotificationFilterFragment.getFilterNameFromEnum(typeEnum, false) : "");
        viewHolder.icon.setImageDrawable(null);
        viewHolder.icon.clearColorFilter();

        // Only PUSH, SYSTEM and BEACON cards remove themselves after a click. CHAT, NEWS and
        // REMINDER cards navigate away but stay in the deck.
        if (typeEnum == null) {
            Log.e(TAG, "Type not found");
        } else switch (typeEnum) {
            case PUSH:
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    //noinspection deprecation
                    viewHolder.icon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ic_info_24dp));
                } else {
                    viewHolder.icon.setBackground(mActivity.getResources().getDrawable(R.drawable.ic_info_24dp));
                }

                viewHolder.iconBackground.getBackground().setColorFilter(mColors.getNotificationIconBackground(NotificationConst.eNotificationType.PUSH), PorterDuff.Mode.SRC_ATOP);


                if(notification.getMessage() != null && !notification.getMessage().isEmpty()) {
                    highlightedText += "<font color='" + mColors.getFontColor() + "'><b>" + notification.getMessage() + "</b></font>";
                }

                // The click handler needs a final copy of the text because highlightedText is
                // reassigned. The dialog receives the raw HTML string, not the prepared spannable.
                final String finalPushMessage = highlightedText;
                viewHolder.message.setText(Utils.prepareContent(highlightedText), TextView.BufferType.SPANNABLE);
                viewHolder.message.setEllipsize(TextUtils.TruncateAt.END);
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.image.setVisibility(View.GONE);


                viewHolder.entry.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkReadStatus(notification);
                                NotificationController
                                        .getBigModeInstance()
                                        .setType(NotificationConst.eNotificationType.PUSH)
                                        .setTimestamp(formatedTimestamp)
                                        .setMessage(finalPushMessage)
                                        .setDeepLink(notification.getLink())
                                        .show();
                                removeCard();
                            }
                        }
                );

                break;
            case SYSTEM:
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    //noinspection deprecation
                    viewHolder.icon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ic_system_24dp));
                } else {
                    viewHolder.icon.setBackground(mActivity.getResources().getDrawable(R.drawable.ic_system_24dp));
                }

                viewHolder.iconBackground.getBackground().setColorFilter(mColors.getNotificationIconBackground(NotificationConst.eNotificationType.SYSTEM), PorterDuff.Mode.SRC_ATOP);

                if(notification.getMessage() != null && !notification.getMessage().isEmpty()) {
                    highlightedText += "<font color='" + mColors.getFontColor() + "'><b>" + notification.getMessage() + "</b></font>";
                }

                viewHolder.message.setText(Utils.prepareContent(highlightedText), TextView.BufferType.SPANNABLE);
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.image.setVisibility(View.GONE);
                final String finalSystemMessage = highlightedText;
                viewHolder.entry.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkReadStatus(notification);
                                NotificationController
                                        .getBigModeInstance()
                                        .setType(NotificationConst.eNotificationType.SYSTEM)
                                        .setTimestamp(formatedTimestamp)
                                        .setMessage(finalSystemMessage)
                                        .setDeepLink(notification.getLink())
                                        .show();
                                removeCard();
                            }
                        }
                );
                break;
            case CHAT:
                // When from_firstname or from_lastname is missing from the JSON, optString returns
                // an empty string. If the JSON cannot be parsed, the rest of this branch is skipped
                // and the card keeps the text, image and click listener of the recycled view.
                try {
                    JSONObject json = new JSONObject(notification.getJson());
                    // optString returns an empty string when from_id is missing. The person lookup
                    // then finds nothing, and the JSON names are used.
                    final String id = json.optString("from_id");
                    String firstname = json.optString("from_firstname");
                    String lastname = json.optString("from_lastname");
                    boolean isAnonym;

                    Person person = DatabaseController.getDaoSession().getPersonDao().load(id);
                    // Names from the local person record take precedence over the names carried in
                    // the notification payload.
                    if (person != null) {
                        firstname = person.getFirstname();
                        lastname = person.getLastname();
                    }

                    //set Message
                    if (firstname.isEmpty() && lastname.isEmpty()) {
                        isAnonym = true;
                        highlightedText = "<b><font color='" + mColors.getFontColor() + "'>" + L.get(LKey.WOI_LBL_ANONYMOUS) + " " + L.get(LKey.NOTIFICATION_LBL_WROTE) + ":</font></b><br/>";
                    } else {
                        isAnonym = false;
                        highlightedText = "<b><font color='" + mColors.getFontColor() + "'>" + firstname + " " + lastname + " " + L.get(LKey.NOTIFICATION_LBL_WROTE) + ":</font></b><br/>";
                    }
                    highlightedText += "<font color='" + mColors.getLighterFontColor() + "'>" + notification.getMessage() + "</font>";
                    viewHolder.message.setText(Utils.prepareContent(highlightedText));

                    //set Icon or Picture
                    if (person != null && !person.getThumbnailPath().isEmpty() && !person.getThumbnailPath().equals("null")) {
                        MeaGlide.with(convertView.getContext())
                                .load(person.getThumbnailPath())
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.profile_placeholder)
                                        .dontAnimate())
                                .into(viewHolder.image);
                    } else {
                        MeaGlide.with(convertView.getContext())
                                .load("null")
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.profile_placeholder)
                                        .dontAnimate())
                                .into(viewHolder.image);
                    }
                    viewHolder.image.setVisibility(View.VISIBLE);
                    viewHolder.icon.setVisibility(View.GONE);

                    final String finalFirstname = firstname;
                    final String finalLastname = lastname;
                    final boolean finalIsAnonym = isAnonym;
                    viewHolder.entry.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    checkReadStatus(notification);
                                    ChatDetailFragment chatFragment = new ChatDetailFragment();
                                    chatFragment.setReceiverID(id);
                                    chatFragment.setReceiverFirstName(finalFirstname);
                                    chatFragment.setReceiverLastName(finalLastname);

                                    if (finalIsAnonym) {
                                        chatFragment.setReceiverName(L.get(LKey.WOI_LBL_ANONYMOUS));
                                    } else {
                                        chatFragment.setReceiverName(finalFirstname + " " + finalLastname);
                                    }

                                    ViewController.getInstance().changeFragment(chatFragment, true, true);
                                }
                            }
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case BEACON:

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    //noinspection deprecation
                    viewHolder.icon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ic_beacon_24dp));
                } else {
                    viewHolder.icon.setBackground(mActivity.getResources().getDrawable(R.drawable.ic_beacon_24dp));
                }

                viewHolder.iconBackground.getBackground().setColorFilter(mColors.getNotificationIconBackground(NotificationConst.eNotificationType.BEACON), PorterDuff.Mode.SRC_ATOP);

                if(notification.getMessage() != null && !notification.getMessage().isEmpty()) {
                    highlightedText += "<font color='" + mColors.getFontColor() + "'><b>" + notification.getMessage() + "</b></font>";
                }

                viewHolder.message.setText(Utils.prepareContent(highlightedText));
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.image.setVisibility(View.GONE);

                final String beaconMsg = highlightedText;
                viewHolder.entry.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkReadStatus(notification);
                                NotificationController
                                        .getBigModeInstance()
                                        .setType(NotificationConst.eNotificationType.BEACON)
                                        .setTimestamp(formatedTimestamp)
                                        .setMessage(beaconMsg)
                                        .setDeepLink(notification.getLink())
                                        .show();
                                removeCard();
                            }
                        }
                );

                break;
            case NEWS:
                // set Picture or Icon
                if (notification.getImage() != null && Utils.hasContent(notification.getImage())) {
                        MeaGlide.with(convertView.getContext())
                                .load(notification.getImage())
                                .apply(new RequestOptions()
                                        .dontAnimate())
                                .into(viewHolder.image);
                    viewHolder.icon.setVisibility(View.GONE);
                    viewHolder.image.setVisibility(View.VISIBLE);
                } else {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        //noinspection deprecation
                        viewHolder.icon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ic_news_24dp));
                    } else {
                        viewHolder.icon.setBackground(mActivity.getResources().getDrawable(R.drawable.ic_news_24dp));
                    }

                    viewHolder.iconBackground.getBackground().setColorFilter(mColors.getNotificationIconBackground(NotificationConst.eNotificationType.NEWS), PorterDuff.Mode.SRC_ATOP);

                    viewHolder.icon.setVisibility(View.VISIBLE);
                    viewHolder.image.setVisibility(View.GONE);
                }

                if (notification.getMessage() != null && !notification.getMessage().isEmpty()) {
                    highlightedText += "<font color='" + mColors.getLighterFontColor() + "'>" + notification.getMessage() + "</font>";
                }
                viewHolder.message.setText(Utils.prepareContent(highlightedText));


                // The news lookup happens while the card is bound, not when it is clicked.
                // Long.valueOf throws if the reference id is null or not numeric.
                final News news = DatabaseController.getDaoSession().getNewsDao().load(Long.valueOf(notification.getReference_id()));
                viewHolder.entry.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkReadStatus(notification);
                                if (news != null) {
                                    ViewController.getInstance().changeFragment(new NewsDetailsFragment(news), true, true);
                                } else {
                                    // The clicked id is kept in a field so the fetch callback can
                                    // load the news after the offline data has arrived. It is
                                    // cleared afterwards so that a later fetch does not open the
                                    // same news again. If the news is still missing after the
                                    // fetch, nothing opens.
                                    mClickedNewsId = notification.getReference_id();
                                    OfflineDataController.INSTANCE.fetchOfflineData(
                                            GlobalPreferences.getInstance().getCurrentConventionString(),
                                            eLoadingType.VIEW,
                                            offlineResult -> {
                                                if (Utils.hasContent(mClickedNewsId)) {
                                                    final News news = DatabaseController.getDaoSession().getNewsDao().load(Long.valueOf(mClickedNewsId));
                                                    if (news != null) {
                                                        ViewController.getInstance().changeFragment(new NewsDetailsFragment(news), true, true);
                                                    }
                                                    mClickedNewsId = null;
                                                }

                                                return null;
                                            },
                                            errorCode -> {
                                                return null;
                                            }
                                    );
                                }
                            }
                        }
                );
                break;
            case REMINDER:
                if (notification.getMessage() != null && !notification.getMessage().isEmpty()) {
                    highlightedText += "<font color='" + mColors.getLighterFontColor() + "'>" + notification.getMessage() + "</font>";
                }

                // A reminder uses an image resource tinted white, not a background drawable like
                // the other types. The icon is shown and the picture is hidden here.
                viewHolder.icon.setImageResource(R.drawable.reminder_filled);
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.image.setVisibility(View.GONE);
                viewHolder.icon.setColorFilter(viewHolder.icon.getResources().getColor(R.color.white));

                viewHolder.iconBackground.getBackground().setColorFilter(mColors.getNotificationIconBackground(NotificationConst.eNotificationType.REMINDER), PorterDuff.Mode.SRC_ATOP);

                viewHolder.message.setText(Utils.prepareContent(highlightedText), TextView.BufferType.SPANNABLE);

                viewHolder.entry.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkReadStatus(notification);
                                if (notification.getLink() == null) {
                                    ViewController.getInstance().deepLinkNavigation(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.custom_schema) + "://" + GlobalPreferences.getInstance().getCurrentConventionString() + "/custom-event/" + notification.getReference_id());
                                } else {
                                    ViewController.getInstance().deepLinkNavigation(notification.getLink());
                                }
                            }
                        }
                );
                break;
            default:
                Log.e("NoteCard", "Type not found");
                break;
        }

        return convertView;
    }

    /**
     * A read timestamp is set only once. A null value or the literal text "null" means the
     * notification has not been read. The value "needsync" marks it for a later upload. The menu
     * counter and the notification center are refreshed only when this state actually changes.
     */
    final void checkReadStatus(Notifications notification) {
        if(notification.getRead_ts() == null || notification.getRead_ts().equals("null")) {
            notification.setRead_ts("needsync");
            DatabaseController.getDaoSession().getNotificationsDao().update(notification);
            MainMenuFragment.getInstance().updateMenuCounter();
            NotificationCenterFragment.sendData();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The stacking counters have to be reset before super.notifyDataSetChanged, because the
        // rebind it triggers depends on them. Without the reset, each refresh would carry on from
        // the lowered values of the previous pass.
        mMargin = Utils.convertDpToPixel(20);
        mScale = 1f;
        mAlpha = 1f;

        if (getCount() != 0){
            mUnreadLabel.setText(getCount() + " " + L.get(LKey.DASHBOARD_LBL_UNREAD_MESSAGES));
        } else {
            mUnreadLabel.setText(L.get(LKey.DASHBOARD_LBL_NO_UNREAD_MESSAGES));
        }

        super.notifyDataSetChanged();
    }

    static class ViewHolder
    {
        MeaMediumTextView timestamp;
        MeaMediumTextView type;
        MeaRegularTextView message;
        RelativeLayout iconBackground;
        RoundedImageViewGlide image;
        CardView entry;
        ImageView icon;
    }

    /**
     * The card that becomes visible next grows to full scale and opacity over 100 ms. Only when
     * the scale animation ends is the list refreshed, so the rotated order is drawn after the
     * animation and not before it.
     */
    private void animateNextElement(){
        final View element = getNextElement();

        ValueAnimator animator = ValueAnimator.ofFloat(element.getScaleX(), 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                element.setScaleX(value);
                element.setScaleY(value);
            }
        });
        animator.setDuration(100);
        animator.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }
        );

        ValueAnimator animator_alpha = ValueAnimator.ofFloat(element.getAlpha(), 1f);
        animator_alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                element.setAlpha(value);
            }
        });
        animator_alpha.setDuration(100);

        animator.start();
        animator_alpha.start();
    }

    /**
     * This picks the child just below the last visible child as the next card, clamped to index 0.
     * When the first visible position is above 0, a card view that is never attached is built for
     * position 0. It is only animated, not shown.
     */
    private View getNextElement(){
        View view;
        int first = mFlingView.getFirstVisiblePosition();
        int last = first + (mFlingView.getChildCount() - 1);

        // Because last is first plus the child count minus one, it is negative only when
        // mFlingView has no children. In that case the else branch is taken.
        if (first <= 0 && last >= 0) {
            if ((last - 1) < 0)
                last = 0;
            else
                last = last - 1;
            view = mFlingView.getChildAt(last);
        } else {
            // if the element is not visible return the dummy view
            view = getView(0, null, mFlingView);
        }

        return view;
    }
}
