package com.teldatix.guardiancloud.util;

import com.teldatix.guardiancloud.Util;

import java.util.regex.Pattern;

/** Checks of the device and of typed input. */
public class CheckUtil {
    /** 15 digits (the old card), or 17 digits and a check digit or X. */
    private static final Pattern ID_CARD = Pattern.compile("\\d{15}|\\d{17}[\\dXx]");

    /** Whether the external storage is mounted for reading and writing. */
    public static boolean hasSdcard() {
        return Util.isExistSDCard();
    }

    /** Whether the text has the form of a resident ID number (IDCard.IDCardValidate checks it fully). */
    public static boolean isCarId(String idNumber) {
        return idNumber != null && ID_CARD.matcher(idNumber).matches();
    }
}
