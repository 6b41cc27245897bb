/*
 * Converts date and time strings between fixed stored layouts (such as yyyy-MM-dd HH:mm:ss) and
 * display layouts. The display layout depends on the current convention's date-order and clock
 * preferences. It also builds SimpleDateFormat and Calendar objects bound to the convention's time
 * zone. initialize() runs on a background thread: it reads language, date order and clock settings
 * from GlobalPreferences, loads the convention to get its zone ID, then uses reflection to set
 * that zone on the public format constants marked with TimezoneToSet. Those settings are cached in
 * volatile static fields that the loader thread writes and the convert and create methods read
 * from any thread. A listener that the loader registers calls initialize() again when the
 * convention state changes and the new convention's config is marked as synced.
 */
package net.caldetra.mea.constants;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.caldetra.mea.controll.ConventionController;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.interfaces.ConventionListener;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

public class Format {

    /**
     * Log tag used by the convert methods when they reject input or fail to parse.
     */
    private static final String TAG = Format.class.getSimpleName();
    /**
     * Language codes compared case-insensitively with the language preference in initialize(). EN
     * selects Locale.ENGLISH and DE selects Locale.GERMANY; any other value leaves currentLocale
     * as it was.
     */
    public static final String DE = "DE";
    public static final String EN = "EN";

    /**
     * Date-order values compared with equals() against the date format preference. Every value
     * other than DMY, MDY included, takes the month-first branch in the convert methods.
     */
    public static final String MDY = "MDY";
    public static final String DMY = "DMY";

    /**
     * Clock values. Only an exact "24" picks the 24-hour patterns, so any other time format
     * preference falls to the 12-hour ones.
     */
    public static final String H12 = "12";
    public static final String H24 = "24";

    @Deprecated
    public static final String CHAT_DATE = "yyyy-MM-dd HH:mm:ss";

    /**
     * Loader thread most recently started by initialize(). A newer call interrupts it before
     * replacing it.
     */
    private static Thread mThread;
    /**
     * Set by initialize() and cleared at the end of its loader thread. reInitialize() reads it to
     * decide whether to start a new load.
     */
    private static volatile boolean initializing = false;
    /**
     * Null until a language of EN or DE is matched. While it is null, the create methods fall back
     * to the JVM default locale.
     */
    private static volatile Locale currentLocale = null;
    /**
     * Id of the selected convention as read from preferences. Null means none is selected, and the
     * device zone is used.
     */
    private static volatile Long currentConvention = null;
    /**
     * Starts as the device zone ID, so formats built before the first load finishes still get a
     * valid zone. The loader replaces it with the convention's zone.
     */
    private static volatile String conventionTimeZone = TimeZone.getDefault().getID();
    /**
     * Null until the loader stores the preference. While null, equals() on it throws inside the
     * try of convert(), whose catch then returns the input.
     */
    private static volatile String conventionDateFormat = null;
    private static volatile String conventionTimeFormat = null;

    /**
     * Re-runs initialize() on convention changes. initialize() registers it with
     * ConventionController only when it is not already registered, so repeated loads never add it
     * twice.
     */
    private static volatile ConventionListener.ConventionState conventionStateListener;

    static {
        initialize();
        initializing = false;
        conventionStateListener = new ConventionListener.ConventionState() {
            @Override
            public void onConventionStateChanged(@Nullable Long previousConventionId, @Nullable Long conventionId) {
                // String.valueOf turns a null id into the text "null", so the sync check is never
                // handed a null argument.
                if (GlobalPreferences.getInstance().isConventionConfigSync(String.valueOf(conventionId))) {
                    initialize();
                }
            }
        };
    }

    /**
     * Marks format constants whose zone initialize() resets. RUNTIME retention is what lets
     * getAnnotation() see the marker through reflection. A new shared format left unmarked keeps
     * the device zone it was built with.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    private @interface TimezoneToSet {
    }

    /**
     * Stored layouts that convert() parses its input with, e.g. "2019-05-03 14:30:00" for this
     * one. The parse and display formats share one zone, so the clock time carries through to the
     * output unchanged.
     */
    @TimezoneToSet
    public static final SimpleDateFormat ORIGIN_DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @TimezoneToSet
    public static final SimpleDateFormat ORIGIN_DATE_TIME_FORMAT_NO_SECONDS = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    @TimezoneToSet
    public static final SimpleDateFormat ORIGIN_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    @TimezoneToSet
    public static final SimpleDateFormat ORIGIN_TIME_FORMAT = new SimpleDateFormat("HH:mm");

    @TimezoneToSet
    public static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd");    //yyyy-MM-dd
    @TimezoneToSet
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEEE, d. MMMM yyyy");     //EEEE, d. MMMM yyyy
    @TimezoneToSet
    public static final SimpleDateFormat DAY_FORMAT_EN = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    @TimezoneToSet
    public static final SimpleDateFormat DATE_FORMAT_EN = new SimpleDateFormat("EEEE, d. MMMM yyyy", Locale.ENGLISH); //EEEE, d. MMMM yyyy
    @TimezoneToSet
    public static final SimpleDateFormat DAY_FORMAT_DE = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN);   //yyyy-MM-dd
    /**
     * Its locale is read from the language preference once, when the class loads; later language
     * changes do not alter it.
     */
    @TimezoneToSet
    public static final SimpleDateFormat DAY_FORMAT_DYNAMIC = new SimpleDateFormat("yyyy-MM-dd", new Locale(GlobalPreferences.getInstance().getCurrentLanguage()));   //yyyy-MM-dd
    @TimezoneToSet
    public static final SimpleDateFormat DATE_FORMAT_DE = new SimpleDateFormat("EEEE, d. MMMM yyyy", Locale.GERMAN);  //EEEE, d. MMMM yyyy

    /**
     * Output of the dateTime kind. For example, 2019-05-03 14:30:00 becomes 05/03/2019 2:30 PM
     * here and 3.5.2019 14:30 with DATE_TIME_GER.
     */
    @TimezoneToSet
    public static final SimpleDateFormat DATE_TIME_ENG = new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.ENGLISH);  //MM/dd/yyyy h:mm a
    @TimezoneToSet
    public static final SimpleDateFormat DATE_TIME_GER = new SimpleDateFormat("d.M.yyyy HH:mm", Locale.GERMAN);  //d.M.yyyy HH:mm

    @TimezoneToSet
    public static final SimpleDateFormat DATE_FORMAT_ENG = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);  //MM/dd/yyyy
    /**
     * Prints the month as a number, not a name: 2019-05-03 becomes 5 03, 2019.
     */
    @TimezoneToSet
    public static final SimpleDateFormat DATE_FORMAT_ENG_L = new SimpleDateFormat("M dd, yyyy", Locale.ENGLISH); //M dd, yyyy
    @TimezoneToSet
    public static final SimpleDateFormat DATE_FORMAT_ENG_S = new SimpleDateFormat("MM/dd", Locale.ENGLISH);  //MM/dd

    @TimezoneToSet
    public static final SimpleDateFormat DATE_FORMAT_GER = new SimpleDateFormat("d.M.yyyy", Locale.GERMAN);     //d.M.yyyy
    /**
     * 2019-05-03 becomes 3.5 2019 here and 3.5. with DATE_FORMAT_GER_S.
     */
    @TimezoneToSet
    public static final SimpleDateFormat DATE_FORMAT_GER_L = new SimpleDateFormat("d.M yyyy", Locale.GERMAN);    //d.M yyyy
    @TimezoneToSet
    public static final SimpleDateFormat DATE_FORMAT_GER_S = new SimpleDateFormat("d.M.", Locale.GERMAN);   //d.M.

    /**
     * 09:05 stays 09:05 here; TIME_FORMAT_ENG turns it into 9:05 AM.
     */
    @TimezoneToSet
    public static final SimpleDateFormat TIME_FORMAT_GER = new SimpleDateFormat("HH:mm", Locale.GERMAN);   //HH:mm
    @TimezoneToSet
    public static final SimpleDateFormat TIME_FORMAT_ENG = new SimpleDateFormat("h:mm a", Locale.ENGLISH);   //h:mm a
    @TimezoneToSet
    public static final SimpleDateFormat TIME_FORMAT_ENG_FULL_H = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);   //hh:mm a

    /**
     * Output of the news kind for DMY. The month is spelled in German, so 2019-05-03 14:30:00
     * becomes 3. Mai 2019 14:30.
     */
    @TimezoneToSet
    public static final SimpleDateFormat DATE_TIME_GER_24_L = new SimpleDateFormat("d. MMMM yyyy HH:mm", Locale.GERMAN); //d. MMMM yyyy HH:mm
    @TimezoneToSet
    public static final SimpleDateFormat DATE_TIME_GER_12_L = new SimpleDateFormat("d. MMMM yyyy h:mm a", Locale.GERMAN);


    /**
     * Output of the news kind for month-first order, e.g. May 03, 2019 2:30 PM.
     */
    @TimezoneToSet
    public static final SimpleDateFormat DATE_TIME_ENG_24_L = new SimpleDateFormat("MMMM dd, yyyy h:mm a", Locale.ENGLISH);    //MMMM dd, yyyy h:mm a
    @TimezoneToSet
    public static final SimpleDateFormat DATE_TIME_ENG_12_L = new SimpleDateFormat("MMMM dd, yyyy h:mm a", Locale.ENGLISH);    //MMMM dd, yyyy h:mm a

    /**
     * Chooses the pattern family in convert(String, eDateTimeFormats). dateTime and news read both
     * preferences, time reads only the clock one, and the three date kinds read only the date
     * order.
     */
    public enum eDateTimeFormats {
        dateTime,
        dateLarge,
        date,
        dateShort,   //d.M. || MM/dd
        time,        //HH:mm || h:mm a
        news

    }

    /**
     * Only static members are used, so no instance is created.
     */
    private Format() {

    }

    /**
     * Starts an asynchronous reload and returns at once. Values read right after the call may
     * still be the previous settings.
     */
    public static void initialize() {
        initializing = true;
        if (mThread != null) {
            mThread.interrupt();
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                currentConvention = GlobalPreferences.getInstance().getCurrentConventionLong();
                conventionDateFormat = GlobalPreferences.getInstance().getDateFormat();
                conventionTimeFormat = GlobalPreferences.getInstance().getTimeFormat();
                // An empty language skips the locale update entirely.
                if (!GlobalPreferences.getInstance().getCurrentLanguage().isEmpty()) {
                    String currentLanguage = GlobalPreferences.getInstance().getCurrentLanguage();
                    if (currentLanguage.equalsIgnoreCase(EN)) {
                        currentLocale = Locale.ENGLISH;
                    } else if (currentLanguage.equalsIgnoreCase(DE)) {
                        currentLocale = Locale.GERMANY;
                    }
                }
                // No selected convention, or none stored under its id, means the device zone, so
                // all times display in local time.
                if (currentConvention != null) {
                    // Looks up the convention row by id. A missing row falls back to the device
                    // zone.
                    Convention convention = DatabaseController.getDaoSession().getConventionDao().load(currentConvention);
                    conventionTimeZone = convention != null ? convention.getTimezone() : TimeZone.getDefault().getID();
                } else {
                    conventionTimeZone = TimeZone.getDefault().getID();
                }

                // apply the convention timezone to every annotated date format
                for (Field field : Format.class.getFields()) {
                    field.setAccessible(true);

                    try {
                        // A static field ignores the object passed to get(), so this reads the
                        // shared constant. Fields that are not formats, or that lack the marker,
                        // are left alone.
                        if (field.get(field) instanceof SimpleDateFormat && field.getAnnotation(TimezoneToSet.class) != null) {
                            ((SimpleDateFormat) field.get(field)).setTimeZone(TimeZone.getTimeZone(conventionTimeZone));
                        }
                    } catch (IllegalAccessException e) {
                        //Does never happen, because only public fields are iterated
                    }
                    field.setAccessible(false);
                }
                // The listener is registered here, after a load, not in the static block that
                // creates it.
                if (conventionStateListener != null && !ConventionController.hasConventionStateListener(conventionStateListener)) {
                    ConventionController.addConventionStateListener(conventionStateListener);
                }
                initializing = false;
            }
        });
        mThread.start();
    }

    /**
     * Parses dateTimeString with the stored layout for the kind and formats it for the current
     * preferences. Null or empty input is logged and returned as is. Parse errors, and preferences
     * that are still null, throw inside the try and also return the input.
     */
    public static String convert(String dateTimeString, eDateTimeFormats type) {
        boolean isArgInvalid = dateTimeString == null || dateTimeString.isEmpty();

        if (isArgInvalid) {
            Log.e(TAG, "invalid parameters");
            return dateTimeString;
        }

        try {
            String result = null;
            switch (type) {
                case dateTime:
                    if (conventionDateFormat.equals(DMY)) {
                        result = (conventionTimeFormat.equals(H24)) ? DATE_TIME_GER.format(ORIGIN_DATE_TIME_FORMAT.parse(dateTimeString)) : DATE_TIME_GER.format(ORIGIN_DATE_TIME_FORMAT.parse(dateTimeString));
                    } else {
                        result = (conventionTimeFormat.equals(H24)) ? DATE_TIME_ENG.format(ORIGIN_DATE_TIME_FORMAT.parse(dateTimeString)) : DATE_TIME_ENG.format(ORIGIN_DATE_TIME_FORMAT.parse(dateTimeString));
                    }
                    break;
                case news:
                    if (conventionDateFormat.equals(DMY)) {
                        result = (conventionTimeFormat.equals(H24)) ? DATE_TIME_GER_24_L.format(ORIGIN_DATE_TIME_FORMAT.parse(dateTimeString)) : DATE_TIME_GER_12_L.format(ORIGIN_DATE_TIME_FORMAT.parse(dateTimeString));
                    } else {
                        result = (conventionTimeFormat.equals(H24)) ? DATE_TIME_ENG_24_L.format(ORIGIN_DATE_TIME_FORMAT.parse(dateTimeString)) : DATE_TIME_ENG_12_L.format(ORIGIN_DATE_TIME_FORMAT.parse(dateTimeString));
                    }
                    break;
                case time:
                    // Input must begin with HH:mm. For example, 14:30 gives 2:30 PM under a
                    // 12-hour setting.
                    result = (conventionTimeFormat.equals(H24)) ? TIME_FORMAT_GER.format(ORIGIN_TIME_FORMAT.parse(dateTimeString)) : TIME_FORMAT_ENG.format(ORIGIN_TIME_FORMAT.parse(dateTimeString));
                    break;
                case date:
                    // parse(String) may stop before the end of the text, so a full stored
                    // date-time such as 2019-05-03 14:30:00 yields only its date, e.g. 3.5.2019.
                    result = (conventionDateFormat.equals(DMY)) ? DATE_FORMAT_GER.format(ORIGIN_DATE_FORMAT.parse(dateTimeString)) : DATE_FORMAT_ENG.format(ORIGIN_DATE_FORMAT.parse(dateTimeString));
                    break;
                case dateLarge:
                    result = (conventionDateFormat.equals(DMY)) ? DATE_FORMAT_GER_L.format(ORIGIN_DATE_FORMAT.parse(dateTimeString)) : DATE_FORMAT_ENG_L.format(ORIGIN_DATE_FORMAT.parse(dateTimeString));
                    break;
                case dateShort:
                    result = (conventionDateFormat.equals(DMY)) ? DATE_FORMAT_GER_S.format(ORIGIN_DATE_FORMAT.parse(dateTimeString)) : DATE_FORMAT_ENG_S.format(ORIGIN_DATE_FORMAT.parse(dateTimeString));
                    break;
                default:
                    Log.e(TAG, "no match for given type-format");
                    result = dateTimeString;
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "error while converting string");
        }
        return dateTimeString;
    }

    /**
     * Gives the same output as the date and time kinds of the other convert(), chosen by flags.
     * With useDateFormat false it returns a time from HH:mm input and ignores the other two flags.
     * Otherwise useLarge wins over useShort, and both false gives the plain date. Setting both
     * useLarge and useShort is rejected, and the input comes back unchanged.
     */
    public static String convert(String string, SimpleDateFormat format, boolean useLarge, boolean useShort, boolean useDateFormat) {
        boolean isArgInvalid = string == null || string.isEmpty() || useShort && useLarge;

        if (isArgInvalid) {
            Log.e(TAG, "invalid parameters");
            return string;
        }

        try {
            // For example, 2019-05-03 with DMY and useShort gives 3.5.; with month-first order it
            // gives 05/03.
            return (useDateFormat) ? (conventionDateFormat.equals(DMY)) ? (useLarge) ? DATE_FORMAT_GER_L.format(ORIGIN_DATE_FORMAT.parse(string)) : (useShort) ? DATE_FORMAT_GER_S.format(ORIGIN_DATE_FORMAT.parse(string)) : DATE_FORMAT_GER.format(ORIGIN_DATE_FORMAT.parse(string)) : (useLarge) ? DATE_FORMAT_ENG_L.format(ORIGIN_DATE_FORMAT.parse(string)) : (useShort) ? DATE_FORMAT_ENG_S.format(ORIGIN_DATE_FORMAT.parse(string)) : DATE_FORMAT_ENG.format(ORIGIN_DATE_FORMAT.parse(string)) : (conventionTimeFormat.equals(H24)) ? TIME_FORMAT_GER.format(ORIGIN_TIME_FORMAT.parse(string)) : TIME_FORMAT_ENG.format(ORIGIN_TIME_FORMAT.parse(string));

        } catch (Exception e) {
            Log.e(TAG, "error while converting string");
        }
        return string;
    }

    /**
     * On a parse failure the current date is formatted, so bad input turns into today rather than
     * an error. Before the first load, like convert(), it returns the input unchanged.
     */
    public static String convertDayFormat(String shortDate) {
        if (conventionDateFormat == null) {
            return shortDate;
        }
        Date date = new Date();
        try {
            // Both parse formats share the yyyy-MM-dd layout and differ only in locale.
            date = (conventionDateFormat.equals(DMY)) ? DAY_FORMAT.parse(shortDate) : DAY_FORMAT_EN.parse(shortDate);
        } catch (Exception e) {
        }

        // For example, 2019-05-03 under month-first order becomes Friday, 3. May 2019. Under DMY
        // the day and month names follow the default locale.
        return (conventionDateFormat.equals(DMY)) ? DATE_FORMAT.format(date) : DATE_FORMAT_EN.format(date);
    }

    /**
     * An alias for {@link SimpleDateFormat#format(Date)}
     *
     * @param dateInMilliseconds    A Date object shall be created with this value
     * @param simpleDateTimeFormats The pattern used for formatting
     * @param locale                The locale used for formatting
     */
    public static String convert(long dateInMilliseconds, String simpleDateTimeFormats, Locale locale) {
        // Formats in the convention zone, so 0 with pattern HH:mm gives 00:00 when that zone is
        // UTC and 01:00 in Europe/Berlin.
        Date date = new Date(dateInMilliseconds);
        return createSimpleDateFormat(simpleDateTimeFormats, locale).format(date);
    }

    /**
     * Parses the string with the given format and formats the result again with the same format
     *
     * @return null, if the string cannot be parsed with the provided format
     */
    public static String convert(String dateString, String simpleDateTimeFormats, Locale locale) {
        SimpleDateFormat simpleDateFormat = createSimpleDateFormat(simpleDateTimeFormats, locale);
        try {
            // The round trip normalizes the text. With d.M.yyyy, 03.05.2019 comes back as
            // 3.5.2019, and since parsing is lenient by default, 32.1.2019 comes back as 1.2.2019.
            return simpleDateFormat.format(simpleDateFormat.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Formats the date with the given format and parses the result back to a {@link Date}
     *
     * @return null, if the date cannot be parsed
     */
    public static Date convertToDate(long dateInMilliseconds, String simpleDateTimeFormats, Locale locale) {
        Date date = new Date(dateInMilliseconds);
        SimpleDateFormat simpleDateFormat = createSimpleDateFormat(simpleDateTimeFormats, locale);
        try {
            // Formatting and then parsing drops whatever the pattern cannot hold. With yyyy-MM-dd
            // the result is midnight of that day in the convention zone.
            return simpleDateFormat.parse(simpleDateFormat.format(date));
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date convertToDate(String dateString, String simpleDateTimeFormats, String timeZone) {
        // The zone comes from the caller instead of the convention, and the locale is
        // currentLocale when it is set.
        SimpleDateFormat simpleDateFormat = createSimpleDateFormat(simpleDateTimeFormats, timeZone);
        try {
            return simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     *@return The milliseconds since 1-1-1970, 00:00:00 GMT; If the string cannot be parsed -1 is returned
     */
    public static long convertToUnix(String dateString, String simpleDateTimeFormat) {
        try {
            // Parses in the convention zone and current locale, so the same text gives different
            // instants under conventions with different zones.
            SimpleDateFormat simpleDateFormat = createSimpleDateFormat(simpleDateTimeFormat);
            Date date = simpleDateFormat.parse(dateString);
            return date.getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    public static void reInitialize() {
        // Skips the reload while a load is flagged as running, so initialize() does not interrupt
        // the loader already under way.
        if (!initializing) {
            initialize();
        }
    }

    public static boolean isInitializing() {
        return initializing;
    }

    /**
     * These getters return the cached values, which may still be the defaults or null until the
     * first load finishes.
     */
    public static String getConventionTimeZone() {
        return conventionTimeZone;
    }

    public static String getConventionDateFormat() {
        return conventionDateFormat;
    }

    public static String getConventionTimeFormat() {
        return conventionTimeFormat;
    }

    /**
     * Creates a new instance of the class {@link SimpleDateFormat} passing the given simpleDateFormat parameter, as well as the timezone from the current convention, to the constructor
     * By using this method, you can be sure that all your formats, regarding to {@link SimpleDateFormat} are consistent, relative to the timezone of the current convention
     */
    public static SimpleDateFormat createSimpleDateFormat(@NonNull String simpleDateFormat) {
        SimpleDateFormat mDateFormat;
        // A null currentLocale means no language was matched, so the default locale applies.
        if (currentLocale == null) {
            mDateFormat = new SimpleDateFormat(simpleDateFormat);
        } else {
            mDateFormat = new SimpleDateFormat(simpleDateFormat, currentLocale);
        }
        // Each call returns a new instance, so the caller may change it without touching the
        // shared constants. An unknown zone ID makes TimeZone.getTimeZone fall back to GMT.
        mDateFormat.setTimeZone(TimeZone.getTimeZone(conventionTimeZone));
        return mDateFormat;
    }

    /**
     * The locale comes from the caller, but the zone is still the convention's.
     */
    public static SimpleDateFormat createSimpleDateFormat(@NonNull String simpleDateFormat, @NonNull Locale locale) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat(simpleDateFormat, locale);
        mDateFormat.setTimeZone(TimeZone.getTimeZone(conventionTimeZone));
        return mDateFormat;
    }

    /**
     * The caller picks the zone; the locale follows currentLocale as in the one-argument form.
     */
    public static SimpleDateFormat createSimpleDateFormat(@NonNull String simpleDateFormat, @NonNull String timezone) {
        SimpleDateFormat mDateFormat;
        if (currentLocale == null) {
            mDateFormat = new SimpleDateFormat(simpleDateFormat);
        } else {
            mDateFormat = new SimpleDateFormat(simpleDateFormat, currentLocale);
        }
        mDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        return mDateFormat;
    }

    /**
     * Both locale and zone come from the caller, so no cached state is read.
     */
    public static SimpleDateFormat createSimpleDateFormat(@NonNull String simpleDateFormat, @NonNull Locale locale, @NonNull String timezone) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat(simpleDateFormat, locale);
        mDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        return mDateFormat;
    }

    /**
     * Unlike the format builders, this looks up the zone through ConventionQueries on each call
     * instead of taking it from conventionTimeZone.
     */
    public static Calendar createCalendarInstance() {
        if (currentLocale == null) {
            return Calendar.getInstance(TimeZone.getTimeZone(ConventionQueries.getInstance().getConventionTimezone()));
        } else {
            return Calendar.getInstance(TimeZone.getTimeZone(ConventionQueries.getInstance().getConventionTimezone()), currentLocale);
        }
    }

    /**
     * The zone again comes from ConventionQueries, and the caller's locale replaces currentLocale.
     */
    public static Calendar createCalendarInstance(@NonNull Locale locale) {
        return Calendar.getInstance(TimeZone.getTimeZone(ConventionQueries.getInstance().getConventionTimezone()), locale);
    }

    /**
     * The caller picks the zone; the locale follows currentLocale, falling back to the default.
     */
    public static Calendar createCalendarInstance(@NonNull String timezone) {
        if (currentLocale == null) {
            return Calendar.getInstance(TimeZone.getTimeZone(timezone));
        }
        return Calendar.getInstance(TimeZone.getTimeZone(timezone), currentLocale);
    }

    /**
     * Reads no cached state; both the zone and the locale come from the caller.
     */
    public static Calendar createCalendarInstance(@NonNull Locale locale, @NonNull String timezone) {
        return Calendar.getInstance(TimeZone.getTimeZone(timezone), locale);
    }
}
