/*
 * Static helpers that build, shift, compare, parse and format java.util.Date values, mostly
 * through a Calendar in the device's default time zone and locale. Shifting helpers copy the input
 * Date and leave it unchanged. Relative labels come from getDateAcronym, which asks isYesterday,
 * isToday and isTomorrow in that order; each of those compares calendar fields through
 * getFromDate. formatDayString turns that label into localized text via D.localize and
 * stringDateWithFormat, which picks English or Arabic from the stored language. Hour style and
 * language also come from Model and MyApplication. The only shared state is the static
 * sharedFormat instance.
 */
package com.mivanix.orbitnow.helpers;

import android.text.format.DateFormat;
import android.util.Pair;

import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.defines.D;
import com.mivanix.orbitnow.middleware.LocalStorage;
import com.mivanix.orbitnow.model.Model;

import java.text.ParseException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateHelper {

    /**
     * Keys accepted by calculateDifference(Date, Date, String); any other string makes it return
     * -1.
     */
    public static final String YEARS = "YEARS";
    public static final String DAYS = "DAYS";
    public static final String MINUTES = "MINUTES";
    public static final String SECONDS = "SECONDS";

    /**
     * One instance shared by every caller of getSharedFormat and dateToLong, unlike the other
     * methods, which each build their own formatter.
     */
    private static final SimpleDateFormat sharedFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);

    public static SimpleDateFormat getSharedFormat() {
        return sharedFormat;
    }

    /**
     * Passes -1 as ms, which editDate reads as "keep the milliseconds already in date".
     */
    public static Date editDate(Date date, int hour, int minute, int second) {
        return editDate(date, hour, minute, second, -1);
    }

    /**
     * Keeps the calendar day of date and replaces only the time of day. The input is not changed:
     * the result is a clone carrying the new millis.
     */
    public static Date editDate(Date date, int hour, int minute, int second, int ms) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // This set call does not touch MILLISECOND, so unless ms is 0 or more the original
        // milliseconds stay, e.g. 10:15:30.250 edited to 08:00:00 gives 08:00:00.250.
        calendar.set(year, month, day, hour, minute, second);
        if (ms > -1) {
            calendar.set(Calendar.MILLISECOND, ms);
        }
        Date newDate = (Date) date.clone();
        newDate.setTime(calendar.getTimeInMillis());
        return newDate;
    }

    /**
     * Starts from the current moment and overwrites day, month and year, so month is zero-based as
     * in Calendar (0 is January). The time of day is left as now, but only the date part reaches
     * the yyyyMMdd output.
     */
    public static String createBirthDate(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        Date date = calendar.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        return dateFormat.format(date);
    }

    /**
     * Parses a yyyyMMdd string and reads the year field. Unparseable text throws ParseException.
     */
    public static int getYear(String dateString) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();

        Date date = dateFormat.parse(dateString);
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    public static int getYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Adds 1 to Calendar's zero-based month, so this returns 1 to 12, unlike getMonth(String) and
     * getFromDate, which return 0 to 11.
     */
    public static int getMonth() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Builds today's year, month and day with month and day padded to two digits, e.g. 5 March
     * 2024 gives "20240305".
     */
    public static String getDateYMD() {
        String day = String.valueOf(getDay());
        String month = String.valueOf(getMonth());

        if (day.length() == 1)
            day = "0" + day;

        if (month.length() == 1)
            month = "0" + month;

        return String.valueOf(getYear()) + month + day;
    }

    /**
     * Returns Calendar's zero-based month, 0 to 11, not the 1 to 12 of getMonth().
     */
    public static int getMonth(String dateString) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();

        Date date = dateFormat.parse(dateString);
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH);
    }

    public static int getDay(String dateString) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();

        Date date = dateFormat.parse(dateString);
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static int getHours(String dateString) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();

        Date date = dateFormat.parse(dateString);
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getCurrentHour() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Changes only HOUR_OF_DAY. Minutes, seconds and milliseconds stay as they were in date.
     */
    public static Date setHour(Date date, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        return calendar.getTime();
    }

    /**
     * editDate also zeroes minutes, seconds and milliseconds, so the result is exactly
     * hour:00:00.000 on the same calendar day.
     */
    public static Date setAbstractHour(Date date, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        date = calendar.getTime();
        return editDate(date, hour, 0, 0, 0);
    }

    /**
     * "month" gives the zero-based month. An unknown type falls back to the day of month, the same
     * value as "day".
     */
    public static int getFromDate(Date date, String type) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        switch (type) {
            case "year":
                return calendar.get(Calendar.YEAR);
            case "month":
                return calendar.get(Calendar.MONTH);
            case "day":
                return calendar.get(Calendar.DAY_OF_MONTH);
        }
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * month is zero-based. The age is the year difference, less one when today's day of year comes
     * before the birth day's day of year. For example, born 10 December 2000 (month 11) and today
     * 1 March 2024 gives 24 - 1 = 23.
     */
    public static String getAge(int year, int month, int day) {
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        // set leaves the time of day at now. Only YEAR and DAY_OF_YEAR are compared below.
        dob.set(year, month, day);

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }

        return Integer.valueOf(age).toString();
    }

    /**
     * Null or empty input gives "". Otherwise the yyyyMMdd string is split into fields and passed
     * to getAge(int, int, int) with the zero-based month Calendar returns.
     */
    public static String getAge(String dateString) throws ParseException {
        if (dateString == null || dateString.length() == 0)
            return "";

        Date date = getDateFromString(dateString, "yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return getAge(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Re-renders a yyyyMMdd string with the dd/MM/yyyy pattern, using the language-based locale of
     * stringDateWithFormat. Null or empty gives "".
     */
    public static String getBirthDate(String dateString) throws ParseException {
        if (dateString == null || dateString.length() == 0)
            return "";

        Date date = getDateFromString(dateString, "yyyyMMdd");
        return stringDateWithFormat(date, "dd/MM/yyyy");
    }

    /**
     * Starts from the current moment, so year and milliseconds come from now, and month is
     * zero-based.
     */
    public static Date createDate(int day, int month, int hour, int min, int sec) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, month);
        // Calendar.HOUR is the 12-hour field, so hour is set within the AM or PM half the current
        // time is in.
        cal.set(Calendar.HOUR, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, sec);

        Date date = new Date();
        date.setTime(cal.getTimeInMillis());
        return date;
    }

    /**
     * Calendar.add rolls into the year when needed and clamps to the last valid day, e.g. 31
     * January plus 1 month gives the last day of February.
     */
    public static Date editDateMonths(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, months);

        Date newDate = (Date) date.clone();
        newDate.setTime(calendar.getTimeInMillis());

        return newDate;
    }

    /**
     * Same clone-and-shift pattern as editDateMonths. A negative value moves back in time.
     */
    public static Date addDateMinutes(Date date, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, minutes);

        Date newDate = (Date) date.clone();
        newDate.setTime(calendar.getTimeInMillis());

        return newDate;
    }

    public static Date addDateSeconds(Date date, int seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.SECOND, seconds);

        Date newDate = (Date) date.clone();
        newDate.setTime(calendar.getTimeInMillis());

        return newDate;
    }

    public static Date addDateDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);

        Date newDate = (Date) date.clone();
        newDate.setTime(calendar.getTimeInMillis());

        return newDate;
    }

    /**
     * Passes a null locale, so the formatter is built without one.
     */
    public static String addDateDays(Date date, int days, boolean utc) {
        return addDateDays(date, days, utc, null);
    }

    /**
     * Shifts by whole calendar days in the default zone, then formats the shifted instant as text.
     * utc only picks the zone used to write it out.
     */
    public static String addDateDays(Date date, int days, boolean utc, Locale locale) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);

        Date newDate = (Date) date.clone();
        newDate.setTime(calendar.getTimeInMillis());
        SimpleDateFormat sdf;
        // With no locale given, the formatter is built from the pattern alone.
        if (locale != null) {
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", locale);
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        }

        if (utc) {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        } else {
            sdf.setTimeZone(TimeZone.getDefault());
        }

        return sdf.format(newDate);
    }

    /**
     * Null in gives null out. Otherwise this matches addDateSeconds.
     */
    public static Date editDateSeconds(Date date, int addedSeconds) {
        if (date == null) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.SECOND, addedSeconds);

        Date newDate = (Date) date.clone();
        newDate.setTime(calendar.getTimeInMillis());

        return newDate;
    }


    /**
     * Null in gives null out. Otherwise this matches addDateMinutes.
     */
    public static Date editDateMinutes(Date date, int addedMinutes) {
        if (date == null) return null;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, addedMinutes);

        Date newDate = (Date) date.clone();
        newDate.setTime(calendar.getTimeInMillis());

        return newDate;
    }

    /**
     * add on Calendar.HOUR moves by whole hours, the same as HOUR_OF_DAY would. It returns a
     * clone, like the other edit helpers.
     */
    public static Date editDateHours(Date date, int addedHours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR, addedHours);

        Date newdate = (Date) date.clone();
        newdate.setTime(calendar.getTimeInMillis());

        return newdate;
    }

    /**
     * Returns a fresh Date from the calendar, not a clone. Calendar clamps 29 February plus one
     * year to 28 February.
     */
    public static Date addYear(Date date, int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR,years);
        return calendar.getTime();
    }

    /**
     * Calendar clamps the day when the target month is shorter, e.g. 31 March plus 1 gives 30
     * April.
     */
    public static Date addMonth(Date date, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH,month);
        return calendar.getTime();
    }
    public static Date getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime();
    }

    public static String formatDayString(Date date, boolean withDate, String dateFormat) {
        return formatDayString(date, withDate, dateFormat, false);
    }

    /**
     * The TODAY, TOMORROW and YESTERDAY branches put the localized word directly before the
     * formatted date, with no separator. Any other day goes to getCustomDateFormat. brief is used
     * only on that path.
     */
    public static String formatDayString(Date date, boolean withDate, String dateFormat, boolean brief) {
        String dayString = "";
        switch (getDateAcronym(date)) {
            case TODAY:
                dayString = D.localize("today");
                if (withDate) {
                    dayString += stringDateWithFormat(date, dateFormat);
                }
                break;
            case TOMORROW:
                dayString = D.localize("tomorrow");
                if (withDate) {
                    dayString += stringDateWithFormat(date, dateFormat);
                }
                break;
            case YESTERDAY:
                dayString = D.localize("yesterday");
                if (withDate) {
                    dayString += stringDateWithFormat(date, dateFormat);
                }
                break;
            default:
                dayString = getCustomDateFormat(date, dateFormat, brief);
                break;
        }

        return dayString;
    }

    /**
     * Null gives "". The weekday name is localized, then the date is added right after it with no
     * separator.
     */
    public static String getCustomDateFormat(Date date, String dateFormat, boolean brief) {

        if (date == null) return "";

        String[] DAYS_OF_WEEK = new String[]{"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
        String[] BRIEF_DAYS_OF_WEEK = new String[]{"sun", "mon", "tue", "wed", "thu", "fri", "sat"};

        String[] daysSelected = DAYS_OF_WEEK;

        if (brief) {
            daysSelected = BRIEF_DAYS_OF_WEEK;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the arrays, e.g.
        // Wednesday is 4, which gives index 3, "wednesday".
        String day = daysSelected[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        day = D.localize(day);

        return day + stringDateWithFormat(date, dateFormat);
    }

    public static String stringFromDate(Date date) {
        return stringFromDate(date, false);
    }

    public static String stringFromDate(Date date, boolean utc) {
        return stringDateWithFormat(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",utc);
    }

    /**
     * Null gives "". The locale follows the app language, not the device locale.
     */
    public static String stringDateWithFormat(Date date, String dateFormat) {

        if (date == null) return "";

        Locale locale;

        // A stored "language" takes priority. Only when it is null or empty is the system language
        // used.
        String lang = LocalStorage.getString("language");

        if (Tools.isNullOrEmpty(lang)) {
            lang = Tools.getSystemLang();
        }

        // Only "en" selects English. Any other language code formats with the Arabic locale.
        if (lang.equals("en")) {
            locale = Locale.ENGLISH;
        } else {
            locale = new Locale("ar");
        }

        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, locale);

        return formatter.format(date);
    }

    /**
     * Formats with English names, in UTC when utc is true and in the default zone otherwise.
     */
    public static String stringDateWithFormat(Date date, String dateFormat, boolean utc) {
        Locale locale = Locale.ENGLISH;
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, locale);
        return formatter.format(date, utc);
    }

    /**
     * Null gives "". The year text follows stringDateWithFormat's language-based locale.
     */
    public static String getYearFromDate(Date date) {
        if (date != null) {
            return stringDateWithFormat(date, "yyyy");
        }
        return "";
    }

    public static String getMonthFromDate(Date date) {
        if (date != null) {
            return stringDateWithFormat(date, "MM");
        }
        return "";
    }

    /**
     * Null or empty gives null instead of throwing. Any other text that does not match the pattern
     * throws ParseException.
     */
    public static Date dateFromString(final String dateString) throws ParseException {
        if (dateString == null || dateString.isEmpty()) return null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        return sdf.parse(dateString);
    }

    public static Date getDateFromString(String dateString) throws ParseException {
        return getDateFromString(dateString, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    public static Date getDateFromString(String dateString, String dateFormat) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.parse(dateString);
    }

    /**
     * Null or empty gives 0. Otherwise this is the epoch millis of the parsed date.
     */
    public static long longFromString(final String dateString) throws ParseException {
        if (dateString == null || dateString.isEmpty()) return 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        return sdf.parse(dateString).getTime();
    }

    public static long getLongFromString(final String dateString, String format) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.parse(dateString).getTime();
    }

    /**
     * Goes through Calendar but gives the same millis as date.getTime().
     */
    public static long getLongTime(final Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getTimeInMillis();
    }

    public static String stringDetailedDate(Date startDate, Date endDate) {
        return stringDetailedDate(startDate, endDate, false);
    }

    /**
     * Picks a phrase by where now falls against the start and end times. recorded swaps in the
     * recording wording. Times are always rendered from startDate.
     */
    public static String stringDetailedDate(Date startDate, Date endDate, boolean recorded) {

        String dateString = "";

        // Either bound being null gives an empty string before any formatting.
        if (startDate == null || endDate == null) return "";

        Date currentDate = new Date();

        long startTime = getLongTime(startDate);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);

        // Three cases: both times in the past, a running program (started before now and ending
        // after now), or a start in the future. Other combinations, such as a start exactly at
        // now, leave the string empty.
        if (startDate.before(currentDate) && endDate.before(currentDate)) {
            if (recorded) {
                dateString = D.localize("recorded_at") + " ";
            } else {
                dateString = D.localize("catchup_at") + " ";
            }
            dateString += DateFormat.format("EEE dd.MM. 'at' hh:mm a", calendar);
        } else if (startDate.before(currentDate) && endDate.after(currentDate)) {
            if (recorded) {
                dateString = D.localize("recording_now_small");
            } else {
                dateString = D.localize("playing_now");
            }
        } else if (startDate.after(currentDate)) {
            // Tomorrow is now plus 86,400,000 ms. Days are compared by year and day of year.
            Date tomorrow = new Date(currentDate.getTime() + (1000 * 60 * 60 * 24));
            // Tomorrow is checked before today. For recorded items both cases give "scheduled_at"
            // followed by the time.
            if (isSameDay(startDate, tomorrow)) {
                if (recorded) {
                    dateString = D.localize("scheduled_at");
                } else {
                    dateString = D.localize("tomorrow_at");
                }
                dateString += " " + DateFormat.format("HH:mm a", calendar);
            } else if (isSameDay(currentDate, startDate)) {
                if (recorded) {
                    dateString = D.localize("scheduled_at");
                } else {
                    dateString = D.localize("today_at");
                }
                dateString += " " + DateFormat.format("HH:mm a", calendar);
            } else {
                // A future start on any other day gets the full weekday and date pattern, prefixed
                // by "scheduled_at" only when recorded.
                if (recorded) {
                    dateString = D.localize("scheduled_at") + " " + DateFormat.format("EEE dd.MM. 'at' hh:mm a", calendar);
                } else {
                    dateString = (String) DateFormat.format("EEE dd.MM. 'at' hh:mm a", calendar);
                }
            }
        }

        return dateString;
    }

    public static Long getLongDate(String stringDateTime) {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTimeInMillis();
    }

    public static Long toLongDate(String stringDateTime) {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTimeInMillis();
    }

    /**
     * Parses strTime with the caller's pattern and writes only hours and minutes with a dot
     * between them.
     */
    public static String getTime(String strTime, String format) throws ParseException {
        SimpleDateFormat sdfInput = new SimpleDateFormat(format);
        Date oneDate = sdfInput.parse(strTime);
        SimpleDateFormat sdfOut = new SimpleDateFormat("HH.mm");
        return sdfOut.format(oneDate);
    }

    /**
     * Uses the shared static formatter, so the input must match its pattern or ParseException is
     * thrown.
     */
    public static Long dateToLong(String date) throws ParseException {
        return sharedFormat.parse(date).getTime();
    }

    public static Date millisecondsToDate(long milliseconds) {
        Date date = new Date();
        date.setTime(milliseconds);
        return date;
    }

    /**
     * Returns only the two-digit minute-of-hour field of the instant, not a count of minutes.
     */
    public static String getMinuteFromLong(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm");
        return sdf.format(new Date(time));
    }

    /**
     * Parses with dateFromString. Null or empty input gives a null date to format.
     */
    public static String formatDate(String date) throws ParseException {
        Date parsedDate = DateHelper.dateFromString(date);
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        return formatter.format(parsedDate);
    }

    /**
     * Null or empty gives "" before any parse is attempted.
     */
    public static String formatTime(String date) throws ParseException {
        if (Tools.isNullOrEmpty(date)) return "";
        Date parsedDate = DateHelper.dateFromString(date);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        return formatter.format(parsedDate);
    }

    /**
     * Uses the Model's 12-hour or 24-hour pattern from getHoursFormat. Arabic digits and markers
     * are used only when the app is Arabic and withEnglishFormat is false.
     */
    public static String formatTime(Date date, boolean withEnglishFormat) {
        if (date == null) return "";

        Locale locale = Locale.ENGLISH;
        // The null check on sharedInstance falls back to English when the application object is
        // not set.
        if (MyApplication.sharedInstance != null && MyApplication.sharedInstance.isArabic() && !withEnglishFormat) {
            locale = new Locale("ar");
        }

        SimpleDateFormat formatter = new SimpleDateFormat(getHoursFormat(), locale);
        return formatter.format(date);
    }

    /**
     * Null date or a null or empty pattern gives "". Unlike formatTime(Date, boolean), this reads
     * sharedInstance without a null check.
     */
    public static String formatTime(Date date, String dateFormat, boolean withEnglishFormat) {
        if (date == null || dateFormat == null || dateFormat.isEmpty()) return "";

        Locale locale = Locale.ENGLISH;
        if (MyApplication.sharedInstance.isArabic() && !withEnglishFormat) {
            locale = new Locale("ar");
        }

        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, locale);
        return formatter.format(date);
    }

    /**
     * Always formats with English, whatever the app language.
     */
    public static String formatDate(Date date, String dateFormat) {
        if (date == null) return "";

        Locale locale = Locale.ENGLISH;

        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, locale);
        return formatter.format(date);
    }

    /**
     * Integer division truncates toward zero, so 90 seconds apart gives 1. The result is negative
     * when curDate is earlier than oldDate.
     */
    public static int getMinuteDifference(Date curDate, Date oldDate) {
        long oldTime = DateHelper.getLongTime(oldDate);
        long curTime = DateHelper.getLongTime(curDate);
        return (int) ((curTime - oldTime) / 1000 / 60);
    }

    /**
     * Order-independent absolute distance in milliseconds.
     */
    public static long getDateDiff(Date date1, Date date2) {
        return Math.abs(date2.getTime() - date1.getTime());
    }

    /**
     * Positive when date2 is later than date1. A null on either side gives 0, the same as equal
     * times.
     */
    public static long getDateDiffWithoutAbs(Date date1, Date date2) {

        if (date1 == null || date2 == null) return 0;

        return date2.getTime() - date1.getTime();
    }

    /**
     * Reports only the largest nonzero unit of the absolute gap, e.g. 90 minutes gives 0 days,
     * then 1 hour, so "1" plus the "hr" text.
     */
    public static String getRemainingTime(String sinceDate, Date date) throws ParseException {
        Date parsedSinceDate = dateFromString(sinceDate);
        long diff = getDateDiff(parsedSinceDate, date);

        // Each value is the total in its unit, not a remainder. Because days are checked first,
        // the hours branch is reached only when the gap is under 24 hours.
        long days = TimeUnit.MILLISECONDS.toDays(diff);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        long hours = TimeUnit.MILLISECONDS.toHours(diff);

        if (days > 0) {
            String output = "$time $unit";
            output = output.replace("$time", String.valueOf(days));
            if (days == 1) {
                output = output.replace("$unit", D.localize("day"));
            } else {
                output = output.replace("$unit", D.localize("days"));
            }
            return output;
        }

        if (hours > 0) {
            String output = "$time $unit";
            output = output.replace("$time", String.valueOf(hours));
            if (hours == 1) {
                output = output.replace("$unit", D.localize("hr"));
            } else {
                output = output.replace("$unit", D.localize("hrs"));
            }
            return output;
        }

        if (minutes > 0) {
            String output = "$time $unit";
            output = output.replace("$time", String.valueOf(minutes));
            if (minutes == 1) {
                output = output.replace("$unit", D.localize("min"));
            } else {
                output = output.replace("$unit", D.localize("min"));
            }
            return output;
        }


        // A gap under one minute, including equal times, returns null, not an empty string.
        return null;
    }

    public static int getDayOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Defaults UTC to true, so the date is shifted by toUTC before formatting.
     */
    public static String format(Date date, String format, boolean useLocalLanguage) {
        return format(date, format, useLocalLanguage, true);
    }

    /**
     * useLocalLanguage is passed into formatTime's withEnglishFormat parameter, so true keeps the
     * English locale.
     */
    public static String format(Date date, String format, boolean useLocalLanguage, boolean UTC) {
        if (UTC) {
            return formatTime(toUTC(date), format, useLocalLanguage);
        } else {
            return formatTime(date, format, useLocalLanguage);
        }
    }

    /**
     * Returns a new Date moved back by the default zone's current offset, so its wall-clock fields
     * read as UTC in the default zone.
     */
    public static Date toUTC(Date date) {
        return millisecondsToDate(longToUTC(date.getTime()));
    }

    /**
     * Null gives null. Formats the shifted instant in English with the full timestamp pattern.
     */
    public static String toStringUTC(Date date) {

        if (date == null) return null;

        return formatDate(millisecondsToDate(longToUTC(date.getTime())),
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    /**
     * Subtracts the default zone's offset in effect now, not at timeInMillis. At UTC+3 this
     * removes 10,800,000 ms.
     */
    public static Long longToUTC(Long timeInMillis) {
        return timeInMillis - TimeZone.getDefault().getOffset(new Date().getTime());
    }

    /**
     * Integer division drops part-hour offsets, e.g. UTC+5:30 gives 19,800,000 / 1000 / 3600 = 5.
     */
    public static int getTimeZoneOffset(Date date) {
        return TimeZone.getDefault().getOffset(date.getTime()) / 1000 / 3600;
    }

    /**
     * Returns the next midnight in the default zone, i.e. 00:00:00.000 of tomorrow, not of today.
     */
    public static Date getMidNightDate() {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND,0);
        // The time fields are zeroed first, so adding one day lands on the start of the following
        // day.
        calendar.add(Calendar.DATE,1);

        Date newDate = (Date)date.clone();
        newDate.setTime(calendar.getTimeInMillis());

        return newDate;
    }

    /**
     * Renders a second count as HH:MM:SS, with each part padded to two digits. For example, 3725
     * gives 1 h, 2 min, 5 s, so "01:02:05". Hours of 10 or more stay unpadded, and under an hour
     * gives a "00:" prefix.
     */
    public static String secondsToString(int pTime) {
        int hours = pTime / 3600;
        int mins = (pTime - hours * 3600) / 60;
        int secs = pTime - hours * 3600 - mins * 60;

        String output = "";

        if (mins <= 9) {
            output = output + "0" + mins;
        } else {
            output = output + mins;
        }

        output = output + ":";

        if (secs <= 9) {
            output = output + "0" + secs;
        } else {
            output = output + secs;
        }

        // A value of zero hours takes the else branch, so the output always has three parts.
        if (hours > 0) {
            if (hours <= 9) {
                return "0" + hours + ":" + output;
            } else {
                return hours + ":" + output;
            }
        } else {
            return "00:" + output;
        }
    }

    /**
     * Drops the seconds. For example, 3725 gives "01" plus the localized short hour text, a space,
     * and "02"; under an hour gives only the padded minutes.
     */
    public static String secondsToStringHourFormat(int pTime) {
        int hours = pTime / 3600;
        int mins = (pTime - hours * 3600) / 60;

        String output = "";

        if (mins <= 9) {
            output = output + "0" + mins;
        } else {
            output = output + mins;
        }

        if (hours > 0) {
            if (hours <= 9) {
                output = "0" + hours + D.localize("hour_short") + " " + output;
            } else {
                output = hours + D.localize("hour_short") + " " + output;
            }
        }

        return output;
    }

    /**
     * Like secondsToStringHourFormat, but with the full localized hour word. It is singular only
     * for exactly 1 hour, and hours of 10 or more always use the plural.
     */
    public static String secondsToFullTimeFormat(int pTime) {
        int hours = pTime / 3600;
        int mins = (pTime - hours * 3600) / 60;

        String output = "";

        if (mins <= 9) {
            output = output + "0" + mins;
        } else {
            output = output + mins;
        }

        if (hours > 0) {
            if (hours <= 9) {
                String hourName = (hours == 1) ?
                        D.localize("hour") : D.localize("hours");
                output = "0" + hours + hourName + " " + output;
            } else {
                output = hours + D.localize("hours") + " " + output;
            }
        }

        return output;
    }


    /**
     * Compares YEAR and DAY_OF_YEAR in the default zone, so two instants match when they fall on
     * the same local calendar date.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Builds the localized weekday name, then the day and month without padding, then uppercases
     * the whole string.
     */
    public static String getLocalizedDay(Date date) {

        String[] daysSelected = new String[]
                {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String day = daysSelected[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        day = D.localize(day);

        // This part follows stringDateWithFormat's locale, which comes from the stored language.
        day += " " + stringDateWithFormat(date, "d.M");

        day = day.toUpperCase();

        return day;
    }

    public static String getProgramDate(Date date) {
        return new SimpleDateFormat("EE. dd.MM.yyyy").format(date);
    }

    public static String getProgramTime(Date date) {
        return new SimpleDateFormat("hh:mm a").format(date);
    }

    /**
     * Both null and unparseable input give 0L, because the parse failure is turned into null
     * first.
     */
    public static Long parseTimeStringToLongObject(String dateAsString, boolean utc) {
        Date date = parseTimeStringToDateObject(dateAsString, utc);

        if (date != null) {
            return date.getTime();
        }

        return 0L;
    }

    /**
     * utc reads the wall clock as UTC; otherwise the default zone is used. Text that does not parse gives null.
     */
    public static Date parseTimeStringToDateObject(String dateAsString, boolean utc) {
        if (dateAsString == null || dateAsString.isEmpty()) return null;

        // The zone set next decides how the parsed wall-clock time maps to an instant.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        if (utc) sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        else sdf.setTimeZone(TimeZone.getDefault());

        try {
            return sdf.parse(dateAsString);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Start is 00:00:00.000 of date's local day. End is the exclusive start of the next local day,
     * found by calendar addition, so it follows the zone's rules rather than a fixed 86,400,000
     * ms.
     */
    public static Pair<Date, Date> getDayStartEndDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date startDate = calendar.getTime();

        // end is the start of the next day
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        Date endDate = calendar.getTime();

        return new Pair<>(startDate, endDate);
    }

    /**
     * value is a count of minutes shown as HH:MM, e.g. 75 gives "01:15". Zero returns null, and
     * 6000 or more gives a three-digit hour.
     */
    public static String formatTime(int value) {
        if (value == 0) return null;

        int hours = value / 60;

        String hourString = String.valueOf(hours);

        if (hours < 10) hourString = "0" + hours;

        // The remainder after whole hours is always 0 to 59 for non-negative input.
        int minutes = value - (hours * 60);

        String minutesString = String.valueOf(minutes);

        if (minutes < 10) minutesString = "0" + minutes;

        return hourString + ":" + minutesString;
    }

    /**
     * Null gives false. Year, zero-based month and day are compared one field at a time against
     * now in the default zone.
     */
    public static boolean isToday(Date date) {

        if (date == null) return false;

        Date today = new Date();

        int currentDay = getFromDate(today, "day");
        int currentMonth = getFromDate(today, "month");
        int currentYear = getFromDate(today, "year");

        int day = getFromDate(date, "day");
        int month = getFromDate(date, "month");
        int year = getFromDate(date, "year");

        if (currentYear != year) return false;
        if (currentMonth != month) return false;
        if (currentDay != day) return false;

        return true;
    }

    /**
     * Unlike isToday and isYesterday, there is no null check before date is read.
     */
    public static boolean isTomorrow(Date date) {
        Date today = new Date();
        GregorianCalendar calendar = new GregorianCalendar();
        // Calendar addition crosses month and year ends, e.g. 31 December gives 1 January of the
        // next year.
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        Date tomorrow = calendar.getTime();

        int tomorrowDay = getFromDate(tomorrow, "day");
        int tomorrowMonth = getFromDate(tomorrow, "month");
        int tomorrowYear = getFromDate(tomorrow, "year");

        int day = getFromDate(date, "day");
        int month = getFromDate(date, "month");
        int year = getFromDate(date, "year");

        if (tomorrowYear != year) return false;
        if (tomorrowMonth != month) return false;
        if (tomorrowDay != day) return false;

        return true;
    }

    /**
     * Null gives false. Yesterday is found by going back one calendar day from now.
     */
    public static boolean isYesterday(Date date) {

        if (date == null) return false;

        Date today = new Date();

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        Date yesterDay = calendar.getTime();

        int yesterDayDay = getFromDate(yesterDay, "day");
        int yesterDayMonth = getFromDate(yesterDay, "month");
        int yesterDayYear = getFromDate(yesterDay, "year");

        int day = getFromDate(date, "day");
        int month = getFromDate(date, "month");
        int year = getFromDate(date, "year");

        if (yesterDayYear != year) return false;
        if (yesterDayMonth != month) return false;
        if (yesterDayDay != day) return false;

        return true;
    }

    /**
     * Checks yesterday, then today, then tomorrow. Only a date matching none of them is GENERAL.
     */
    public static DateAcronym getDateAcronym(Date date) {
        if (DateHelper.isYesterday(date)) {
            return DateAcronym.YESTERDAY;
        } else if (DateHelper.isToday(date)) {
            return DateAcronym.TODAY;
        } else if (DateHelper.isTomorrow(date)) {
            return DateAcronym.TOMORROW;
        } else {
            return DateAcronym.GENERAL;
        }
    }

    /**
     * Subtracts a fixed 86,400,000 ms from now instead of a calendar day.
     */
    public static Date getYesterday() {
        Date today = new Date();

        return new Date(today.getTime() - 1000L * 60 * 60 * 24);
    }

    /**
     * Midnight of date's local day with milliseconds zeroed.
     */
    public static Date getStartOfDay(Date date) {
        return editDate(date, 0, 0, 0, 0);
    }

    /**
     * The last argument sets 59 milliseconds, so the result is 23:59:59.059.
     */
    public static Date getEndOfDay(Date date) {
        return editDate(date, 23, 59, 59, 59);

    }

    public static Date getStartOfYesterday() {
        return getStartOfDay(getYesterday());
    }

    public static Date getEndOfYesterday() {
        return getEndOfDay(getYesterday());
    }

    /**
     * Index 0 holds the start and index 1 the end of the day 2 × 86,400,000 ms before now.
     */
    public static Date[] getTwoDaysBack() {
        Date[] array = new Date[2];
        Date today = new Date();
        Date target = new Date(today.getTime() - 1000L * 60 * 60 * 24 * 2);

        array[0] = getStartOfDay(target);
        array[1] = getEndOfDay(target);

        return array;
    }

    /**
     * Chooses the day suffix from the last digit of the day, e.g. 22 gives 2, so "nd". Digits
     * other than 1, 2 and 3 get "th".
     */
    public static String getFormattedDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int lastDigit = cal.get(Calendar.DAY_OF_MONTH) % 10;

        switch (lastDigit) {
            case 1:
                return new SimpleDateFormat("d'st' 'of' MMM").format(date);
            case 2:
                return new SimpleDateFormat("d'nd' 'of' MMM").format(date);
            case 3:
                return new SimpleDateFormat("d'rd' 'of' MMM").format(date);
            default:
                return new SimpleDateFormat("d'th' 'of' MMM").format(date);
        }
    }

    /**
     * The hour separator is the literal h, or a colon when the app is Arabic and withEnglishFormat
     * is false. A "12h" setting in any letter case picks the 12-hour pattern with an AM/PM marker.
     */
    public static String getMessagePattern(boolean withEnglishFormat) {

        String hourFormat = "'h'";

        if (MyApplication.sharedInstance.isArabic() && !withEnglishFormat) {
            hourFormat = "':'";
        }

        if (Model.getInstance().getHoursFormat().equalsIgnoreCase("12h")) {
            return "dd MMM. - hh" + hourFormat + "mm aa";
        } else {
            return "dd MMM. - HH" + hourFormat + "mm";
        }
    }

    /**
     * Only a "24H" setting, in any letter case, gives true.
     */
    public static boolean is24HourFormat() {
        if (Model.getInstance().getHoursFormat().equalsIgnoreCase("24H")) {
            return true;
        }
        return false;
    }

    /**
     * Only "12H", in any letter case, gives the 12-hour pattern. Every other value gives "HH:mm".
     */
    public static String getHoursFormat() {
        if (Model.getInstance().getHoursFormat().equalsIgnoreCase("12H")) {
            return "hh:mm aa";
        }

        return "HH:mm";
    }

    public static int getHourFromDate(Date date) {
        if (date == null) return -1;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * For Arabic, every quoted 'th' literal is removed from the pattern.
     */
    public static String getTruePatternLangRelated(String pattern) {
        if (MyApplication.sharedInstance.isArabic()) {
            return pattern.replace("'th'", "");
        }
        return pattern;
    }

    /**
     * Non-Arabic apps get the text back unchanged. For Arabic, each "h" and the AM and PM markers
     * are swapped for Arabic text, then digits are mapped.
     */
    public static String formatTimeForRelatedLang(String time) {
        if (!MyApplication.sharedInstance.isArabic()) return time;

        // replace works on every occurrence of "h", not only the separator.
        String replacedTime = time.replace("h", "الساعة")
                .replace("AM", "ص").replace("PM", "م");

        char[] arabicChars = {'٠', '١', '٢', '٣', '٤', '٥', '٦', '٧', '٨', '٩'};


        final StringBuilder result = new StringBuilder();
        // Each ASCII digit is mapped by its offset from '0', e.g. '7' selects arabicChars[7].
        for (int i = 0; i < replacedTime.length(); i++) {
            if (Character.isDigit(replacedTime.charAt(i))) {
                result.append(arabicChars[replacedTime.charAt(i) - '0']);
            } else {
                result.append(replacedTime.charAt(i));
            }
        }
        return result.toString();
    }

    /**
     * Breaks the absolute gap into components and returns one of them. Minutes and seconds are
     * remainders within the hour and minute, and days use 365-day years. For example, 400 days
     * apart gives YEARS = 1 and DAYS = 35, and 90 minutes gives MINUTES = 30.
     */
    public static long calculateDifference(Date currentDate, Date targetDate, String diffInType) {
        long difference = Math.abs(currentDate.getTime() - targetDate.getTime());
        long diffSeconds = difference / 1000 % 60;
        long diffMinutes = difference / (60 * 1000) % 60;
        long diffHours = difference / (60 * 60 * 1000) % 24;
        long diffYears = difference / (1000L * 60 * 60 * 24 * 365);
        long diffDays = (difference / (1000L * 60 * 60 * 24)) % 365;

        switch (diffInType) {
            case YEARS: {
                return diffYears;
            }
            case DAYS: {
                return diffDays;
            }
            case MINUTES: {
                return diffMinutes;
            }
            case SECONDS: {
                return diffSeconds;
            }
            // Any type other than the four constants gives -1.
            default:
                return -1;
        }
    }

    /**
     * Counts whole units between the two local date-times in the system zone. The result is
     * negative when endDate is before startDate.
     */
    public static long calculateDifference(final Date startDate, final Date endDate, ChronoUnit chronoUnit) {
        return chronoUnit.between(
                startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime(),
                endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime()
        );
    }

    /**
     * Builds a label with whole years, months and days from the calendar dates. Hours are the
     * total from the exact duration, and the remaining minutes are added as a bare number with no
     * unit. For example, 10:00 to 12:30 on the same day gives "2 hours 30". A zero or negative
     * span gives "".
     */
    public static String getDurationBetween(Date fromDate, Date toDate) {

        LocalDateTime from = fromDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
        LocalDateTime to = toDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();

        Duration duration = Duration.between(from, to);
        // Period uses only the local dates, so 23:00 to 01:00 the next day counts as 1 D even
        // though only two hours passed.
        Period period = Period.between(from.toLocalDate(), to.toLocalDate());

        int years = period.getYears();
        int months = period.getMonths();
        int days = period.getDays();

        // Hours are not reduced modulo 24, so a span of more than a day also reports every hour it
        // contains.
        long hours = duration.toHours();
        long minutes = duration.toMinutes() % 60;
        long seconds = duration.getSeconds() % 60;

        StringBuilder formattedDate = new StringBuilder();
        if (years > 0) {
            formattedDate.append(years).append(" Y ");
        }
        if (months > 0) {
            formattedDate.append(months).append(" M ");
        }
        if (days > 0) {
            formattedDate.append(days).append(" D ");
        }
        if (hours > 0) {
            formattedDate.append(hours).append(hours > 1 ? " hours " : " hour ");
        }
        if (minutes > 0) {
            formattedDate.append(minutes);
        }
        if (formattedDate.length() == 0) {
            return "";
        }
        return formattedDate.toString().trim();
    }

    /**
     * Under 60,000 ms, only whole seconds fill "timer_text". Otherwise minutes and seconds, each
     * taken modulo 60, fill "pin_code_timer". For example, 125,000 ms gives 2 minutes and 5
     * seconds.
     */
    public static String getMinuteSecondDisplayedText(final long time) {
        String displayedText;

        if (time < 60 * 1000) {
            long seconds = time / 1000;
            displayedText = MyApplication.sharedInstance.localize("timer_text")
                    .replace("$sec", String.valueOf(seconds));
        } else {
            long minutes = (time / (1000 * 60) % 60);
            long seconds = time / 1000 % 60;

            displayedText = MyApplication.sharedInstance.localize("pin_code_timer")
                    .replace("$minValue", String.valueOf(minutes))
                    .replace("$secondValue", String.valueOf(seconds));
        }

        return displayedText;
    }

    /**
     * Labels returned by getDateAcronym and switched on in formatDayString. GENERAL covers any day
     * outside yesterday, today and tomorrow.
     */
    public enum DateAcronym {
        YESTERDAY, TODAY, TOMORROW, GENERAL
    }
}
