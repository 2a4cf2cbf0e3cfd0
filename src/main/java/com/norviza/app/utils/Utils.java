package com.norviza.app.utils;

import java.util.Locale;

public class Utils {
    /** A byte count as megabytes with two decimals, e.g. 1290240 -> "1.23M". */
    public static String ByteToM(long bytes) {
        // Locale.US keeps "." as the separator. Values round, so 1048575 gives "1.00M".
        return String.format(Locale.US, "%.2fM", bytes / 1024f / 1024f);
    }
}
