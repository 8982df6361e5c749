/*
 * Converts between Unix-second timestamps and server date strings, and turns both into short
 * Russian display texts. The string methods swap an ISO-style "T" separator for a space, parse
 * with one offset-aware pattern, and pick an output pattern by how far the moment lies from
 * getUnixNow. On a parse failure they print the stack trace and fall back to the input, or to 0 in
 * parseToUnix. The integer methods subtract a timestamp from getUnixNow and choose a Russian
 * plural form by bucket. getTimeFormat caches the system 12/24-hour setting in a static field.
 */
package ru.briberia.android.utils;

import android.provider.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.briberia.android.BribeRiaApp;
import ru.briberia.android.managers.PrefsManager;

public class TimeUtil {
    private static final String TAG = Log.getNormalizedTag(TimeUtil.class);

    public static int getUnixNow() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static String getDate(int time) {
        // The "l" suffix makes the multiply run in long, because seconds times 1000 overflows int
        // for any current timestamp.
        Date date = new Date(time * 1000l);
        // Two-digit day of month followed by the full month name in the default locale.
        String result = String.format("%1$td %1$tB", date);
        return result;
    }

    public static String getCompactTime(String time) {
        String resultTime;
        if (time == null) {
            return "";
        }
        time = time.replace("T", " ");
        // On a parse failure the input itself is returned
        resultTime = time;

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");

        try {
            Date d = f.parse(time);
            f = new SimpleDateFormat("HH:mm");
            resultTime = f.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Strips every dot from the output, such as one an abbreviated month name may carry.
        return resultTime.replaceAll("\\.", "");
    }

    public static String getParsedDate(String time) {
        String resultTime;
        if (time == null) {
            return "";
        }
        time = time.replace("T", " ");
        // On a parse failure the input itself is returned
        resultTime = time;

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");

        try {
            Date d = f.parse(time);

            // Wrapping seconds in a Date keeps getTime() in seconds, so the comparisons below are
            // seconds against seconds.
            Date now = new Date(TimeUtil.getUnixNow());
            // Anything from the last 86400 seconds, or in the future, counts as today; up to
            // 172800 seconds back counts as yesterday.
            if (d.getTime() / 1000 + 86400 >= now.getTime()) {
                return "сегодня";
            } else if (d.getTime() / 1000 + 2 * 86400 >= now.getTime()) {
                return "вчера";
            } else if (d.getTime() / 1000 + 365 * 86400 <= now.getTime()) {
                f = new SimpleDateFormat("dd MMM yyyy в HH:mm");
            } else {
                f = new SimpleDateFormat("dd MMMM в HH:mm");
            }

            resultTime = f.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return resultTime.replaceAll("\\.", "");
    }

    public static String getCompactParsedDate(String time) {
        String resultTime;
        if (time == null) {
            return "";
        }
        time = time.replace("T", " ");
        // On a parse failure the input itself is returned
        resultTime = time;

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");

        try {
            Date d = f.parse(time);

            Date now = new Date(TimeUtil.getUnixNow());
            // Same thresholds as getParsedDate, but the last 24 hours show only the clock time.
            if (d.getTime() / 1000 + 86400 >= now.getTime()) {
                f = new SimpleDateFormat("HH:mm");
            } else if (d.getTime() / 1000 + 365 * 86400 <= now.getTime()) {
                f = new SimpleDateFormat("dd MMM yyyy");
            } else {
                f = new SimpleDateFormat("dd MMM");
            }

            resultTime = f.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return resultTime.replaceAll("\\.", "");
    }

    public static String getCompactPastTime(int time) {
        String result;

        // Buckets use flat lengths: a month is 30 days (2592000 s) and a year is 365 days
        // (31536000 s).
        long seconds = getUnixNow() - time;
        long minutes = seconds / 60;
        long hours = seconds / 3600;
        long days = seconds / 86400;
        long months = seconds / 2592000;
        long years = seconds / 31536000;

        if (seconds < 60) {
            result = "сейчас";
        } else if (minutes < 60) {
            result = minutes + " мин";
        } else if (hours < 24) {
            // Example: 7200 s gives hours 2 and "2 часа"; 18000 s gives hours 5 and "5 ч".
            if (hours <= 1) {
                result = "1 час";
            } else if (hours < 5) {
                result = hours + " часа";
            } else {
                result = hours + " ч";
            }
        } else if (days < 30) {
            if (days < 2) {
                result = "1 день";
            } else if (days == 21) {
                result = "21 день";
            } else if (days < 5 || (days > 21 && days < 25)) {
                result = days + " дня";
            } else {
                result = days + " дней";
            }
        } else if (months < 12) {
            if (months <= 1) {
                result = "1 мес";
            } else {
                result = months + " мec";
            }
        } else if (years < 5) {
            if (years <= 1) {
                result = "1 год";
            } else {
                result = years + " года";
            }
        } else {
            result = years + " лет";
        }

        return result;
    }

    public static String getPastTime(int time) {
        String result;

        long seconds = getUnixNow() - time;
        long minutes = seconds / 60;
        long hours = seconds / 3600;
        long days = seconds / 86400;
        long months = seconds / 2592000;
        long years = seconds / 31536000;

        if (seconds < 60) {
            result = "сейчас";
        } else if (minutes < 60) {
            if (seconds < 120) {
                result = "минуту назад";
            } else if (minutes == 21 || minutes == 31 || minutes == 41 || minutes == 51) {
                result = minutes + " минуту назад";
            } else if (seconds < 300 || (seconds > 1260 && seconds < 1500) || (seconds > 1860 && seconds < 2100) || (seconds > 2460 && seconds < 2700) || (seconds > 3060 && seconds < 3300)) {
                result = minutes + " минуты назад";
            } else {
                result = minutes + " минут назад";
            }
        } else if (hours < 24) {
            if (seconds < 7200) {
                result = "час назад";
            } else if (hours == 21) {
                result = "21 час назад";
            } else if (hours < 5 || hours > 21) {
                result = hours + " часа назад";
            } else {
                result = hours + " часов назад";
            }
        } else if (days < 31) {
            if (days < 2) {
                result = "1 день назад";
            } else if (days == 21) {
                result = "21 день назад";
            } else if (days < 5 || (days > 21 && days < 25)) {
                result = days + " дня назад";
            } else {
                result = days + " дней назад";
            }
        } else if (months < 12) {
            if (months < 2) {
                result = "месяц назад";
            } else if (months < 5) {
                result = months + " месяца назад";
            } else {
                result = months + " мecяцев назад";
            }
        } else if (years < 2) {
            result = "год назад";
        } else if (years < 5) {
            result = years + " года назад";
        } else {
            result = years + " лет назад";
        }

        return result;
    }

    public static boolean passedDaysFromFirstLaunch(int days) {
        // True once more than the given number of days has passed since the stored first-launch
        // second; e.g. days 3 needs more than 259200 s elapsed.
        return getUnixNow() - days * 86400 > PrefsManager.getInt("first_launch_time");
    }

    /**
     * 0 means the setting has not been read yet; any other value is returned from the cache.
     */
    private static int timeFormat = 0;

    public static int getTimeFormat() {
        if (timeFormat != 0) return timeFormat;

        try {
            timeFormat = Settings.System.getInt(BribeRiaApp
                    .app()
                    .getContentResolver(), Settings.System.TIME_12_24);
            Log.i("AGCY SPY", "Time format detected: " + timeFormat);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            // Falls back to 24-hour format when the system setting is absent.
            timeFormat = 24;
        }

        return timeFormat;
    }

    /**
     * Returns 0 for null input or when parsing fails, so callers cannot tell those cases from the
     * epoch itself.
     */
    public static int parseToUnix(String time) {
        int resultTimeUnix = 0;
        if (time == null) {
            return 0;
        }
        time = time.replace("T", " ");

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");

        try {
            Date d = f.parse(time);
            resultTimeUnix = (int) (d.getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return resultTimeUnix;
    }

    public static String parseDate(String date) {
        if (date != null && !date.isEmpty()) {
            try {
                // Unlike the other parsers, this pattern expects the literal "T" and allows a
                // one-digit hour.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'H:mm:ssZ", Locale.getDefault());
                Date parsedDate = formatter.parse(date);
                // The same formatter is reused for output by swapping its pattern after parsing.
                formatter.applyPattern("d MMMM H:mm");
                return formatter.format(parsedDate);
            } catch (ParseException | NullPointerException e) {
                Log.e(TAG, "Can't parse date", e);
            }
        }
        // Null, empty or unparsable input all yield an empty string.
        return "";
    }
}
