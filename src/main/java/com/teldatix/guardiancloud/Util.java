/*
 * Static helpers in sections. Preferences go through HealthDayApplication's default
 * SharedPreferences, so they need its onCreate to have set the instance first. restoreServers
 * builds both server URLs from the stored IP at start. Date helpers use the device's default time
 * zone and locale, and the range helpers return half-open {start, end} millisecond pairs. The rest
 * covers external storage, bitmaps, unit conversion, list sizing, input filtering, the keyboard
 * and connectivity.
 */
package com.teldatix.guardiancloud;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Preferences, server addresses, dates, storage, images and small UI helpers. */
public class Util {
    /** The app server and file server of the logged-in account: set at login, restored from pref use_ip at start. */
    public static String URI_APP_SERVER;
    public static String URI_FILE_SERVER;
    /**
     * A folder on external storage for profile pictures and for images written by saveImage; the
     * medical-record folder sits inside it.
     */
    public static final String LOCAL_PIC_PROFILE_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/Watch";
    public static final String LOCAL_PIC_MEDICAL_RECORD_PATH = LOCAL_PIC_PROFILE_PATH + "/MedicalRecord";
    public static final String LOCAL_MEDIA_PICTURE_RELATIVE_PATH = Environment.DIRECTORY_PICTURES + "/GuardianCloud";
    /**
     * 10 * 1024 * 1024 = 10485760 bytes; diskSpaceAvailable needs strictly more free space than
     * this.
     */
    private static final long MIN_FREE_SPACE = 10 * 1024 * 1024;
    private static final int STEP_AIM = 10000;
    /**
     * The watch id, kept only in memory: it is 0 until setCurrentUserDid runs, and 0 again in any
     * new process.
     */
    private static int sCurrentUserDid;

    static void restoreServers() {
        String ip = getPrefKeyValue("use_ip", null);
        URI_APP_SERVER = ip == null ? null : "http://" + ip + ":8089/cgi-bin/appproxy.cgi";
        URI_FILE_SERVER = ip == null ? null : "http://" + ip + "/cgi-bin/putfile.cgi";
    }

    private static SharedPreferences prefs() {
        return HealthDayApplication.getSharedPreferences();
    }

    public static String getPrefKeyValue(String key, String defValue) {
        // Each getter returns defValue when the key is absent; a key stored with a different type
        // makes SharedPreferences throw ClassCastException.
        return prefs().getString(key, defValue);
    }

    public static boolean getPrefKeyValue(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static int getPrefKeyValue(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static long getPrefKeyValue(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void setPrefKeyValue(String key, String value) {
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // getter called straight after already sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static void setPrefKeyValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void setPrefKeyValue(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void setPrefKeyValue(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /** The app id HomeActivity derives from the device. */
    public static String getAppId() {
        return getPrefKeyValue("appid", null);
    }

    public static int getUID() {
        return getPrefKeyValue("use_uid", 0);
    }

    public static void setCurrentUserDid(int did) {
        sCurrentUserDid = did;
    }

    public static int getCurrentUserDid() {
        return sCurrentUserDid;
    }

    /** The default daily step goal. */
    public static int getStepAim() {
        return STEP_AIM;
    }

    /** Money in cents as yuan. */
    public static BigDecimal getRMB(long cents) {
        // Scale 2 places the decimal point two digits in: 12345 cents gives 123.45, and 5 gives
        // 0.05.
        return BigDecimal.valueOf(cents, 2);
    }

    // ---- dates and times

    public static String formatDateTime(long millis, String pattern) {
        // A new SimpleDateFormat is built on every call because instances must not be shared
        // between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDateTime(Date date, String pattern) {
        return formatDateTime(date.getTime(), pattern);
    }

    public static String formatDateTime(Calendar calendar, String pattern) {
        return formatDateTime(calendar.getTimeInMillis(), pattern);
    }

    /** Date and time, joined by sep. */
    public static String formatDateTime(Context context, long millis, String sep) {
        // With sep " " the result has the same yyyy-MM-dd HH:mm shape as the one-argument
        // formatDateTime.
        return formatDate(context, millis) + sep + formatDateTime(millis, "HH:mm");
    }

    public static String formatDateTime(long millis) {
        return formatDateTime(millis, "yyyy-MM-dd HH:mm");
    }

    public static String formatDate(Context context, long millis) {
        return formatDateTime(millis, "yyyy-MM-dd");
    }

    public static String formatTime(Context context, Calendar calendar) {
        return formatDateTime(calendar, "HH:mm");
    }

    public static String format24HourTime(Calendar calendar, String pattern) {
        return formatDateTime(calendar, pattern);
    }

    public static String format24HourTime(Context context, Calendar calendar, String pattern) {
        return formatDateTime(calendar, pattern);
    }

    public static String getSyncDateTime(long millis) {
        return formatDateTime(millis, "yyyy-MM-dd HH:mm:ss");
    }

    /** The date the text gives in the pattern, or null. */
    public static Date StrToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static Date StrToDate(String text) {
        return StrToDate(text, "yyyyMMdd");
    }

    public static long getFormatedDate(String text, String pattern) {
        Date date = StrToDate(text, pattern);
        // Unparseable text gives 0, which cannot be told apart from the epoch itself.
        return date == null ? 0 : date.getTime();
    }

    /** The start (midnight) of the day; month is 0-based. */
    public static Date getDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() wipes the current time of day the instance was created with, so the result is
        // exactly midnight; a month of 0 means January.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    public static Date getStartDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return getDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static long getDateStartTime(Date date) {
        return getStartDate(date).getTime();
    }

    /** {start, end} in ms of the day holding the date; end is the next day's start. */
    public static long[] queryDayView(Date date) {
        return range(date, Calendar.DAY_OF_MONTH);
    }

    public static long[] queryMonthView(Date date) {
        return range(date, Calendar.MONTH);
    }

    public static long[] queryYearView(Date date) {
        return range(date, Calendar.YEAR);
    }

    private static long[] range(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getStartDate(date));
        // Month and year ranges move back to day 1 at midnight, and the year range also moves back
        // to January.
        if (field != Calendar.DAY_OF_MONTH) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        if (field == Calendar.YEAR) {
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
        }
        long start = calendar.getTimeInMillis();
        // Adding one unit gives the exclusive end and rolls over as needed: a December month range
        // ends on 1 January of the next year.
        calendar.add(field, 1);
        return new long[]{start, calendar.getTimeInMillis()};
    }

    public static boolean isSameDay(long time1, long time2) {
        return getDateStartTime(new Date(time1)) == getDateStartTime(new Date(time2));
    }

    /** The same half hour of the same day, as the steps chart's slots (minute 30 is still the first half). */
    public static boolean isSameTimeSpan(long time1, long time2) {
        return isSameDay(time1, time2) && halfHourOf(time1) == halfHourOf(time2);
    }

    /** The same night's sleep: days change at noon. */
    public static boolean isSameSleepDay(long time1, long time2) {
        // Shifting both times by 12 hours moves the day boundary to noon. So 23:00 and 07:00 the
        // next morning become 11:00 and 19:00 of one day and match. But 11:00 and 13:00 become
        // 23:00 and 01:00 and differ.
        long halfDay = 12 * 60 * 60 * 1000L;
        return isSameDay(time1 + halfDay, time2 + halfDay);
    }

    private static int halfHourOf(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Slot index 0..47: 09:45 gives 9*2+1 = 19, while both 09:00 and 09:30 give 18.
        return calendar.get(Calendar.HOUR_OF_DAY) * 2 + (calendar.get(Calendar.MINUTE) > 30 ? 1 : 0);
    }

    // ---- storage and images

    public static boolean isExistSDCard() {
        // Only the mounted read-write state counts; read-only media give false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean diskSpaceAvailable() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() > MIN_FREE_SPACE;
    }

    /** The picture in the file, or null. */
    public static Bitmap getLoacalBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Saves the bitmap as a PNG under the app's picture folder; null when it can't. */
    public static File saveImage(Bitmap bitmap) {
        File dir = new File(LOCAL_PIC_PROFILE_PATH);
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
        // A missing folder is created together with its parents; if that fails, nothing is
        // written.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect; the stream is closed
            // when the try block ends.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            HealthDayLog.e("Util", "saveImage", e);
            return null;
        }
    }

    /** The picture in the file with rounded corners, or null. */
    public static Bitmap getRoundedCornerBitmap(String path) {
        Bitmap bitmap = getLoacalBitmap(path);
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The radius is half the shorter side: a square picture becomes a circle, and a 200 by 100
        // one becomes a pill with 50-pixel round ends.
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Order matters here: the round shape is drawn first with no mode, then SRC_IN keeps the
        // picture only where that shape covers the transparent canvas.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    // ---- UI, device and network

    public static int sp2px(Context context, float sp) {
        // Adding 0.5 before the cast rounds positive sizes to the nearest pixel: 11 at a factor of
        // 1.5 is 16.5, which becomes 17.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Makes a list inside a scroll view as tall as all its rows. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both sides, so every row reports its natural
            // height; each row is inflated anew.
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: three 100px rows with a 2px divider give 300 + 2*2 =
        // 304. The list must already have layout params.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /** Keeps emoji (characters outside the basic plane and pictographs) out of the field. */
    public static void setEmojiFilter(EditText editText) {
        InputFilter emojiFilter = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                // Surrogates cover characters beyond the basic plane, and OTHER_SYMBOL covers many
                // pictographs inside it. One such character rejects the whole inserted text by
                // returning "", while null accepts the text unchanged.
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        };
        // setFilters replaces any filters the field had, such as a maxLength set in XML.
        editText.setFilters(new InputFilter[]{emojiFilter});
    }

    public static void hiedKeyBorder(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            // The focused view's window token tells the input manager which keyboard to hide; with
            // no focused view, nothing happens.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline, and so does a
        // network that is still connecting.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetWorkConnect(Context context) {
        return isNetWorkAvailable(context);
    }
}
