/*
 * Holds one sleep record and derives display values from it; the record is built empty or from a
 * database Cursor row. getMergeSLData parses the sleepData string into one code per entry, and
 * getSlMildDeepAct tallies those codes into a four-slot array that it reuses. The string getters
 * format start, end and duration as hours and minutes. Every derived value is recomputed from the
 * current fields on each call, and nothing is cached except that reused array.
 */
package com.teldatix.guardiancloud.bean;

import android.database.Cursor;
import android.util.Log;

import com.teldatix.guardiancloud.Util;

import java.util.Calendar;

public class DataSl {
    public long _id = 0;
    public long id = 0;
    public int deep = 0;
    public int quiet = 0;
    public int type = 0;
    public long start;
    public long end;
    /**
     * getDurationTimeFormat treats this value as milliseconds.
     */
    public long duration;
    /**
     * Raw stage string decoded by getMergeSLData: entries may be separated by ';', and two
     * equal-length halves by '|'.
     */
    public String sleepData;
    public int minHr = 0;
    public int maxHr = 0;
    public int aveHr = 0;

    public long datetime;
    public long savetime;

    public int did;
    public String desc;

    /**
     * getSlMildDeepAct refills and returns this same array on every call, so a result kept from an
     * earlier call changes on the next one.
     */
    int[] slMildDeepActWake = new int[]{
            0,  //soft sl
            0,  // deep sl
            0,  //act
            0};  //wake

    public DataSl() {
    }

    /**
     * The cursor must sit on a row whose projection has every column read here, because
     * getColumnIndex returns -1 for an unknown name. The description is read from the column
     * spelled discrible, and the heart-rate values from lower-case columns.
     */
    public DataSl(Cursor cursor) {
        this._id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.id = cursor.getLong(cursor.getColumnIndex("id"));
        this.deep = cursor.getInt(cursor.getColumnIndex("deep"));
        this.quiet = cursor.getInt(cursor.getColumnIndex("quiet"));

        this.type = cursor.getInt(cursor.getColumnIndex("type"));
        this.start = cursor.getLong(cursor.getColumnIndex("start"));
        this.end = cursor.getLong(cursor.getColumnIndex("end"));

        this.duration = cursor.getLong(cursor.getColumnIndex("duration"));

        this.sleepData = cursor.getString(cursor.getColumnIndex("sleepData"));

        this.minHr = cursor.getInt(cursor.getColumnIndex("minhr"));

        this.maxHr = cursor.getInt(cursor.getColumnIndex("maxhr"));
        this.aveHr = cursor.getInt(cursor.getColumnIndex("avehr"));

        this.datetime = cursor.getLong(cursor.getColumnIndex("datetime"));

        this.savetime = cursor.getLong(cursor.getColumnIndex("savetime"));

        this.did = cursor.getInt(cursor.getColumnIndex("did"));

        this.desc = cursor.getString(cursor.getColumnIndex("discrible"));
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDeep() {
        return deep;
    }

    public void setDeep(int deep) {
        this.deep = deep;
    }

    public int getQuiet() {
        return quiet;
    }

    /**
     * 睡眠质量，最大100
     */
    public void setQuiet(int quiet) {
        this.quiet = quiet;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getStart() {
        return start;
    }

    public String getStartStr() {
        // The stored start is multiplied by 1000 before formatting, so a value of 3600 reaches the
        // formatter as 3600000.
        return Util.formatDateTime(getStart() * 1000, "HH:mm");
    }

    public String getEndStr() {
        // Same scaling as getStartStr, applied to end.
        return Util.formatDateTime(getEnd() * 1000, "HH:mm");
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getSleepData() {
        return sleepData;
    }

    public void setSleepData(String sleepData) {
        this.sleepData = sleepData;
    }

    public int getMinHr() {
        return minHr;
    }

    public void setMinHr(int minHr) {
        this.minHr = minHr;
    }

    public int getMaxHr() {
        return maxHr;
    }

    public void setMaxHr(int maxHr) {
        this.maxHr = maxHr;
    }

    public int getAveHr() {
        return aveHr;
    }

    public void setAveHr(int aveHr) {
        this.aveHr = aveHr;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public long getSavetime() {
        return savetime;
    }

    public void setSavetime(long savetime) {
        this.savetime = savetime;
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * 获取睡眠时长格式显示
     */
    public String getDurationTimeFormat() {
        // Example: 27000000 ms gives hour 7 and minutes 30, which formats as 07:30.
        int hour = (int) (duration / (60 * 60 * 1000));
        int minutes = (int) ((duration / (60 * 1000)) % 60);
        Calendar calendar = Calendar.getInstance();
        // The default Calendar is lenient, so 24 hours or more roll into the next day and only the
        // hour within that day can show in an HH:mm pattern.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return Util.format24HourTime(calendar, "HH:mm");
    }


    public String[] getMergeSLData() {
        Log.i("tomsl", "getMergeSLData()");
        // Returns null for a null or empty string, when no '|' or '9' separator is present, or
        // when the two halves differ in length.
        if (sleepData != null && sleepData.length() > 0) {
            // Turning '|' into '9' lets a single split handle both separators, so any '9' already
            // in the data also splits it.
            String mergeStr = sleepData.replace("|", "9");
            if (mergeStr.contains("9")) {
                String[] newStr = mergeStr.split("9");
                // Java's split drops trailing empty pieces, so 'abc|' yields one piece and takes
                // this path. On this path every piece separated by ';' or '|' is returned
                // unchanged.
                if (newStr.length != 2) {
                    mergeStr = sleepData.replace("|", ";");
                    String[] replaceStr = mergeStr.split(";");
                    return replaceStr;
                } else {
                    // Worked example: '12;3|0;1;2' splits into '12;3' and '0;1;2', which shrink to
                    // '123' and '012'.
                    newStr[0] = newStr[0].replace(";", "");
                    newStr[1] = newStr[1].replace(";", "");
                    int len = newStr[0].length();
                    if (len == newStr[1].length()) {
                        String[] slData = new String[len];
                        String[] sl1Data = new String[len];
                        // Each result takes the second half's character, except where the first
                        // half holds '3', which wins. The example above gives [0, 1, 3].
                        for (int index = 0; index < len; index++) {
                            sl1Data[index] = newStr[1].substring(index, index + 1);
                            slData[index] = newStr[0].substring(index, index + 1);
                            if ("3".equals(slData[index])) {
                                sl1Data[index] = "3";
                            }
                        }
                        return sl1Data;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 0浅睡、1深睡、2活动、3清醒
     */
    public int[] getSlMildDeepAct() {
        String[] slData = getMergeSLData();
        String preStr = "";
        if (slData != null && slData.length > 0) {
            // Cleared first so that counts never build up across calls on the shared array.
            java.util.Arrays.fill(slMildDeepActWake, 0);
            for (int i = 0; i < slData.length; i++) {
                // Codes 0 and 1 both count into slot 1 and code 2 counts into slot 0. Every other
                // entry, 3 included, counts into slot 2.
                if ("1".equals(slData[i]) || "0".equals(slData[i])) {
                    slMildDeepActWake[1] = slMildDeepActWake[1] + 1;
                } else if ("2".equals(slData[i])) {
                    slMildDeepActWake[0] = slMildDeepActWake[0] + 1;
                } else {
                    slMildDeepActWake[2] = slMildDeepActWake[2] + 1;
                }

                // Slot 3 counts runs of consecutive 3s, not single entries: [3, 3, 1, 3] adds 2
                // here, while slot 2 gets 3.
                if ("3".equals(slData[i]) && !"3".equals(preStr)) {
                    slMildDeepActWake[3] = slMildDeepActWake[3] + 1;
                }
                preStr = slData[i];
            }
            return slMildDeepActWake;
        }
        // With no parsed data all four slots are zeroed, the same as the reset above.
        slMildDeepActWake[0] = 0;
        slMildDeepActWake[1] = 0;
        slMildDeepActWake[2] = 0;
        slMildDeepActWake[3] = 0;
        return slMildDeepActWake;
    }

    public float getSlQuality() {
        // Scales quiet to a fraction, e.g. 85 gives 0.85.
        return quiet / (float) 100;
    }
}
