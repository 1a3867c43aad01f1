/*
 * Prints the milliseconds elapsed since the previous logPerformance call together with a message;
 * the first call, or the first after reset, reports 0ms.
 */
package de.daltalix.tools;

import java.util.Date;

public class PerformanceLogger {

    private static Date lastLog = null;

    public static void reset() {
        lastLog = null;
    }

    public static void logPerformance(String message) {
        Date currentDate = new Date();
        if (lastLog == null) {
            lastLog = currentDate;
        }
        long timeDiff = currentDate.getTime() - lastLog.getTime();
        lastLog = currentDate;
        System.out.println(timeDiff + "ms: " + message);
    }

}
