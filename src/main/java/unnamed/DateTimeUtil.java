/*
 * Formats times for the lists: a weekday name, and a publish time shown either as its age or as
 * its date part.
 */
package unnamed;

import android.content.Context;

import com.wellatro.photo.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTimeUtil {
    public static String getWeekday(Calendar cal) {
        // The weekday name always comes from a fixed Chinese locale, not the device's.
        return new SimpleDateFormat("EEEE", java.util.Locale.CHINA).format(cal.getTime());
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" as minutes or hours ago within a day, else the date. timeBase is the
     * server clock minus the local clock, in ms.
     */
    public static String formatTime(String publishTime, Context context, long timeBase) {
        if (publishTime == null) {
            return "";
        }
        try {
            long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(publishTime).getTime();
            // timeBase moves the local clock onto the server's. Example: a doc published 90
            // minutes before the server's now gives minutes 90, and integer division shows it as 1
            // hour ago.
            long minutes = (System.currentTimeMillis() + timeBase - time) / 60000;
            if (minutes < 1) {
                return context.getString(R.string.time_just_now);
            } else if (minutes < 60) {
                return context.getString(R.string.time_minutes_ago, minutes);
            } else if (minutes < 24 * 60) {
                return context.getString(R.string.time_hours_ago, minutes / 60);
            }
        } catch (Exception e) {
        }
        // Reached for ages of a day or more and for strings that fail to parse; a future time
        // gives a negative age and shows as just now instead. A string with no space is returned
        // whole.
        int space = publishTime.indexOf(' ');
        return space > 0 ? publishTime.substring(0, space) : publishTime;
    }
}
