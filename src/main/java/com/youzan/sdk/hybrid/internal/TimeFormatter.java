package com.youzan.sdk.hybrid.internal;

import java.util.Locale;

/**
 * Texts of durations.
 */
final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * "HH:mm:ss", with the days in front when there are any: 90061000 ms gives "1天01:01:01".
     */
    static String formatDuration(long millis) {
        long seconds = millis / 1000;
        long days = seconds / 86400;
        String time = String.format(Locale.CHINA, "%02d:%02d:%02d",
                seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60);
        return days > 0 ? days + "天" + time : time;
    }
}
