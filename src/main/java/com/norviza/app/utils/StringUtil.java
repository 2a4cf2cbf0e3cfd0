package com.norviza.app.utils;

public class StringUtil {
    /** True for null and "". */
    public static boolean isEmpty(String str) {
        // A string of only spaces counts as not empty.
        return str == null || str.length() == 0;
    }
}
