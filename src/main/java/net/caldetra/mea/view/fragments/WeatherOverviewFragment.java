/*
 * Shows a weather screen: a header with the current conditions over a city image, and below it a
 * tabbed pager with one page per forecast date. onStart creates a fresh WeatherBitFeed, fills it
 * from the weather data cached in the global preferences when there is any, and always asks
 * WeatherController for new data. Both paths end in fillCurrentView, which binds the header from
 * the first WeatherData entry and rebuilds the pager and its tab bar. WeatherPagerAdapter builds
 * the WeatherDetailFragment pages and their titles from the feed's date and day lists. The static
 * icon helpers turn a WeatherData icon code into a drawable name starting with "w" and load that
 * drawable from resources.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.refac.WeatherController;
import net.caldetra.mea.model.dataStructures.WeatherData;
import net.caldetra.mea.network.core.Endpoints;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.SmartTabUtil;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.feeds.WeatherBitFeed;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

public class WeatherOverviewFragment extends MeaFragment {
    private static final String TAG = "WeatherOverviewFragment";
    /**
     * Root view from onCreateView; onStart and fillCurrentView find every child view through it,
     * so onCreateView must have run first.
     */
    private View mLayout;
    /**
     * Null until the first fillCurrentView; each later call builds a new adapter and sets it on
     * the pager.
     */
    private WeatherPagerAdapter mWeatherAdapter;
    /**
     * Replaced by a new, empty feed on every onStart, then filled by parseFeed from the cached or
     * freshly fetched data.
     */
    private WeatherBitFeed mWeatherFeed;
    private ProgressBar mProgressBar;
    /**
     * Title given through setName and shown by onStart; null until setName is called.
     */
    private String mName;

    public WeatherOverviewFragment() {}

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the returned view is added to the container by
        // the fragment framework, not here.
        mLayout = inflater.inflate(R.layout.weather_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        mProgressBar = mLayout.findViewById(R.id.weatherProgressCircle);
        return (mLayout);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(mName);
        enableMenuButton();
        mWeatherFeed = new WeatherBitFeed();
        // The header keeps a 21:9 width-to-height ratio using integer division, e.g. a width of
        // 1080 gives 9720 / 21 = 462 pixels; the header layout, city image and shadow overlay all
        // get this height so the three stay the same size.
        int weatherHeight = (AppSettings.screenWidth * 9) / 21;
        RelativeLayout currentLayout = mLayout.findViewById(R.id.currentLayout);
        ImageView weatherImage = mLayout.findViewById(R.id.weatherImage);
        ImageView shadowOverlay = mLayout.findViewById(R.id.shadowOverlay);
        currentLayout.getLayoutParams().height = weatherHeight;
        weatherImage.getLayoutParams().height = weatherHeight;
        shadowOverlay.getLayoutParams().height = weatherHeight;
        String weatherData = mGlobalPreferences.getLastWeatherData();
        // Cached data from an earlier fetch lets the screen be filled at once; the spinner is
        // shown only when the cache is empty.
        if (!weatherData.isEmpty()) {
            mProgressBar.setVisibility(View.GONE);
            mWeatherFeed.parseFeed(mGlobalPreferences.getLastWeatherData());
            this.fillCurrentView();
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        // A fetch is sent on every start, even after cached data was shown, so the cached view is
        // replaced when the answer arrives.
        sendWeatherRequest();
    }

    private void fillCurrentView() {
        ImageView weatherImage = mLayout.findViewById(R.id.weatherImage);
        MeaRegularTextView currentLabel = mLayout.findViewById(R.id.currentLabel);
        MeaRegularTextView cityName = mLayout.findViewById(R.id.cityName);
        ImageView weatherIcon = mLayout.findViewById(R.id.currentIcon);
        MeaRegularTextView currentTemp = mLayout.findViewById(R.id.currentTemp);
        MeaRegularTextView currentWeather = mLayout.findViewById(R.id.currentWeatherDesc);
        // The image URL is the endpoint base URL with the feed's relative image path appended;
        // dontAnimate and dontTransform load the image into the header with no crossfade and no
        // transformation.
        String imageUrl = Endpoints.INSTANCE.getC_BASE_URL()+mWeatherFeed.mCityImage;
        MeaGlide.with(this)
                .load(imageUrl)
                .apply(new RequestOptions()
                        .dontAnimate()
                        .dontTransform())
                .into(weatherImage);
        // Header texts are set only when the feed holds at least one entry, and entry 0 is taken
        // as the current conditions; with an empty list the labels keep whatever they showed
        // before.
        if(mWeatherFeed.mWeatherList.size() > 0) {
            WeatherData currentData = mWeatherFeed.mWeatherList.get(0);
            currentLabel.setText(L.get(LKey.WEATHER_LBL_CURRENT));
            currentLabel.setTextColor(Color.WHITE);
            cityName.fitTextToBox(true);
            cityName.setTextColor(Color.WHITE);
            cityName.setText(mWeatherFeed.mCity);
            currentWeather.setText(currentData.weatherDesc);
            currentWeather.setTextColor(Color.WHITE);
            // The icon goes through setWeatherIcons, e.g. an mIcon of "10d" becomes the drawable
            // name "wr01d"; a code outside its table is logged and "w" is looked up instead.
            weatherIcon.setImageDrawable(setWeatherIcons(currentData));
            // The temperature text is the number from convertNumberToString, then a degree sign,
            // then the unit string from the preferences.
            currentTemp.setText(Utils.convertNumberToString(currentData.mTemp,0,0)+"\u00B0"+mGlobalPreferences.getTempFormat());
            currentTemp.setTextColor(Color.WHITE);
        }
        // An adapter left by an earlier fill is notified here, before a new adapter replaces it
        // further down.
        if(mWeatherAdapter != null) {
            mWeatherAdapter.notifyDataSetChanged();
        }
        // The credits text is filled only on tablets; its link opens through LinkToWebView, which
        // gets the activity's fragment manager, a title and the convention id string.
        if(Utils.isTablet(mActivity)) {
            MeaRegularTextView weatherCredits =  mLayout.findViewById(R.id.poweredBy);
            weatherCredits.setText(Utils.prepareContent(
                    "Powered by <a href='https://openweathermap.com'>openweathermap.com</a>"
            ));
            weatherCredits.setLinkTextColor(mColors.getCorporateLinkColor());
            weatherCredits.setMovementMethod(new LinkToWebView(
                    mActivity.getSupportFragmentManager(),
                    "Weather",
                    "convention id: " + mGlobalPreferences.getCurrentConventionString()
            ));
        }
        // The pager and tab bar are rebuilt on every fill, so a fetch that follows cached data
        // gives a new adapter over the same feed object.
        ViewPager viewPager = mLayout.findViewById(R.id.weatherViewPager);
        mWeatherAdapter = new WeatherPagerAdapter(this.getChildFragmentManager(), mWeatherFeed);
        viewPager.setAdapter(mWeatherAdapter);
        final SmartTabLayout weatherTabBar = mLayout.findViewById(R.id.viewpagertabWeather);
        mViewController.setSlideOutMenuEnabled(false);
        weatherTabBar.setBackgroundColor(mColors.getCorporateBackgroundColor());
        weatherTabBar.setViewPager(viewPager);
        weatherTabBar.setDividerColors(mColors.getSeparatorColor());
        weatherTabBar.setSelectedIndicatorColors(mColors.getCorporateBackgroundColor());
        // Only onPageSelected does work; the scroll callbacks are left empty.
        weatherTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Highlight the title of the active tab
                changeTextColor(weatherTabBar, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int positionInFeed, float positionOffset, int positionOffsetPixels) {
            }
        });
        // Tab 0 is highlighted right after binding, because onPageSelected runs only on a later
        // page change.
        changeTextColor(weatherTabBar, 0);
        // The typeface is applied after setViewPager, because setViewPager is what creates the tab
        // views.
        SmartTabUtil.INSTANCE.setTypeface(weatherTabBar);
    }

    private void sendWeatherRequest(){
        String convId = mGlobalPreferences.getCurrentConventionString();

        // The success callback parses the data stored in the preferences and does not read
        // response, so it depends on that stored value being current when the callback runs; both
        // callbacks return null because their type requires a return value.
        WeatherController.INSTANCE.fetchWeather(convId, response -> {
            mWeatherFeed.parseFeed(mGlobalPreferences.getLastWeatherData());
            // A screen left before the answer came is filled again by its next onStart.
            if (isAdded()) {
                fillCurrentView();
                mProgressBar.setVisibility(View.GONE);
            }
            return null;
        }, error -> {
            // On failure a short localized toast is shown and the spinner hidden; any cached
            // content already on screen stays as it was.
            Toast.makeText(mActivity,
                    L.get(LKey.WEATHER_LBL_PLACEHOLDER_WEATHER),
                    Toast.LENGTH_SHORT
            ).show();
            mProgressBar.setVisibility(View.GONE);
            return null;
        });
   }

    /**
     * Static, so it holds no reference to the fragment; it keeps the feed's own date and day list
     * objects, so later changes to those lists show up in its counts and titles.
     */
    public static class WeatherPagerAdapter extends FragmentPagerAdapter {
        /**
         * These starting empty lists are replaced in the constructor.
         */
        List<String> mDateList = new ArrayList<>();
        List<String> mDayList = new ArrayList<>();
        WeatherBitFeed mFeed;

        public WeatherPagerAdapter(FragmentManager fragmentManager, WeatherBitFeed feed) {
            super(fragmentManager);
            mDateList = feed.mWeatherDateList;
            mDayList = feed.mWeatherDayList;
            mFeed = feed;
        }

        @Override
        public int getCount() {
            // The page count follows only the date list, so mDayList needs at least as many
            // entries for getPageTitle to work.
            return mDateList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives its date string together with the whole feed.
            return WeatherDetailFragment.newInstance(mDateList.get(position),mFeed);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page 0 shows the localized today label in bold in place of its day name, and the
            // other pages show their mDayList entry; the date follows on a second line after a br
            // tag.
            if (position == 0) {
                return Utils.prepareContent("<b>"+L.get(LKey.WEATHER_LBL_TODAY)+"</b><br/>"+mDateList.get(position));
            } else {
                return Utils.prepareContent("<b>"+mDayList.get(position)+"</b><br/>"+mDateList.get(position));
            }
        }
    }

    // Highlights the title of the selected tab
    private void changeTextColor(SmartTabLayout weatherTabBar, int position) {
        // Assumes the tab bar's first child is a LinearLayout whose children are all TextViews,
        // one per tab; any other view type there makes these casts throw ClassCastException.
        LinearLayout weatherLayout = (LinearLayout) weatherTabBar.getChildAt(0);
        for (int i = 0; i < weatherLayout.getChildCount(); i++) {
            TextView textView = (TextView) weatherLayout.getChildAt(i);
            // The selected tab uses the font color on the lighter background; every other tab uses
            // the contrast color on the corporate background, the same color as the tab bar
            // itself.
            if (i == position) {
                textView.setTextColor(mColors.getFontColor());
                textView.setBackgroundColor(mColors.getLighterBackgroundColor());
            } else {
                textView.setTextColor(mColors.getCorporateContrastColor());
                textView.setBackgroundColor(mColors.getCorporateBackgroundColor());
            }
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    /**
     * Maps codes of two digits plus "d" or "n" to a drawable name that starts with "w", and
     * several inputs can share one output, e.g. "09d" and "10d" both give "wr01d", and "03d" gives
     * "wu00d". A null mIcon makes the switch throw NullPointerException.
     */
    public static Drawable setWeatherIcons(WeatherData data){
        String formattedDay;
            String dayIcon = data.mIcon;
            String currentDay = "w";
        switch (dayIcon){
            case "01d" :
                formattedDay = currentDay + "c01d";
                break;
            case "01n" :
                formattedDay = currentDay + "c01n";
                break;
            case "02d" :
                formattedDay = currentDay + "c02d";
                break;
            case "02n" :
                formattedDay = currentDay + "c02n";
                break;
            case "03d" :
                formattedDay = currentDay + "u00d";
                break;
            case "03n" :
                formattedDay = currentDay + "u00n";
                break;
            case "04d" :
                formattedDay = currentDay + "c04d";
                break;
            case "04n" :
                formattedDay = currentDay + "c04n";
                break;
            case "09d" :
            case "10d" :
                formattedDay = currentDay + "r01d";
                break;
            case "09n" :
            case "10n" :
                formattedDay = currentDay + "r01n";
                break;
            case "11d" :
                formattedDay = currentDay + "t01d";
                break;
            case "11n" :
                formattedDay = currentDay + "t01n";
                break;
            case "13d" :
                formattedDay = currentDay + "s01d";
                break;
            case "13n" :
                formattedDay = currentDay + "s01n";
                break;
            case "50d" :
                formattedDay = currentDay + "a01d";
                break;
            case "50n" :
                formattedDay = currentDay + "a01n";
                break;

            // For an unknown code the error is logged and the bare prefix "w" is looked up, so the
            // result then depends on what getResourceDrawable returns for that name.
            default:
                Log.ee(TAG,"unhandled weather icon! " + data.mIcon);
                formattedDay = currentDay;
        }
        return Utils.getResourceDrawable(formattedDay);
    }

    /**
     * Unlike setWeatherIcons, this takes codes already in letter-digit form and folds their
     * variants together, e.g. "r04d", "d02d" and "f01d" all become "wr01d", and "c03n" becomes
     * "wc02n"; the name is resolved through the current activity's resources.
     */
    public static Drawable setWeatherIcon(WeatherData data){
        // Maps weatherbit icon codes to the drawables bundled with the app

        String formattedDay = "w";
        // The switch has no default, so an unlisted code leaves the name as the bare "w".
        switch (data.mIcon){
            case "t01d":
            case "t02d":
            case "t03d":
            case "t04d":
            case "t05d":
                formattedDay = formattedDay + "t01d";
                break;
            case "t01n":
            case "t02n":
            case "t03n":
            case "t04n":
            case "t05n":
                formattedDay = formattedDay + "t01n";
                break;
            case "r01d":
            case "r02d":
            case "r03d":
            case "r04d":
            case "r05d":
            case "r06d":
            case "d01d":
            case "d02d":
            case "d03d":
            case "f01d":
                formattedDay = formattedDay + "r01d";
                break;
            case "r01n":
            case "r02n":
            case "r03n":
            case "r04n":
            case "r05n":
            case "r06n":
            case "d01n":
            case "d02n":
            case "d03n":
            case "f01n":
                formattedDay = formattedDay + "r01n";
                break;
            case "s01d":
            case "s02d":
            case "s03d":
            case "s04d":
            case "s05d":
            case "s06d":
                formattedDay = formattedDay + "s01d";
                break;
            case "s01n":
            case "s02n":
            case "s03n":
            case "s04n":
            case "s05n":
            case "s06n":
                formattedDay = formattedDay + "s01n";
                break;
            case "a01d":
            case "a02d":
            case "a03d":
            case "a04d":
            case "a05d":
            case "a06d":
                formattedDay = formattedDay + "a01d";
                break;
            case "a01n":
            case "a02n":
            case "a03n":
            case "a04n":
            case "a05n":
            case "a06n":
                formattedDay = formattedDay + "a01n";
                break;
            case "c01d":
                formattedDay = formattedDay + "c01d";
                break;
            case "c01n":
                formattedDay = formattedDay + "c01n";
                break;
            case "c02d":
            case "c03d":
                formattedDay = formattedDay + "c02d";
                break;
            case "c02n":
            case "c03n":
                formattedDay = formattedDay + "c02n";
                break;
            case "c04d":
                formattedDay = formattedDay + "c04d";
                break;
            case "c04n":
                formattedDay = formattedDay + "c04n";
                break;
            case "u00d":
                formattedDay = formattedDay + "u00d";
                break;
            case "u00n":
                formattedDay = formattedDay + "u00n";
                break;
        }
        // The current activity must be a MainActivity, otherwise this cast throws.
        MainActivity mainActivity = (MainActivity) Controller.getInstance().getCurrentActivity();
        int id = mainActivity.getResources().getIdentifier (formattedDay,"drawable", mainActivity.getPackageName());
        // getIdentifier returns 0 when no drawable has that name, and in that case null is
        // returned instead of a drawable.
        if(id != 0) {
            return mainActivity.getResources().getDrawable(id);
        } else {
            return null;
        }
    }
}
