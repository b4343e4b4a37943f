package com.teldatix.guardiancloud.util;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** The check of a Chinese resident ID number (GB 11643). */
public class IDCard {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CHARS = "10X98765432".toCharArray();
    /** The province-level area codes the first two digits may take. */
    private static final int[] PROVINCES = {11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37,
            41, 42, 43, 44, 45, 46, 50, 51, 52, 53, 54, 61, 62, 63, 64, 65, 71, 81, 82, 91};

    /**
     * Whether the number is a valid ID number: 18 characters (17 digits and a check digit or X) or the
     * old 15 digits, a known province code, a real birth date not in the future, and for 18
     * characters the right check digit.
     */
    public static boolean IDCardValidate(String id) {
        if (id == null) {
            return false;
        }
        String number = id.trim().toUpperCase();
        if (number.matches("\\d{15}")) {
            // the old card: 2-digit year and no check digit
            String body = number.substring(0, 6) + "19" + number.substring(6);
            number = body + checkChar(body);
        } else if (!number.matches("\\d{17}[\\dX]")) {
            return false;
        }
        if (Arrays.binarySearch(PROVINCES, Integer.parseInt(number.substring(0, 2))) < 0) {
            return false;
        }
        if (!isBirthDate(Integer.parseInt(number.substring(6, 10)), Integer.parseInt(number.substring(10, 12)),
                Integer.parseInt(number.substring(12, 14)))) {
            return false;
        }
        return number.charAt(17) == checkChar(number.substring(0, 17));
    }

    private static char checkChar(String body17) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body17.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CHARS[sum % 11];
    }

    private static boolean isBirthDate(int year, int month, int day) {
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar date = new GregorianCalendar(year, month - 1, 1);
        if (day > date.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        date.set(Calendar.DAY_OF_MONTH, day);
        return !date.after(Calendar.getInstance());
    }
}
