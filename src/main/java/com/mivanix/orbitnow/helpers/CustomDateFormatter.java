package com.mivanix.orbitnow.helpers;

import com.mivanix.orbitnow.MyApplication;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CustomDateFormatter {
    private static final Map<String, String[]> language;
    static {
        language = new HashMap<>();
        language.put("en", new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"});
        language.put("ar", new String[]{"يناير", "فبراير", "مارس", "ابريل", "مايو", "حزيران", "يوليو", "اغسطس", "سبتمبر", "اوكتوبر", "نوفمبر", "ديسمبر"});
    }

    public static String formatDate(Date mDate, String mFormat){
        String deviceLanguage = MyApplication.sharedInstance.getLanguage();
        String DEFAULT_LANG = "en";
        // An unset language falls back to the app's RTL flag. After this, any value other than
        // "en" or "ar" becomes "en".
        if (deviceLanguage == null || deviceLanguage.isEmpty()) deviceLanguage = MyApplication.sharedInstance.isRTL() ? "ar" : "en";
        deviceLanguage = deviceLanguage.equalsIgnoreCase("en") || deviceLanguage.equalsIgnoreCase("ar") ? deviceLanguage : DEFAULT_LANG;
        return formatDate(mDate, mFormat, deviceLanguage);
    }

    /**
     * mDate and mFormat must not be null, because setTime and length() dereference them. An
     * unknown or null language falls back to the English month table.
     */
    public static String formatDate(Date mDate, String mFormat, String deviceLanguage) {
        StringBuilder formattedDate = new StringBuilder();
        String[] monthNamesShort, monthNamesFull;
        String[] daysNamesShort, daysNamesFull;
        deviceLanguage = deviceLanguage == null ? "en" : deviceLanguage;
        deviceLanguage = language.containsKey(deviceLanguage) ? deviceLanguage : "en";
        // 'M' and 'F' read the same array, so both print the same month name, for example "Mar" in
        // English for either letter.
        monthNamesShort = monthNamesFull = language.get(deviceLanguage);
        daysNamesShort = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"} ;
        daysNamesFull = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        // The fields come from the default time zone and calendar of the device, not from the
        // date's own zone.
        Calendar cal = Calendar.getInstance();     // Get the calendar instance
        cal.setTime(mDate);
        for(int i = 0; i < mFormat.length(); i++){

            char formatChar = mFormat.charAt(i);

            if(formatChar == 'd')// Day of the month, 2 digits with leading zeros
            {
                formattedDate.append(cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "").append(cal.get(Calendar.DAY_OF_MONTH));
            }
            else if(formatChar == 'D'){ // A textual representation of a day, three letters
                // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives the 0..6 index.
                // Day names stay English in every language.
                formattedDate.append(daysNamesShort[(cal.get(Calendar.DAY_OF_WEEK)) - 1]);
            }
            else if(formatChar == 'j')// Day of the month without leading zeros
            {
                formattedDate.append(cal.get(Calendar.DAY_OF_MONTH));
            }
            else if(formatChar == 'l')// A full textual representation of the day of the week
            {
                formattedDate.append(daysNamesFull[(cal.get(Calendar.DAY_OF_WEEK) - 1)]);
            }
            else if(formatChar == 'N') // Numeric day of the week as Calendar gives it, 1 for Sun and 7 for Sat
            {
                formattedDate.append(cal.get(Calendar.DAY_OF_WEEK));
            }
            else if(formatChar == 'S')                // English ordinal suffix for the day of the month, 2 characters
            {
                int day = cal.get(Calendar.DAY_OF_MONTH);

                // 11, 12 and 13 take "th". 21 gives "st", 22 gives "nd" and 23 gives "rd".
                formattedDate.append(((day % 10 == 1) && (day != 11) ? "st" : ((day % 10 == 2) && (day != 12) ? "nd" : ((day % 10 == 3) && (day != 13) ? "rd" : "th"))));
            }
            else if(formatChar == 'w') // Numeric representation of the day of the week, 0 for Sun and 6 for Sat
            {
                formattedDate.append(cal.get(Calendar.DAY_OF_WEEK) - 1);
            }
            else if(formatChar == 'z')                // Literal "Z"
            {
                formattedDate.append("Z");
            }
            else if(formatChar == 'F')                // A full textual representation of a month, such as January or March
            {
                formattedDate.append(monthNamesFull[cal.get(Calendar.MONTH)]);
            }
            else if(formatChar == 'm')// Numeric representation of a month, with leading zeros
            {
                // Calendar.MONTH is zero-based, so the zero check uses 9. September has MONTH 8,
                // which prints "09", and October has MONTH 9, which prints "10".
                formattedDate.append(cal.get(Calendar.MONTH) < 9 ? "0" : "").append(cal.get(Calendar.MONTH) + 1);
            }
            else if(formatChar == 'M')// A short textual representation of a month, three letters
            {
                formattedDate.append(monthNamesShort[cal.get(Calendar.MONTH)]);
            }
            else if(formatChar == 'n')// Numeric representation of a month, without leading zeros
            {
                formattedDate.append(cal.get(Calendar.MONTH) + 1);
            }
            else if(formatChar == 't')// Literal "T"
            {
                formattedDate.append("T");
            }
            else if(formatChar == 'L')// Whether it's a leap year: 1 if so, 0 otherwise
            {
                // Gregorian rule: divisible by 4, but not by 100 unless also by 400. So 2100 gives
                // 0 and 2000 gives 1.
                formattedDate.append(((cal.get(Calendar.YEAR) % 4 == 0 && cal.get(Calendar.YEAR) % 100 != 0) || cal.get(Calendar.YEAR) % 400 == 0) ? "1" : "0");
            }
            else if(formatChar == 'o') // ISO-8601 year number. Not supported
            {
                formattedDate.append("Not Supported");
            }
            else if(formatChar == 'Y')// A full numeric representation of a year, 4 digits
            {
                formattedDate.append(cal.get(Calendar.YEAR));

            }
            else if(formatChar == 'y')                // A two digit representation of a year
            {
                // This drops the first two characters of the year, so a four-digit year gives its
                // last two digits.
                formattedDate.append(("" + cal.get(Calendar.YEAR)).substring(2));
            }
            else if(formatChar == 'a') // Lowercase Ante meridiem and Post meridiem
            {
                formattedDate.append(cal.get(Calendar.HOUR_OF_DAY) < 12 ? "am" : "pm");
            }
            else if(formatChar == 'A') // Uppercase Ante meridiem and Post meridiem
            {
                formattedDate.append(cal.get(Calendar.HOUR_OF_DAY) < 12 ? "AM" : "PM");
            }
            else if(formatChar == 'B') // Swatch Internet time. Not supported
            {
                formattedDate.append("Not Yet Supported");
            }
            else if(formatChar == 'g')// 12-hour format of an hour without leading zeros
            {
                // Hour 0 and hour 12 both print 12, and hour 13 prints 1.
                formattedDate.append((cal.get(Calendar.HOUR_OF_DAY) % 12 == 0 ? 12 : cal.get(Calendar.HOUR_OF_DAY) % 12));
            }
            else if(formatChar == 'G')// 24-hour format of an hour without leading zeros
            {
                formattedDate.append(cal.get(Calendar.HOUR_OF_DAY));
            }
            else if(formatChar == 'h')                // 12-hour format of an hour with leading zeros
            {
                formattedDate.append((((cal.get(Calendar.HOUR_OF_DAY) % 12 == 0 ? 12 : cal.get(Calendar.HOUR_OF_DAY) % 12) < 10) ? "0" : "") + (cal.get(Calendar.HOUR_OF_DAY) % 12 == 0 ? 12 : cal.get(Calendar.HOUR_OF_DAY) % 12));
            }
            else if(formatChar == 'H') // 24-hour format of an hour with leading zeros
            {
                formattedDate.append((cal.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : "") + cal.get(Calendar.HOUR_OF_DAY));
            }
            else if(formatChar == 'i')// Minutes with leading zeros
            {
                formattedDate.append(cal.get(Calendar.MINUTE) < 10 ? "0" : "").append(cal.get(Calendar.MINUTE));
            }
            else if(formatChar == 's')// Seconds, with leading zeros
            {
                formattedDate.append(cal.get(Calendar.SECOND) < 10 ? "0" : "").append(cal.get(Calendar.SECOND));
            }
            else if(formatChar == 'e') // Timezone identifier. Not supported
            {
                formattedDate.append("Not Yet Supported");
            }
            else if(formatChar == 'I')// Whether or not the date is in daylight saving time. Not supported
            {
                formattedDate.append("Not Supported");
            }
            else if(formatChar == 'O')                // Difference to Greenwich time (GMT) without colon between hours and minutes
            {
                // This holds whole minutes. A 330-minute offset prints "+0530" and a -300 offset
                // prints "-0500".
                int offset = cal.getTimeZone().getRawOffset() / 60000;
                formattedDate.append(offset >= 0 ? "+" : "-")
                        .append(Math.abs(offset / 60) < 10 ? "0" : "")
                        .append(Math.abs(offset / 60)).append(Math.abs(offset % 60) < 10 ? "0" : "").append(Math.abs(offset % 60));
            }
            else if(formatChar == 'P')                // Difference to Greenwich time (GMT) with colon between hours and minutes
            {
                int offset = cal.getTimeZone().getRawOffset() / 60000;
                formattedDate.append(offset >= 0 ? "+" : "-")
                        .append(Math.abs(offset / 60) < 10 ? "0" : "")
                        .append(Math.abs(offset / 60)).append(":").append(Math.abs(offset % 60) < 10 ? "0" : "").append(Math.abs(offset % 60));
            }
            else if(formatChar == 'T')                // Timezone abbreviation, such as EST, MDT, ...
            {
                // cal is shared by every later token in the format, so the month is saved here and
                // put back after the lookup.
                int savedMonth = cal.get(Calendar.MONTH);
                cal.set(Calendar.MONTH, 0);
                String zoneName = cal.getTime().toString().replaceAll("^.+ (\\S+) \\d+$", "$1");
                cal.set(Calendar.MONTH, savedMonth);
                formattedDate.append(zoneName);
            }
            else if(formatChar == 'Z')                // Timezone raw offset in seconds, with the sign inverted
            {
                // The raw offset excludes daylight saving. A zone three hours east of GMT has
                // 10800000 ms and prints -10800.
                formattedDate.append(-(cal.getTimeZone().getRawOffset()) / 1000);
            }

            else if(formatChar == 'c')                // ISO 8601 date
            {
                // This uses the two-argument overload, which reads the app language. Both
                // sub-formats are numeric, so the language does not change the result.
                formattedDate.append(formatDate(mDate, "Y-m-d")).append("T").append(formatDate(mDate, "H:i:sP"));

            }
            else if(formatChar == 'r') // Date.toString() output
            {
                formattedDate.append(mDate.toString());
            }
            else if(formatChar == 'U') // Seconds since the Unix Epoch (January 1 1970 00:00:00 GMT)
            {
                formattedDate.append(mDate.getTime() / 1000L);
            }
            else if(formatChar == 'b')// Relative day: today, tomorrow, yesterday, or a short date
            {
                Calendar today = Calendar.getInstance();// Get the calendar instance
                // The fallback uses the two-argument overload, so its month name follows the app
                // language rather than the deviceLanguage given here.
                formattedDate.append(DateHelper.isSameDay(mDate, today.getTime()) ? "today" : DateHelper.isSameDay(mDate, DateHelper.addDateDays(today.getTime(), 1)) ? "tomorrow" : DateHelper.isSameDay(mDate, DateHelper.addDateDays(today.getTime(), -1)) ? "yesterday" : formatDate(mDate, "l j M"));
            }
            else{
                // Any character without a meaning is copied as is. There is no escape, so a letter
                // such as 'a' inside literal text is always replaced.
                formattedDate.append(formatChar);
            }
        }

        return formattedDate.toString();
    }

    public static void main(String[] args) {
        // Example usage
        String formattedDate = formatDate(new Date(), "l, j F Y", "en");
        System.out.println(formattedDate);
    }
}
