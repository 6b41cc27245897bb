/*
 * Lists news items, with one ViewHolder-recycled row per item showing an unread marker, an
 * optional date, the title, an optional teaser and an optional thumbnail. The items are loaded
 * from NewsQueries once in the constructor and never reloaded, so later database changes appear
 * only in a new adapter. Each bind resets every view that may differ between rows. A tap hands a
 * NewsDetailsFragment to the ViewController.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.NewsQueries;
import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.text.MeaLightTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.NewsDetailsFragment;

/**
 * The news the user may see, sticky ones first, then newest first. Unread news get a dot and a bold
 * title; tapping a row opens the news detail, which marks it read.
 */
public class NewsListViewAdapter extends BaseAdapter {

    private static final String TAG = "NewsListViewAdapter";

    private final Activity mActivity;
    private final MeaColor mColors;
    /**
     * Filled by addAll, so the adapter holds its own list; later changes to the list the query
     * returned do not reach it.
     */
    private final List<News> mNewsList = new ArrayList<>();
    /**
     * Starts as the lighter background colour; setBackgroundColor swaps it and redraws all rows.
     */
    private int mBackgroundColor;

    static class ViewHolder {
        View unreadMarker;
        ImageView thumbnail;
        MeaLightTextView date;
        MeaRegularTextView title;
        MeaLightTextView teaser;
    }

    public NewsListViewAdapter(Activity activity) {
        mActivity = activity;
        mColors = MeaColor.getInstance();
        mBackgroundColor = mColors.getLighterBackgroundColor();
        mNewsList.addAll(NewsQueries.getInstance().getNewsList());
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNewsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNewsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The news row's database id serves as the item id, rather than the position.
        return mNewsList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final News news = mNewsList.get(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.item_news, parent, false);
            holder = new ViewHolder();
            holder.unreadMarker = convertView.findViewById(R.id.newsUnreadMarker);
            holder.thumbnail = convertView.findViewById(R.id.newsThumbnail);
            holder.date = convertView.findViewById(R.id.newsDate);
            holder.title = convertView.findViewById(R.id.newsTitle);
            holder.teaser = convertView.findViewById(R.id.newsTeaser);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        convertView.setBackgroundColor(mBackgroundColor);

        // A null read flag counts as unread; only an explicit TRUE hides the marker.
        boolean unread = !Boolean.TRUE.equals(news.getIsRead());
        // INVISIBLE keeps the space the marker takes in the layout.
        holder.unreadMarker.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
        // mutate gives this row's drawable its own state, so the colour filter does not spread to
        // other views sharing the same drawable resource.
        holder.unreadMarker.getBackground().mutate().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);

        // A null or non-positive timestamp hides the date; otherwise the value is used as
        // milliseconds since the epoch and formatted in the device's date format.
        if (news.getUnix_ts() != null && news.getUnix_ts() > 0) {
            holder.date.setText(DateFormat.getDateFormat(mActivity).format(new Date(news.getUnix_ts())));
            holder.date.setTextColor(mColors.getLighterFontColor());
            holder.date.setVisibility(View.VISIBLE);
        } else {
            holder.date.setVisibility(View.GONE);
        }

        holder.title.setText(news.getTitle());
        holder.title.setTextColor(mColors.getFontColor());
        // Bold marks unread titles; setting the regular face in the other case undoes bold left
        // over from a recycled row.
        holder.title.setTypeface(unread ? TypeFaces.mBold : TypeFaces.mRegular);

        if (Utils.hasContent(news.getTeaser())) {
            holder.teaser.setText(Utils.prepareContent(news.getTeaser()));
            holder.teaser.setTextColor(mColors.getLighterFontColor());
            holder.teaser.setVisibility(View.VISIBLE);
        } else {
            holder.teaser.setVisibility(View.GONE);
        }

        if (Utils.hasContent(news.getThumbnailPath())) {
            holder.thumbnail.setVisibility(View.VISIBLE);
            // Glide is bound to the row's context, and centerCrop fills the thumbnail frame.
            MeaGlide.with(convertView.getContext())
                    .load(news.getThumbnailPath())
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder).centerCrop().dontAnimate())
                    .into(holder.thumbnail);
        } else {
            holder.thumbnail.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures this row's news, so each bind replaces the target left by
                // the row's previous item.
                ViewController.getInstance().changeFragment(new NewsDetailsFragment(news), true, true);
            }
        });

        return convertView;
    }
}
