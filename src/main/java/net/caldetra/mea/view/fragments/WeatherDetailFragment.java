/*
 * Lists the weather entries for one date from a WeatherBitFeed held in a static field. newInstance
 * puts the date in the arguments and stores the feed statically. onCreateView reads the date, and
 * onStart keeps the feed entries whose date string matches exactly and passes them to a
 * WeatherAdapter. After recreation, onActivityCreated, which runs before onStart, restores the
 * date and rebuilds the feed from the last stored weather data.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.model.dataStructures.WeatherData;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.feeds.WeatherBitFeed;
import net.caldetra.mea.view.adapter.WeatherAdapter;

public class WeatherDetailFragment extends MeaFragment {

    private View mLayout;
    private String mDate = "";
    /**
     * Static, so every instance shares it, and each newInstance call replaces the feed for all of
     * them.
     */
    private static WeatherBitFeed mFeed;

    public static WeatherDetailFragment newInstance(String date, WeatherBitFeed feed) {
        WeatherDetailFragment newFragment = new WeatherDetailFragment();
        Bundle args = new Bundle();
        args.putString("DATE", date);
        newFragment.setArguments(args);
        mFeed = feed;
        return newFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.weather_detail_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());

        if (getArguments() != null) {
            mDate = getArguments().getString("DATE");
        }

        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        List<WeatherData> detailList = new ArrayList<>();
        // With no feed, the list gets an empty adapter instead of failing.
        if(mFeed!= null) {
            for (WeatherData data : mFeed.mWeatherList) {
                if (data.mDate.equals(mDate)) {
                    detailList.add(data);
                }
            }
        }

        ListView mListView = (ListView) mLayout.findViewById(R.id.weatherListView);
        mListView.setDividerHeight(0);
        WeatherAdapter adapter = new WeatherAdapter(detailList);
        mListView.setAdapter(adapter);

        if(Utils.isTablet(mActivity))
            mListView.getLayoutParams().width = (int) Utils.convertDpToPixel(430);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save Instance of Date
        if(!mDate.isEmpty()) {
            // Saved under "date", a different key from the "DATE" argument, and read back in
            // onActivityCreated.
            outState.putString("date", mDate);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey("date")) {
                mDate = savedInstanceState.getString("date");
                // Restore Feed
                mFeed = new WeatherBitFeed();
                GlobalPreferences prefs = GlobalPreferences.getInstance();
                // The feed is rebuilt from stored data and not from the object passed to
                // newInstance.
                mFeed.parseFeed(prefs.getLastWeatherData());
            }
        }
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {

    }
}
