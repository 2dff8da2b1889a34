/*
 * Converts date-time text and epoch milliseconds between the day-first "dd-MM-yyyy HH:mm:ss" and
 * year-first "yyyy-MM-dd HH:mm:ss" layouts, snaps times to quarter hours, and formats durations
 * and two-digit numbers. Each call builds its own SimpleDateFormat in the default locale and time
 * zone, so calls share no formatter state. Parsing failures come back as "" from the quarter-hour
 * snap and as 0 milliseconds from getTimeInMilliseconds.
 */
package com.zalvalor.helper;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class HourlyTimerHelper {


    private Context context;

    public HourlyTimerHelper(Context context) {
        this.context = context;


    }

    /**
     * Snaps a "dd-MM-yyyy HH:mm:ss" time to a quarter hour and zeroes the seconds. roundMode "1"
     * rounds down and any other value rounds up, so 10:50:20 gives 10:45:00 or 11:00:00. Exact
     * quarters keep their minute. Null, empty or unparseable input gives "".
     */
    public String setTimeToQuater(String Time, String roundMode) {
        String timeString = "";
        if (Time != null && !Time.matches("")) {

            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

            try {
                Date dt = formatter.parse(Time);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dt);
                int minute;

                minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);
                long ms = calendar.getTimeInMillis();

                // roundMode "1" rounds down to the quarter hour, anything else rounds up
                if (roundMode.matches("1")) {

                    // Round down: minutes 0 to 14 become 0, 16 to 29 become 15, 31 to 44 become
                    // 30, and 46 to 59 become 45; 15, 30 and 45 match no branch.
                    if (minute < 10) {

                        calendar.set(Calendar.MINUTE, 0);

                    } else if (minute < 15) {

                        calendar.set(Calendar.MINUTE, 0);

                    } else if (minute > 15 && minute < 30) {

                        calendar.set(Calendar.MINUTE, 15);

                    } else if (minute > 30 && minute < 45) {

                        calendar.set(Calendar.MINUTE, 30);

                    } else if (minute > 45 && minute < 60) {

                        calendar.set(Calendar.MINUTE, 45);

                    }

                } else {
                    // Round up: minutes 1 to 14 become 15, 16 to 29 become 30, 31 to 44 become 45,
                    // and 46 to 59 become 60; minute 0 and the exact quarters match no branch.
                    if (minute > 0 && minute < 15) {

                        calendar.set(Calendar.MINUTE, 15);

                    } else if (minute > 15 && minute < 30) {

                        calendar.set(Calendar.MINUTE, 30);

                    } else if (minute > 30 && minute < 45) {

                        calendar.set(Calendar.MINUTE, 45);

                    } else if (minute > 45 && minute < 60) {

                        // Calendar is lenient by default, so minute 60 carries into the next hour,
                        // and in a day's last hour into the next day; 23:52 becomes 00:00 of the
                        // following day.
                        calendar.set(Calendar.MINUTE, 60);

                    }

                }

                // Milliseconds are left as they are, but the output pattern has no field for them,
                // so they never show.
                if (second != 0) {
                    calendar.set(Calendar.SECOND, 0);
                }

                Date date = calendar.getTime();
                timeString = formatter.format(date);
            } catch (ParseException e) {
                timeString = "";
                e.printStackTrace();
            }

        } else {

            timeString = "";

        }
        return timeString;

    }

    /**
     * A format of "1" reads day-first text and any other value reads year-first. Unparseable text
     * returns 0, the epoch instant, and the text is read in the device time zone.
     */
    public long getTimeInMilliseconds(String Time, String format) {
        SimpleDateFormat formatter;
        if (format.matches("1")) {

            formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        } else {

            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }

        long millis;
        try {
            Date mDate = formatter.parse(Time);
            millis = mDate.getTime();
        } catch (ParseException e) {
            millis = 0;
            e.printStackTrace();
        }
        return millis;
    }

    /**
     * Reorders day-first text into year-first by going through milliseconds; the time of day is
     * kept, and unparseable input yields the epoch formatted in the device time zone.
     */
    public String parseDateTimeToYYMMDD(String dateTime) {

        return parseDateTimeToYYMMDD(getTimeInMilliseconds(dateTime, "1"));
    }

    public String parseDateTimeToYYMMDD(long dateTimeInMillis) {
        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        Date date = new Date(dateTimeInMillis);
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);

        return formatter.format(date);

    }

    /**
     * Formats milliseconds as day-first text; the reverse of getTimeInMilliseconds with format
     * "1".
     */
    public String parseDateTimeToDDMMYY(long dateTimeInMillis) {
        String DATE_FORMAT = "dd-MM-yyyy HH:mm:ss";
        Date date = new Date(dateTimeInMillis);
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);

        return formatter.format(date);

    }

    /**
     * The caller chooses the pattern, and it is applied with the default locale.
     */
    public String parseDateTimeToDDMMYY(Date date, String format) {

        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());

        return formatter.format(date);

    }

    /**
     * Formats a duration, not a clock time. Hours are not wrapped at 24, so 90061000 ms gives
     * "25:01:01". Minutes and seconds are what remain after whole hours and whole minutes are
     * taken out.
     */
    public String parseDateToHrs(long milliseconds) {

        Date date = new Date(milliseconds);

        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliseconds),
                TimeUnit.MILLISECONDS.toMinutes(milliseconds)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds))
        );
    }

    public Date getDate(long milliSeconds) {
        return new Date(milliSeconds);
    }



    /**
     * Pads a date or time part to two digits: 7 gives "07" and 12 gives "12".
     */
    public String putZeroWithDate(int val) {

        if (val <= 9) {

            return "0" + val;
        } else
            return val + "";
    }



}
