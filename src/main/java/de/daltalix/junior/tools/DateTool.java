/*
 * Date helpers: one formats a Date with the caller's formatter in the server's zone, the other
 * turns an XML calendar into a Date and passes null through.
 */
package de.daltalix.junior.tools;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import javax.xml.datatype.XMLGregorianCalendar;

public class DateTool {

    /**
     * Formats the date in the server's time zone.
     */
    public static String formatDate(Date date, DateTimeFormatter formatter) {
        // A Date is an instant, so the zone conversion decides which wall-clock fields the pattern
        // prints.
        return formatter.format(date.toInstant().atZone(ZoneId.systemDefault()));
    }

    /**
     * null stays null.
     */
    public static Date toTime(XMLGregorianCalendar calendar) {
        if (calendar == null) {
            return null;
        }
        return calendar.toGregorianCalendar().getTime();
    }

    private DateTool() {
    }
}
