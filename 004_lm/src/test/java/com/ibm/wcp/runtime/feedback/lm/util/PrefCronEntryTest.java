/*
 * Checks PrefCronEntry, which parses a five-field schedule: minute, hour, day of month, month and
 * day of week. The tests ask it for the next matching minute strictly after a UTC start time.
 * Malformed schedules report isValid false, and getNextMatchingDate then returns false.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class PrefCronEntryTest
{
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    // The next matching time after from ("yyyy-MM-dd HH:mm:ss", UTC), or "none".
    private static String next(String schedule, String from) throws Exception
    {
        // Parsing, the calendars and formatting all use UTC, so results do not depend on the
        // machine's zone. The first 16 characters drop the seconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(UTC);
        Calendar start = new GregorianCalendar(UTC);
        start.setTime(format.parse(from));
        Calendar result = new GregorianCalendar(UTC);
        PrefCronEntry entry = new PrefCronEntry(schedule);
        assertTrue(entry.isValid(), schedule);
        return entry.getNextMatchingDate(start, result) ? format.format(result.getTime()).substring(0, 16) : "none";
    }

    @Test
    void dailyHourFiresOncePerDay() throws Exception
    {
        assertEquals("2024-03-08 02:00", next("0 2 * * *", "2024-03-08 01:59:30"));
        // A start that itself matches is not returned, so the next match is a day later.
        assertEquals("2024-03-09 02:00", next("0 2 * * *", "2024-03-08 02:00:00"));
        assertEquals("2025-01-01 00:00", next("0 0 1 1 *", "2024-12-31 23:59:00"));
    }

    @Test
    void rangesStepsAndListsCombine() throws Exception
    {
        // 2024-03-08 is a Friday.
        assertEquals("2024-03-08 10:15", next("*/15 9-17 * * 1-5", "2024-03-08 10:01:00"));
        // At 17:50 on Friday the last quarter hour of 17 has passed, so the next match is 09:00 on
        // Monday.
        assertEquals("2024-03-11 09:00", next("*/15 9-17 * * 1-5", "2024-03-08 17:50:00"));
        // The trailing space is what UtilityServlet passes on from an lps.schedule entry.
        assertEquals("2024-03-15 00:05", next("5,35 0-12/6 1,15 * * ", "2024-03-01 12:40:00"));
        // Day of week 7 is also Sunday, and 2024-03-10 is the Sunday after Friday the 8th.
        assertEquals("2024-03-10 00:00", next("0 0 * * 7", "2024-03-08 00:00:00"));
        // Month 4/2 starts at April, and April 1 at 00:10 is its first match after March 1.
        assertEquals("2024-04-01 00:10", next("10 0 1 4/2 *", "2024-03-01 00:00:00"));
    }

    @Test
    void bothDayFieldsMatchEitherAndImpossibleDatesNever() throws Exception
    {
        // With both day fields restricted, either one matches. Friday the 8th comes before the
        // 13th, and from the 9th the 13th comes before Friday the 15th.
        assertEquals("2024-03-08 00:00", next("0 0 13 * 5", "2024-03-01 00:00:00"));
        assertEquals("2024-03-13 00:00", next("0 0 13 * 5", "2024-03-09 00:00:00"));
        // A day of month beginning with * does not restrict, so only Friday counts. The next match
        // is the 15th, not the odd 9th.
        assertEquals("2024-03-15 00:00", next("0 0 */2 * 5", "2024-03-08 00:00:00"));
        // February 29 exists only in leap years, and 2028 is the next one after March 2024.
        assertEquals("2028-02-29 00:00", next("0 0 29 2 *", "2024-03-01 00:00:00"));
        // February 30 never occurs, so no next date is found.
        assertEquals("none", next("0 0 30 2 *", "2024-03-01 00:00:00"));
    }

    @Test
    void malformedSchedulesAreInvalid()
    {
        // Each fails a different rule: field count, a value out of range, a zero step, an empty
        // list item, a trailing comma, a reversed range, or a non-number.
        String[] bad = { null, "", "0 2 * *", "0 2 * * * *", "60 * * * *", "* 24 * * *", "* * 0 * *",
            "* * * 13 *", "* * * * 8", "*/0 * * * *", "1,,2 * * * *", "5, * * * *", "5-1 * * * *", "a * * * *" };
        for (String schedule : bad)
        {
            assertFalse(new PrefCronEntry(schedule).isValid(), String.valueOf(schedule));
        }
        assertFalse(new PrefCronEntry("0 2 * *").getNextMatchingDate(new GregorianCalendar(), new GregorianCalendar()));
        // An entry copied from a valid one is valid too.
        assertTrue(new PrefCronEntry(new PrefCronEntry("0 2 * * *")).isValid());
    }
}
