package net.caldetra.mea.model.dataStructures;

/**
 * One entry of the weather feed: temperatures, icon and description as parsed by WeatherBitFeed,
 * plus the date, weekday and time it derives from the timestamp (milliseconds).
 */
public class WeatherData {

    public double mTemp;
    public double minTemp;
    public double maxTemp;
    public long mTimeStamp;
    public String mIcon;
    public String weatherDesc;
    public String mDate;
    public String mDay;
    public String mTime;

    public void setTemp(double temp) {
        mTemp = temp;
    }

    public void setMinTemp(double temp) {
        minTemp = temp;
    }

    public void setMaxTemp(double temp) {
        maxTemp = temp;
    }
}
