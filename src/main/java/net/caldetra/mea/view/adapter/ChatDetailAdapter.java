/*
 * Adapts a list of Chat messages for a list view. It inflates one item_chat_message row per
 * message and recycles rows through a ViewHolder kept in the view tag. Each bind compares the
 * sender with the logged-in profile's person id to pick the side, the bubble colour and the text
 * colour. addMsg appends to the shared list and refreshes the view.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.model.greenDao.Chat;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * Messages of one conversation as bubbles: own messages on the right in the corporate colour,
 * the partner's on the left.
 */
public class ChatDetailAdapter extends BaseAdapter {
    private static final String TAG = "ChatDetailAdapter";

    private Activity mActivity;
    /**
     * Held by reference, so addMsg changes the caller's list as well; a null list shows zero rows.
     */
    private List<Chat> mMessages;
    private MeaColor mColors;

    static class ViewHolder {
        LinearLayout row, bubble;
        MeaRegularTextView text, time;
    }

    public ChatDetailAdapter(Activity activity, List<Chat> messages) {
        mActivity = activity;
        mMessages = messages;
        mColors = MeaColor.getInstance();
    }

    /**
     * Appends at the end and calls notifyDataSetChanged, so the list view asks getCount again and
     * redraws.
     */
    public void addMsg(Chat chat) {
        mMessages.add(chat);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMessages != null ? mMessages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the row position rather than the message.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = mActivity.getLayoutInflater().inflate(R.layout.item_chat_message, parent, false);
            holder = new ViewHolder();
            holder.row = (LinearLayout) view;
            holder.bubble = view.findViewById(R.id.chatMessageBubble);
            holder.text = view.findViewById(R.id.chatMessageText);
            holder.time = view.findViewById(R.id.chatMessageTime);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Chat chat = mMessages.get(position);
        // Without a logged-in profile myId stays null, and every message is drawn as the
        // partner's.
        String myId = UserPreferences.INSTANCE.getProfile() != null ? UserPreferences.INSTANCE.getProfile().getPersonId() : null;
        boolean isOwn = myId != null && myId.equals(chat.getFromID());

        // A fresh drawable is made on each bind, because a recycled row may have shown a bubble
        // for the other side.
        GradientDrawable bubble = new GradientDrawable();
        bubble.setCornerRadius(Utils.convertDpToPixel(12));
        bubble.setColor(isOwn ? mColors.getCorporateBackgroundColor() : mColors.getLighterBackgroundColor());
        holder.bubble.setBackground(bubble);
        holder.row.setGravity(isOwn ? Gravity.RIGHT : Gravity.LEFT);

        int textColor = isOwn ? mColors.getCorporateContrastColor() : mColors.getFontColor();
        holder.text.setText(chat.getText());
        holder.text.setTextColor(textColor);
        // The timestamp is passed on as a decimal string; a missing one clears the text, so a
        // recycled row keeps no old time.
        holder.time.setText(chat.getUnix_ts() != null ? Utils.changeTimeformatForToday(String.valueOf(chat.getUnix_ts()), false) : "");
        holder.time.setTextColor(textColor);

        return view;
    }
}
