/*
 * Fills the conversation list. Each row gets the partner's name, the last message text and its
 * time, an unread badge counted from the database, and the partner's thumbnail loaded with Glide.
 * Rows are inflated from the layout id passed in and recycled through a ViewHolder kept in the
 * view tag. The base adapter's getView runs first for its press handling, then the row background
 * is set to its colorFrom. A tap builds a ChatDetailFragment from the partner's id and names, puts
 * it in place of the mainView container and adds it to the back stack.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.ChatQueries;
import net.caldetra.mea.model.greenDao.Chat;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.ChatDetailFragment;

/**
 * One row per conversation partner: photo, name, last message, its time and the number of unread
 * messages from that partner. A tap opens the conversation.
 */
public class ChatOverviewAdapter extends MeaBaseAdapter {
    private static final String TAG = "ChatOverviewAdapter";

    private Activity mActivity;
    /**
     * Row layout given by the caller; it must contain the chatImage, chatName, chatLastMessage,
     * chatDate and chatUnreadCounter views.
     */
    private int mLayoutResourceId;
    /**
     * Used by the row tap to swap in the conversation fragment.
     */
    private FragmentManager mFragmentManager;
    private List<Chat> mChats;
    private MeaColor mColors;

    static class ViewHolder {
        RoundedImageViewGlide image;
        MeaRegularTextView name, lastMessage, date, unreadCounter;
    }

    public ChatOverviewAdapter(Activity activity, int layoutResourceId, FragmentManager fragmentManager, List<Chat> chats) {
        mActivity = activity;
        mLayoutResourceId = layoutResourceId;
        mFragmentManager = fragmentManager;
        mChats = chats;
        mColors = MeaColor.getInstance();
    }

    @Override
    public int getCount() {
        return mChats != null ? mChats.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mChats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = mActivity.getLayoutInflater().inflate(mLayoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.image = view.findViewById(R.id.chatImage);
            holder.name = view.findViewById(R.id.chatName);
            holder.lastMessage = view.findViewById(R.id.chatLastMessage);
            holder.date = view.findViewById(R.id.chatDate);
            holder.unreadCounter = view.findViewById(R.id.chatUnreadCounter);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // press animation of the base adapter
        super.getView(position, view, parent);
        view.setBackgroundColor(colorFrom);

        final Chat chat = mChats.get(position);
        Person partner = chat.getPartnerEntity();
        // The linked Person entity wins; without it, the names stored on the Chat row are used.
        final String firstName = partner != null ? partner.getFirstname() : chat.getFirstname();
        final String lastName = partner != null ? partner.getLastname() : chat.getLastname();
        // Missing parts become empty strings and the space is trimmed later, so first name "Ana"
        // with no last name gives "Ana " and shows "Ana".
        final String name = (Utils.hasContent(firstName) ? firstName : "") + " " + (Utils.hasContent(lastName) ? lastName : "");

        holder.name.setText(name.trim());
        holder.name.setTextColor(mColors.getFontColor());
        holder.lastMessage.setText(chat.getText());
        holder.lastMessage.setTextColor(mColors.getLighterFontColor());
        holder.date.setText(chat.getUnix_ts() != null ? Utils.changeTimeformatForToday(String.valueOf(chat.getUnix_ts()), false) : "");
        holder.date.setTextColor(mColors.getLighterFontColor());

        // Queries the database on every bind for the unread messages from this partner, and uses
        // only their count.
        int unread = ChatQueries.getInstance().getUnreadMsgForConversation(chat.getPartner()).size();
        // Visibility is set in both branches, because a recycled row may still show the badge of
        // another conversation.
        if (unread > 0) {
            holder.unreadCounter.setText(String.valueOf(unread));
            holder.unreadCounter.setTextColor(mColors.getCorporateContrastColor());
            GradientDrawable badge = new GradientDrawable();
            badge.setCornerRadius(Utils.convertDpToPixel(10));
            badge.setColor(mColors.getCorporateBackgroundColor());
            holder.unreadCounter.setBackground(badge);
            holder.unreadCounter.setVisibility(View.VISIBLE);
        } else {
            holder.unreadCounter.setVisibility(View.GONE);
        }

        holder.image.setBorderColor(mColors.getSeparatorColor());
        // dontAnimate keeps a recycled row from fading in the new photo over the old one.
        MeaGlide.with(mActivity)
                .load(partner != null ? partner.getThumbnailPath() : null)
                .apply(new RequestOptions().placeholder(R.drawable.profile_placeholder).dontAnimate())
                .into(holder.image);

        // A new listener on each bind captures this row's chat and names, so a recycled row opens
        // the conversation it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatDetailFragment chatDetailFragment = new ChatDetailFragment();
                Bundle bundle = new Bundle();
                // The flag tells the detail fragment that it was opened from this overview; the
                // back stack entry "CHAT_DETAIL" lets the back key return here.
                bundle.putBoolean("fromOverview", true);
                chatDetailFragment.setArguments(bundle);
                chatDetailFragment.setReceiverID(chat.getPartner());
                chatDetailFragment.setReceiverName(name.trim());
                chatDetailFragment.setReceiverFirstName(firstName);
                chatDetailFragment.setReceiverLastName(lastName);
                mFragmentManager.beginTransaction().replace(R.id.mainView, chatDetailFragment).addToBackStack("CHAT_DETAIL").commit();
            }
        });

        return view;
    }
}
