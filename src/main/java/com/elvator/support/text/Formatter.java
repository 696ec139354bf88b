package com.elvator.support.text;

import java.util.Locale;

public class Formatter {

    /** A byte count as it is spoken and shown: "512B", "1.5KB", "1.2MB", "2.0GB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = { "KB", "MB", "GB", "TB" };
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f", value) + units[unit];
    }
}
