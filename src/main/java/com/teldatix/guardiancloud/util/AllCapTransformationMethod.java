package com.teldatix.guardiancloud.util;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows the letters of a field in upper case (e.g. the "x" of an ID number as "X"); the text itself
 * keeps what was typed.
 */
public class AllCapTransformationMethod extends ReplacementTransformationMethod {
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private final boolean allCaps;

    /** @param allCaps true shows lower-case letters in upper case; false shows them as typed */
    public AllCapTransformationMethod(boolean allCaps) {
        this.allCaps = allCaps;
    }

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return allCaps ? UPPER : LOWER;
    }
}
