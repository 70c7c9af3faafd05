/*
 * Turns the profile's stored date strings into Calendars and locale text, and month names into
 * two-digit numbers. Unparseable dates fall back to the current moment rather than null, so
 * callers always get a Calendar.
 */
package net.nordedex.helper;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.nordedex.DLog;
import net.nordedex.schema.ElementType;

/**
 * Reads the profile's dates ("yyyy-MM-dd") and month-years ("MM/yyyy"), and month names.
 */
public class CalendarConverter
{
    /** The calendar of a "yyyy-MM-dd" date; today for text that is no such date. */
    public static Calendar from(String date)
    {
        return parse(date, "yyyy-MM-dd");
    }

    /** The calendar of a "MM/yyyy" month and year, on the month's first day. */
    public static Calendar fromMonthYear(String monthYear)
    {
        return parse(monthYear, "MM/yyyy");
    }

    /** The two-digit number of a month given by number or English name: "March" and "3" give "03". */
    public static String fromMonthString(String month)
    {
        String trimmed = month.trim();
        // One or two digits are taken as a number and zero-padded, so "3" gives "03".
        if (trimmed.matches("\\d{1,2}")) {
            return String.format(Locale.US, "%02d", Integer.parseInt(trimmed));
        }
        String[] names = DateFormatSymbols.getInstance(Locale.ENGLISH).getMonths();
        // Stops at 12 because the English month list ends with an empty thirteenth name.
        for (int i = 0; i < 12; i++) {
            // The three-letter start of a name is also accepted, so "sep" gives "09".
            if (names[i].equalsIgnoreCase(trimmed) || names[i].substring(0, 3).equalsIgnoreCase(trimmed)) {
                return String.format(Locale.US, "%02d", i + 1);
            }
        }
        // Text that is neither a number nor a month name gives an empty string.
        return "";
    }

    /** A stored date or month-year as the user's locale writes it; other values as they are. */
    public static String getLocaleFormattedDate(String value, ElementType elementType, Context context)
    {
        if (elementType.type == ElementType.Type.DATE) {
            return DateFormat.getDateFormat(context).format(from(value).getTime());
        } else if (elementType.type == ElementType.Type.MONTHYEAR) {
            // A "MM/yyyy" value is shown with its year cut to two digits, as "MM/yy".
            return new SimpleDateFormat("MM/yy", Locale.getDefault()).format(fromMonthYear(value).getTime());
        }
        return value;
    }

    private static Calendar parse(String text, String pattern)
    {
        Calendar calendar = Calendar.getInstance();
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Strict parsing rejects a day 31 in a 30-day month instead of rolling it into the
            // next month.
            format.setLenient(false);
            calendar.setTime(format.parse(text.trim()));
        } catch (ParseException e) {
            // On failure the calendar keeps the current date and time.
            DLog.d("Not a " + pattern + " date: " + text);
        }
        return calendar;
    }
}
