package com.cyratra.android.plus.notifications.scheduled.time_window;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import java.util.Calendar;
import java.util.List;

/**
 * Decides whether the current time falls outside every configured daily window.
 */
public class TimeWindowUtil {
    private static final String TAG = "TimeWindowUtil";

    /**
     * Checks if a given time and its mapped timestamp is within the allowed time windows
     * @return {@code true} if time is blocked by the given time windows
     */
    public static boolean isBlockedByAllowedTimeWindows(@NonNull List<AllowedTimeWindows> list) {
        return isBlockedByAllowedTimeWindows(list, System.currentTimeMillis());
    }

    /**
     * An empty list blocks nothing. Otherwise the time is blocked unless some window contains it,
     * and any window with equal start and end allows all times.
     */
    public static boolean isBlockedByAllowedTimeWindows(@NonNull @Size(min = 0) List<AllowedTimeWindows> allowedTimeWindowsList, long currentTimeMillis) {

        if (allowedTimeWindowsList.isEmpty()) {
            Log.i(TAG, "isBlockedByAllowedTimeWindows: allowed intervals list is empty");
            return false;
        }
        for (AllowedTimeWindows allowedTimeWindows : allowedTimeWindowsList) {
            // The comparison is on raw strings, so "0" and "00" count as different values here.
            if (allowedTimeWindows.getStartHour().equals(allowedTimeWindows.getEndHour()) &&
                    allowedTimeWindows.getStartMin().equals(allowedTimeWindows.getEndMin())) {
                return false; //(start = end) -> 24/7 always send
            }
            // Each calendar starts at the given date and time, and only hour and minute are then
            // replaced. Seconds and milliseconds are kept, and the window is always taken relative
            // to the day of the given time.
            Calendar startCalendar = Calendar.getInstance();
            Calendar endCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis(currentTimeMillis);
            endCalendar.setTimeInMillis(currentTimeMillis);
            startCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(allowedTimeWindows.getStartHour()));
            startCalendar.set(Calendar.MINUTE, Integer.parseInt(allowedTimeWindows.getStartMin()));
            endCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(allowedTimeWindows.getEndHour()));
            endCalendar.set(Calendar.MINUTE, Integer.parseInt(allowedTimeWindows.getEndMin()));

            // Both bounds are exclusive. A window whose end is earlier than its start, such as
            // 22:00 to 06:00, spans midnight.
            if (endCalendar.before(startCalendar)
                    ? (currentTimeMillis > startCalendar.getTimeInMillis() || currentTimeMillis < endCalendar.getTimeInMillis())
                    : (currentTimeMillis > startCalendar.getTimeInMillis() && currentTimeMillis < endCalendar.getTimeInMillis())) {
                return false;
            }
        }
        return true;
    }
}
