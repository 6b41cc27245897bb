/*
 * Parses a weather JSON response into WeatherData entries plus the distinct dates and weekday
 * names to show. parseFeed clears its three lists and reads the headline, image and day count from
 * "info". It then turns each "data" element into a WeatherData whose date, weekday and time
 * strings come from calcDateDayTimeFromTimestamp. That helper also fills the date and day lists in
 * step, capped by mShowDays, so mShowDays must be set before any entry is parsed. Callers read the
 * results from the public fields after the call.
 */
package net.caldetra.mea.util.feeds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.model.dataStructures.WeatherData;
import net.caldetra.mea.settings.GlobalPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherBitFeed {
    private static final String TAG = WeatherBitFeed.class.getSimpleName();
    public List<WeatherData> mWeatherList = new ArrayList<>();
    /**
     * This list and mWeatherDayList are parallel: the same index in each refers to the same
     * calendar date.
     */
    public List<String> mWeatherDateList = new ArrayList<>();
    public List<String> mWeatherDayList = new ArrayList<>();
    public String mCity = "";
    public String mCityImage = "";
    /**
     * Limits how many distinct dates are collected; at zero, entries are still parsed but the date
     * and day lists stay empty.
     */
    public int mShowDays = 0;

    public boolean parseFeed(String weatherResponse){
        JSONObject responseObj;
        JSONObject mainObj;
        JSONObject weatherSubObj;
        JSONArray weatherSubArray;
        JSONArray weatherArray;
        JSONObject infoObj;

        // The entry, date and day lists are all cleared before each parse.
        mWeatherList.clear();
        mWeatherDateList.clear();
        mWeatherDayList.clear();

        try{
            responseObj = new JSONObject(weatherResponse);
            // A missing "info" object is treated as an empty one, so the defaults below apply.
            infoObj = responseObj.optJSONObject("info");
            if(infoObj == null) infoObj = new JSONObject();

            mCity = infoObj.optString("weather_headline", "");
            mCityImage = infoObj.optString("weather_image", "");
            mShowDays = infoObj.optInt("weather_days", 0);

            weatherArray = responseObj.optJSONArray("data");
            if(weatherArray != null){

                for(int i = 0; i < weatherArray.length(); i++){
                    JSONObject weatherObj = weatherArray.getJSONObject(i);
                    mainObj = weatherObj.getJSONObject("main");
                    weatherSubArray = weatherObj.optJSONArray("weather");
                    // Only the first element of each "weather" array supplies the icon and
                    // description; "main" is required, so an element without it throws and stops
                    // the parse.
                    weatherSubObj = weatherSubArray.getJSONObject(0);

                    WeatherData weatherData = new WeatherData();
                    weatherData.setTemp(mainObj.optDouble("temp", 0));
                    weatherData.setMinTemp(mainObj.optDouble("temp_min", 0));
                    weatherData.setMaxTemp(mainObj.optDouble("temp_max", 0));
                    // "dt" holds seconds and is scaled to the milliseconds that Date expects, e.g.
                    // 1000 becomes 1000000.
                    weatherData.mTimeStamp = weatherObj.optLong("dt", 0) * 1000;
                    weatherData.mIcon = weatherSubObj.optString("icon");
                    weatherData.weatherDesc = weatherSubObj.optString("description");
                    calcDateDayTimeFromTimestamp(weatherData);

                    mWeatherList.add(weatherData);

                }

            }
        }catch(JSONException e){
            // A JSON error ends the loop early, and entries added before it stay in the lists.
            e.printStackTrace();
        }
    return false;
    }

    private void calcDateDayTimeFromTimestamp(WeatherData weatherData) {
        Date date = new Date(weatherData.mTimeStamp);
        SimpleDateFormat date_sdf, time_sdf, day_sdf;

        // The "DMY" preference picks German date and time patterns with German weekday names; any
        // other value picks the English ones.
        if(GlobalPreferences.getInstance().getDateFormat().equals("DMY")){
            date_sdf = Format.DATE_FORMAT_GER_S;
            time_sdf = Format.TIME_FORMAT_GER;
            day_sdf = Format.createSimpleDateFormat("EEEE", Locale.GERMAN);
        } else {
            date_sdf = Format.DATE_FORMAT_ENG_S;
            time_sdf = Format.TIME_FORMAT_ENG_FULL_H;
            day_sdf = Format.createSimpleDateFormat("EEEE", Locale.ENGLISH);
        }
        
        weatherData.mDate = date_sdf.format(date);
        weatherData.mDay = day_sdf.format(date);
        weatherData.mTime = time_sdf.format(date);

        // Dates are kept in first-seen order without duplicates. With mShowDays at 3 and entries
        // spread over five dates, only the first three distinct dates and their weekday names are
        // added.
        if (!mWeatherDateList.contains(weatherData.mDate) && mWeatherDateList.size() < mShowDays) {
            mWeatherDateList.add(weatherData.mDate);
            mWeatherDayList.add(weatherData.mDay);
        }
    }
}
