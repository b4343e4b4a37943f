package com.teldatix.guardiancloud.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * An amount of money in yuan: a "." typed into the empty field becomes "0.", and once the text has a
 * dot and two digits after it nothing more can be typed (deleting still works). The same rule as
 * the amount fields of WalletActivity.
 */
public class EditInputMoneyFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String text = dest.toString();
        if (".".contentEquals(source) && text.isEmpty()) {
            return "0.";
        }
        int dot = text.indexOf('.');
        if (dot >= 0 && text.length() - dot == 3) {
            return "";
        }
        return null;
    }
}
