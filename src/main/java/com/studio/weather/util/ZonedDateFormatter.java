/*
 * Formats epoch milliseconds as text in a named time zone, or in a fixed millisecond offset for
 * formatWithOffset. It uses Joda patterns or the date format from WeatherSettings, with the device
 * date setting as fallback. formatDayAndDate joins the weekday from formatWithZone with the date
 * from formatDateInZone for the current moment. The formatting methods log any failure and return
 * an empty string.
 */
package com.studio.weather.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.utils.Logger;
import com.studio.weather.data.prefs.WeatherSettings;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ZonedDateFormatter {

    public static String formatWithOffset(long epoch, int timezoneOffset, String pattern) {
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern);
            // The offset is in milliseconds and stays fixed all year, unlike the zone IDs taken by
            // the other methods.
            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(timezoneOffset);

            return formatter.print(new DateTime(epoch, timeZone));

        } catch (Exception e) {
            Logger.log(e);
        }
        return "";
    }

    /**
     * The lint warning is silenced because the SimpleDateFormat below is built from the device
     * pattern without an explicit locale.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDateInZone(Context context, long epoch, String timezone) {
        try {
            // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unknown zone
            // formats as UTC instead of failing. Named zones follow daylight-saving changes.
            DateTimeZone timeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timezone));
            DateTime dateTime = new DateTime(epoch, timeZone);

            String dateFormat = WeatherSettings.getDateFormat(context);

            // A blank value or SYSTEM_DATE_FORMAT selects the device date setting; other values
            // are treated as Joda patterns.
            if (!dateFormat.isEmpty() && !dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                return DateTimeFormat.forPattern(dateFormat).print(dateTime);

            } else {

                String systemDateFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);

                // With no device format set, the medium date format for the context's locale is
                // used.
                java.text.DateFormat sdf = TextUtils.isEmpty(systemDateFormat)
                        ? DateFormat.getMediumDateFormat(context) :
                        new SimpleDateFormat(systemDateFormat);

                // Without this, the java.text formatter would print in the device zone instead of
                // the requested one.
                sdf.setTimeZone(timeZone.toTimeZone());
                return sdf.format(dateTime.toDate()).trim();
            }

        } catch (Exception e) {
            Logger.log(e);
        }

        return "";
    }

    public static String formatWithZone(long epoch, String timezone, String pattern) {
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern);
            // Same ID lookup as formatDateInZone, so an unrecognised timezone string prints GMT
            // times.
            DateTimeZone timeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timezone));

            return formatter.print(new DateTime(epoch, timeZone));
        } catch (Exception e) {
            Logger.log(e);
        }
        return "";
    }

    public static String formatDayAndDate(Context context, String timezone) {
        StringBuilder datetime = new StringBuilder();

        String day = formatWithZone(System.currentTimeMillis(), timezone, "EEE");
        String date = formatDateInZone(context, System.currentTimeMillis(), timezone);

        // An empty day from a failed formatWithZone always passes startsWith, so no prefix is
        // added. The two parts read the clock separately and can fall on either side of midnight.
        if (!date.startsWith(day)) {
            datetime.append(day).append(", ");
        }
        datetime.append(date);

        return datetime.toString().trim();
    }
}
