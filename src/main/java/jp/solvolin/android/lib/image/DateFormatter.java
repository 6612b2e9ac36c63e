/*
 * Formats a time in epoch milliseconds with a SimpleDateFormat pattern supplied by the caller,
 * using the default time zone and locale. A new formatter is built on each call, so no formatter
 * is shared.
 */
package jp.solvolin.android.lib.image;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日付Formatter
 */
public final class DateFormatter {

    /**
     * 日付のフォーマット
     *
     * @param format フォーマット
     * @param time   時間（ミリ秒）
     * @return フォーマットされた日付文字列
     */
    public static String formatDate(String format, long time) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(
                format, Locale.getDefault());
        return sdf.format(date);

    }

}
