package com.dorrador.tracknblog.utils;

import android.text.format.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Date and time texts: parsing the server's date strings and formatting dates, times and
 * durations for the screens.
 */
public class DateFormat {

    /**
     * Birthdates as the server takes them.
     */
    public static final DateTimeFormatter fmtBirthdate = DateTimeFormat.forPattern("yyyy-MM-dd");
    private static final DateTimeFormatter fmtFacebook = DateTimeFormat.forPattern("MM/dd/yyyy");
    private static final DateTimeFormatter fmtTraining = DateTimeFormat.forPattern("dd MMM yyyy, HH:mm");
    private static final DateTimeFormatter fmtTime = DateTimeFormat.forPattern("HH:mm:ss");
    private static final DateTimeFormatter fmtMessageTime = DateTimeFormat.forPattern("HH:mm");
    private static final DateTimeFormatter fmtMessageDay = DateTimeFormat.forPattern("dd MMM, HH:mm");
    private static final DateTimeFormatter fmtFileName = DateTimeFormat.forPattern("yyyy-MM-dd");
    private static final DateTimeFormatter isoParser = ISODateTimeFormat.dateTimeParser();

    /**
     * Reads an ISO-8601 date or date-time ("2024-05-01", "2024-05-01T10:00:00Z", also with a space
     * for the "T"). Null gives null.
     */
    public static DateTime parseDate(String date) {
        if (date == null) {
            return null;
        }
        String text = date.trim();
        if (text.length() > 10 && text.charAt(10) == ' ') {
            text = text.substring(0, 10) + 'T' + text.substring(11);
        }
        return isoParser.parseDateTime(text);
    }

    /**
     * Facebook's "MM/dd/yyyy" birthday as the server's birthdate. A birthday without its year
     * ("MM/dd") cannot be converted and gives null.
     */
    public static String convertFacebookDate(String facebookDate) {
        if (facebookDate == null || facebookDate.length() < 10) {
            return null;
        }
        return fmtBirthdate.print(fmtFacebook.parseDateTime(facebookDate));
    }

    /**
     * The day and time a training ended, e.g. "05 May 2024, 14:30".
     */
    public static String getTrainingDate(DateTime date) {
        if (date == null) {
            return "";
        }
        return fmtTraining.print(date);
    }

    /**
     * How long ago the date was, e.g. "5 minutes ago".
     */
    public static String getTimeLeft(DateTime date) {
        if (date == null) {
            return "";
        }
        return DateUtils.getRelativeTimeSpanString(date.getMillis(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * A duration as "H:MM:SS"; the last three characters are always ":SS".
     */
    public static String getTimeDiff(long millis) {
        long seconds = Math.abs(millis) / 1000;
        return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    public static String getTimeDiff(Interval interval) {
        return getTimeDiff(interval.toDurationMillis());
    }

    /**
     * A time of day as "HH:mm:ss"; the last three characters are the seconds.
     */
    public static String getTimeFormat(DateTime date) {
        return fmtTime.print(date);
    }

    /**
     * The time of a chat message: only the time for today, the day and time otherwise.
     */
    public static String getMessageDate(String date) {
        DateTime dateTime = parseDate(date);
        if (dateTime == null) {
            return "";
        }
        DateTime local = dateTime.toDateTime(org.joda.time.DateTimeZone.getDefault());
        if (local.toLocalDate().equals(DateTime.now().toLocalDate())) {
            return fmtMessageTime.print(local);
        }
        return fmtMessageDay.print(local);
    }

    /**
     * The day part of a log file's name, "yyyy-MM-dd".
     */
    public static String getFileName(DateTime date) {
        return fmtFileName.print(date);
    }

    /**
     * The day a log file's name (without ".txt") stands for; the inverse of getFileName.
     */
    public static DateTime getDateFromFileName(String fileName) {
        return fmtFileName.parseDateTime(fileName.substring(0, Math.min(10, fileName.length())));
    }
}
