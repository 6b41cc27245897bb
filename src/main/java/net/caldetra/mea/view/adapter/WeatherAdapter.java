/*
 * Lists weather entries as rows with time, icon and maximum and minimum temperature. On
 * non-tablets the constructor appends a null entry to the caller's list, and getView draws that
 * entry as a "Powered by" row whose link is opened through LinkToWebView. Rows are recycled
 * through a ViewHolder, so every bind sets each field's visibility to match the row type. The
 * adapter needs the controller's current activity to be a MainActivity, since it casts it and uses
 * it for inflating and for the fragment manager.
 */
package net.caldetra.mea.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.model.dataStructures.WeatherData;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.WeatherOverviewFragment;

public class WeatherAdapter extends BaseAdapter {

    private final static String TAG = "WeatherAdapter";

    private List<WeatherData> mWeatherDataList;
    private GlobalPreferences mGlobalPreferences = GlobalPreferences.getInstance();
    private MeaColor mColors;

    /**
     * Not read anywhere in this adapter.
     */
    private List<Double> debugTemp = new ArrayList<Double>() {};

    private MainActivity mActivity;

    public WeatherAdapter(List<WeatherData> weatherDatalist) {
        mWeatherDataList = weatherDatalist;

        mColors = MeaColor.getInstance();

        // The cast fails with ClassCastException if the current activity is not a MainActivity.
        mActivity = (MainActivity) Controller.getInstance().getCurrentActivity();

        // if isTablet then no extra item for "powered by..."
        if (!Utils.isTablet(mActivity)) {
            // Changes the caller's list in place: with 5 forecasts the count becomes 6, and
            // position 5 is the attribution row.
            mWeatherDataList.add(null);
        }
    }

    @Override
    public int getCount() {
        return mWeatherDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mWeatherDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View entry, ViewGroup parent) {
        WeatherData weatherData = mWeatherDataList.get(position);

        ViewHolder holder;

        if (entry == null) {
            entry = mActivity.getLayoutInflater().inflate(R.layout.item_weather, parent, false);
            // Set again on each data bind below, because recycled rows skip this branch.
            entry.setBackgroundColor(mColors.getLighterBackgroundColor());

            holder = new ViewHolder();
            holder.entry = entry;
            holder.time = (MeaRegularTextView) entry.findViewById(R.id.time);
            holder.icon = (ImageView) entry.findViewById(R.id.icon);
            holder.maxTemp = (MeaRegularTextView) entry.findViewById(R.id.maxTemp);
            holder.minTemp = (MeaRegularTextView) entry.findViewById(R.id.minTemp);
            holder.poweredBy = (MeaRegularTextView) entry.findViewById(R.id.poweredBy);
            entry.setTag(holder);
        } else {
            holder = (ViewHolder) entry.getTag();
        }

        if (weatherData != null) {
            holder.entry.setBackgroundColor(mColors.getLighterBackgroundColor());

            holder.time.setText(weatherData.mTime);
            holder.time.setTextColor(mColors.getFontColor());

            // The icon background is the corporate background colour passed through changeAlpha
            // with 0.15f.
            holder.icon.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));
            // set weather icon
            holder.icon.setImageDrawable(WeatherOverviewFragment.setWeatherIcons(weatherData));

            // The number is followed by a degree sign and the unit letter from preferences.
            holder.maxTemp.setText(Utils.convertNumberToString(weatherData.maxTemp, 0, 0) + "°" + mGlobalPreferences.getTempFormat());
            holder.maxTemp.setTextColor(mColors.getFontColor());

            holder.minTemp.setText(Utils.convertNumberToString(weatherData.minTemp, 0, 0) + "°" + mGlobalPreferences.getTempFormat());
            holder.minTemp.setTextColor(mColors.getLighterFontColor());

            // All fields are made visible again, because a recycled view may have been the
            // attribution row.
            holder.time.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.maxTemp.setVisibility(View.VISIBLE);
            holder.minTemp.setVisibility(View.VISIBLE);
            holder.poweredBy.setVisibility(View.GONE);
        } else {
            // No weatherData because it is the last entry of the list. Show "powered by..."
            holder.poweredBy.setText(Utils.prepareContent("Powered by <a href='https://openweathermap.com'>openweathermap.com</a>"));
            holder.poweredBy.setLinkTextColor(mColors.getCorporateLinkColor());
            // Link taps are handled by LinkToWebView, which is given the fragment manager, a
            // "Weather" label and the current convention id.
            holder.poweredBy.setMovementMethod(new LinkToWebView(mActivity.getSupportFragmentManager(), "Weather", "convention id: " + mGlobalPreferences.getCurrentConventionString()));

            // Only the attribution text stays visible on this row.
            holder.time.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
            holder.maxTemp.setVisibility(View.GONE);
            holder.minTemp.setVisibility(View.GONE);
            holder.poweredBy.setVisibility(View.VISIBLE);
        }

        return entry;
    }

    /**
     * One holder is stored per inflated row, so the view lookups happen only once per row.
     */
    static class ViewHolder {
        View entry;
        MeaRegularTextView time;
        ImageView icon;
        MeaRegularTextView maxTemp;
        MeaRegularTextView minTemp;

        // only shown in the extra last entry
        MeaRegularTextView poweredBy;
    }
}
