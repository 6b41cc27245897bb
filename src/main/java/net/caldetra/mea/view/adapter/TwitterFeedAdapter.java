/*
 * Fills a list with Twitter messages held in a fixed array, alternating two row layouts by
 * position. Each row shows the message as HTML with tappable links, the author's name with the
 * message time, and a rounded avatar loaded through MeaGlide. Colours come from the MeaColor
 * singleton and the 12/24-hour choice from GlobalPreferences, both read at construction. The row
 * view is inflated anew on every call; convertView is not reused.
 */
package net.caldetra.mea.view.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

import java.util.Date;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.model.refac.twitter.TwitterMessages;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;

public class TwitterFeedAdapter extends ArrayAdapter<TwitterMessages> {
    /**
     * The same array is handed to ArrayAdapter, and getView indexes it directly by position.
     */
    private final TwitterMessages[] mFeeds;
    private static final String TAG = "TwitterFeedAdapter";

    private LayoutInflater mInflater;
    private MeaColor mColors;
    private GlobalPreferences mGlobalPreferences;

    public TwitterFeedAdapter(Context context, TwitterMessages[] feedList) {
        // use even layout as default
        super(context, R.layout.item_twitter_even, feedList);
        mFeeds = feedList;

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuse is not possible here, because even and odd positions need different layouts.
        View rowView = null;

        // Even or odd row?
        if (position % 2 == 0) {
            rowView = mInflater.inflate(R.layout.item_twitter_even, parent, false);
        } else {
            rowView = mInflater.inflate(R.layout.item_twitter_odd, parent, false);
        }

        // setup text
        TextView textText = (TextView) rowView.findViewById(R.id.feedText);
        textText.setTextColor(mColors.getFontColor());
        textText.setBackgroundColor(mColors.getLighterBackgroundColor());
        // Html.fromHtml turns the message markup into styled text, and LinkMovementMethod makes
        // its links respond to taps.
        textText.setText(Html.fromHtml(mFeeds[position].getText()));
        textText.setLinkTextColor(mColors.getCorporateLinkColor());
        textText.setMovementMethod(LinkMovementMethod.getInstance());

        // get time
        TextView timeText = (TextView) rowView.findViewById(R.id.feedTimeText);
        timeText.setTextColor(mColors.getLighterFontColor());

        // time shown after the user name
        String dateString = "";

        // Parse date for display in appropriate format
        Date date = null;
        if (mFeeds[position] != null) {
            // Date(long) treats the value as milliseconds since the epoch.
            date = new Date(mFeeds[position].getUnixTimestamp());
        }

        if (date != null) {
            try {
                // Example: 14:05:09 is shown as "14:05:09" in 24-hour mode and as "2:05:09 PM"
                // otherwise.
                if (mGlobalPreferences.getTimeFormat().equals(Format.H24)) {
                    dateString = Format.createSimpleDateFormat("HH:mm:ss", Locale.GERMAN).format(date);
                } else {
                    dateString = Format.createSimpleDateFormat("h:mm:ss a", Locale.ENGLISH).format(date);
                }
            } catch (Exception e) {
                Log.e(TAG, "error while parsing date");
                // If formatting throws, the message's raw timestamp string is shown instead.
                dateString = mFeeds[position].getTimestamp();
            }
        } else {
            dateString = "";
        }

        // Produces, for example, "Name, 14:05:09"; with no date it ends in ", ".
        timeText.setText(mFeeds[position].getUser().getName() + ", " + dateString);

        // setup image
        RoundedImageViewGlide imgview = (RoundedImageViewGlide) rowView.findViewById(R.id.icon);
        imgview.setBorderColor(mColors.getSeparatorColor());
        MeaGlide.with(rowView.getContext())
                .load(mFeeds[position].getUser().getImage())
                .apply(new RequestOptions().dontAnimate())
                .into(imgview);

        return rowView;
    }

}
