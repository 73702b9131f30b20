/*
 * Stateless static helpers that turn step, distance, calorie, time and color values into display
 * strings, and trim text to fit a TextView or a character limit. Unit suffixes and the compact
 * date pattern are read from string resources through the given Context, so those methods need
 * one. The others work on plain values.
 */
package mobi.ixvaren.app.pedometer.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.ixvaren.app.pedometer.R;

public final class FormatUtils {
    /**
     * Call this after the view has been laid out, because getWidth() returns 0 before that. The
     * result replaces the view's text.
     */
    public static void ellipsizeTextView(TextView tv, int maxLine) {
        if (tv != null) {
            TextPaint tp = tv.getPaint();
            int padLeft = tv.getPaddingLeft();
            int padRight = tv.getPaddingRight();
            // The cast applies before the multiply, so a text size of 14.6px gives 14 * 3 = 42.
            int size = (int) (tp.getTextSize()) * 3;
            int width = tv.getWidth() - padLeft - padRight;
            // room for maxLine lines, minus three characters
            width *= maxLine;
            width -= size;
            // Example: width 300, padding 10 and 10 gives 280. With maxLine 2 that is 560, minus 42
            // leaves 518px for ellipsizing.
            CharSequence newText = TextUtils.ellipsize(tv.getText(), tp, width, TextUtils.TruncateAt.END);
            tv.setText(newText);
        }
    }

    public static String truncate(String text, int maxLength) {
        String res = text;
        // Text of at least maxLength characters keeps maxLength - 1 of them plus "...": "abcdef"
        // with 4 gives "abc...". Null text, or maxLength of 0 or less, comes back unchanged.
        if (text != null && text.length() >= maxLength && maxLength > 0) {
            res = text.substring(0, maxLength - 1) + "...";
        }
        return res;
    }

    public static String formatDistance(Context context, double distance) {
        String pattern;
        // Above 1000 m the value switches to km with two decimals: 1500 gives "1.50" plus the km
        // unit. Exactly 1000 stays in meters as "1000.0" plus the m unit.
        if (distance > 1000d) {
            distance /= 1000d;
            pattern = "#0.00" + context.getResources().getString(R.string.fmt_unit_km);
        } else {
            pattern = "#0.0" + context.getResources().getString(R.string.fmt_unit_m);
        }

        return new DecimalFormat(pattern).format(distance);
    }

    /**
     * Calories with one decimal and the unit: 123.45 gives "123.5千卡".
     */
    public static String formatCalorie(Context context, double calorie) {
        return new DecimalFormat("#0.0").format(calorie) + context.getResources().getString(R.string.fmt_unit_kcal);
    }

    /**
     * Input is in seconds. For 3725 this gives hour 1, minute 2 and second 5, each padded to two
     * digits and followed by its unit. The hour part appears only when it is above 0, so 125 gives
     * only minutes and seconds.
     */
    public static String formatDuration(long duration) {
        StringBuffer sb = new StringBuffer();
        long left = duration;
        long hour = left / 3600;
        left = left - hour * 3600;
        long minute = left / 60;
        left = left - minute * 60;
        if (hour > 0) {
            sb.append(String.format("%02d小时", hour));
        }

        sb.append(String.format("%02d分", minute)).append(String.format("%02d秒", left));
        return sb.toString();
    }

    /**
     * ((缩写))将整数格式化为小数格式. 最多保留两位小数。
     */
    public static String formatDecimal(double num) {
        String pattern;
        // Values of 1000 and up are shown in thousands with two decimals, so 1500 gives "1.50".
        // Smaller values round to a whole number, so 999.6 gives "1000" without dividing.
        if (num >= 1000) {
            num /= 1000.0;
            pattern = "#0.00";
        } else {
            pattern = "#0";
        }

        return new DecimalFormat(pattern).format(num);
    }

    public static String formatCompactDate(Context context, long longDate) {
        int month, day;
        String format = context.getString(R.string.fmt_compact_date);

        // Digits 5-6 are the month, 7-8 the day, 9-10 the hour and 11-12 the minute, and the first
        // four are skipped. Month and day are parsed to int, which drops a leading zero, while
        // hour and minute stay two-character strings. Fewer than 12 digits throws
        // StringIndexOutOfBoundsException.
        String date = String.format("%d", longDate);

        month = Integer.parseInt(date.substring(4, 6));
        day = Integer.parseInt(date.substring(6, 8));
        String hour = date.substring(8, 10);
        String minute = date.substring(10, 12);

        return String.format(format, month, day, hour, minute);
    }

    /**
     * 格式化整数，千分位使用,分隔
     */
    public static String formatGroupedNumber(long number) {
        // Groups by thousands using the China locale, so 1234567 gives "1,234,567".
        return NumberFormat.getInstance(Locale.CHINA).format(number);
    }

    public static String formatMinutesSeconds(float minute) {
        int intMinute = (int) Math.floor(minute);
        float fracMinute = minute - intMinute;

        // Seconds are truncated, not rounded: 2.5 gives 2 minutes 30 seconds, and 1.999 gives 1
        // minute 59 seconds (59.94 cut to 59).
        int intSecond = (int) (60 * fracMinute);

        return intMinute + "分" + intSecond + "秒";
    }

    public static String formatDateWithPattern(Date date, String pattern) {
        // A new SimpleDateFormat is built on each call, using the device's default locale.
        DateFormat df = new SimpleDateFormat(pattern);
        return df.format(date);
    }

    public static String formatTimeOptionalHours(int secs) {
        long hour, minute, second;
        StringBuffer sb = new StringBuffer();
        // 3725 seconds gives "01:02:05". The hour field appears only when it is above 0, so 125
        // gives "02:05".
        hour = secs / 3600;
        second = secs - hour * 3600;
        minute = second / 60;
        second = second - minute * 60;

        if (hour > 0) {
            sb.append(String.format("%02d:", hour));
        }
        sb.append(String.format("%02d:", minute)).append(String.format("%02d", second));

        return sb.toString();
    }

    public static String formatTimeHms(long secs) {
        long hour, minute, second;
        StringBuffer sb = new StringBuffer();
        // Unlike formatTimeOptionalHours, the hour field is always written, so 125 gives
        // "00:02:05".
        hour = secs / 3600;
        second = secs - hour * 3600;
        minute = second / 60;
        second = second - minute * 60;

        sb.append(String.format("%02d:", hour));
        sb.append(String.format("%02d:", minute)).append(String.format("%02d", second));

        return sb.toString();
    }

    public static String toHexColor(int color) {
        StringBuffer sb = new StringBuffer();

        String a = Integer.toHexString(Color.alpha(color));
        String r = Integer.toHexString(Color.red(color));
        String g = Integer.toHexString(Color.green(color));
        String b = Integer.toHexString(Color.blue(color));

        // Each channel is padded to two lowercase hex digits in ARGB order, so alpha 255, red 0,
        // green 128 and blue 10 give "#ff00800a".
        if (a.length() == 1) {
            a = "0" + a;
        }

        if (r.length() == 1) {
            r = "0" + r;
        }

        if (g.length() == 1) {
            g = "0" + g;
        }

        if (b.length() == 1) {
            b = "0" + b;
        }

        sb.append("#").append(a).append(r).append(g).append(b);
        return sb.toString();
    }

    public static String trimString(String s) {
        String res;
        // Null passes through as null instead of becoming "".
        if (s != null) {
            res = s.trim();
        } else {
            res = null;
        }
        return res;
    }

    public static String nullToEmpty(String s) {
        String res = s;
        if (s == null) {
            res = "";
        }
        return res;
    }
}
