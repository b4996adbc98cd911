/*
 * Formats dates as Thai-style text and shifts or truncates java.util.Date values through Calendar.
 * The string formatter reads ddMMyyyy text by position and converts the year with
 * Utils.convertYearThai and the month through getThaiMonth. The Date formatter builds dd/MM/, then
 * the converted year, then the HH:mm time. Each add method works on a fresh Calendar, so the Date
 * passed in is not changed.
 */
package com.callenor.f1.util;

import java.util.Calendar;
import java.util.Date;

public final class DateUtils {

    public static String formatStringDatetoFullThai(String idt) {
        return formatStringDatetoFullThai(idt, false);
    }

    /**
     * Expects at least eight characters in ddMMyyyy order, e.g. '05032024' gives day '05', month
     * '03' and year '2024'; shorter text throws StringIndexOutOfBoundsException. Unless date2digit
     * is true, the day goes through Utils.toInt and back to text, so '05' is shown as '5'.
     */
    public static String formatStringDatetoFullThai(String idt, boolean date2digit) {
        String out = "";
        String dd = idt.substring(0, 2);
        String mm = idt.substring(2, 4);
        String yyyy = idt.substring(4, 8);
        if (!date2digit) {
            dd = String.valueOf(Utils.toInt(dd));
        }
        yyyy = com.callenor.f1.util.Utils.convertYearThai(yyyy);
        return dd + " " + getThaiMonth(mm) + " " + yyyy;
    }

    public static String formatDateToStringThai_hhmm(Date dt) {
        if (dt == null) {
            return "";
        }
        // The pattern uses 24-hour time, so 2:07 pm gives '14:07'.
        java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("HH:mm");
        dateFormat.setLenient(false);
        return dateFormat.format(dt);
    }

    public static String formatDateToStringThai_ddmmyyyyhhmm(Date dt) {
        if (dt == null) {
            return "";
        }
        java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("dd/MM/yyyy");
        dateFormat.setLenient(false);
        String d1 = dateFormat.format(dt);
        // Characters 0 to 5 are 'dd/MM/' and the rest is the four-digit year, so 5 March 2024 at
        // 14:07 becomes '05/03/' + convertYearThai("2024") + ' 14:07'.
        d1 = d1.substring(0, 6) + com.callenor.f1.util.Utils.convertYearThai(d1.substring(6)) + " "
                + formatDateToStringThai_hhmm(dt);
        return d1;
    }

    /**
     * The month text goes through Utils.toInt, so '03' and '3' select the same month.
     */
    public static String getThaiMonth(String m) {
        return getThaiMonth(com.callenor.f1.util.Utils.toInt(m));
    }

    /**
     * Returns the Thai month name for 1 to 12 and "" for any other number, including 0.
     */
    public static String getThaiMonth(int m) {
        String mon = "";
        switch (m) {
            case 1:
                mon = "มกราคม";
                break;
            case 2:
                mon = "กุมภาพันธ์";
                break;
            case 3:
                mon = "มีนาคม";
                break;
            case 4:
                mon = "เมษายน";
                break;
            case 5:
                mon = "พฤษภาคม";
                break;
            case 6:
                mon = "มิถุนายน";
                break;
            case 7:
                mon = "กรกฎาคม";
                break;
            case 8:
                mon = "สิงหาคม";
                break;
            case 9:
                mon = "กันยายน";
                break;
            case 10:
                mon = "ตุลาคม";
                break;
            case 11:
                mon = "พฤศจิกายน";
                break;
            case 12:
                mon = "ธันวาคม";
        }
        return mon;
    }

    /**
     * Adding to DAY_OF_YEAR carries into later months and years, e.g. 31 December plus 1 gives 1
     * January; a negative amount moves backward.
     */
    public static Date addDate(Date idt, int amount) {
        Calendar cl = Calendar.getInstance();
        cl.setTime(idt);
        cl.add(Calendar.DAY_OF_YEAR, amount);
        return cl.getTime();
    }

    /**
     * Calendar clamps to the last valid day, so 31 January plus one month gives the end of
     * February.
     */
    public static Date addMonth(Date idt, int amount) {
        Calendar cl = Calendar.getInstance();
        cl.setTime(idt);
        cl.add(Calendar.MONTH, amount);
        return cl.getTime();
    }

    public static Date addYear(Date idt, int amount) {
        Calendar cl = Calendar.getInstance();
        cl.setTime(idt);
        cl.add(Calendar.YEAR, amount);
        return cl.getTime();
    }

    public static Date addHour(Date idt, int amount) {
        Calendar cl = Calendar.getInstance();
        cl.setTime(idt);
        cl.add(Calendar.HOUR_OF_DAY, amount);
        return cl.getTime();
    }

    public static Date addMinute(Date idt, int amount) {
        Calendar cl = Calendar.getInstance();
        cl.setTime(idt);
        cl.add(Calendar.MINUTE, amount);
        return cl.getTime();
    }

    /**
     * field takes a Calendar field constant such as Calendar.DAY_OF_MONTH; each named add method
     * is this call with a fixed field.
     */
    public static Date add(Date idt, int amount, int field) {
        Calendar cl = Calendar.getInstance();
        cl.setTime(idt);
        cl.add(field, amount);
        return cl.getTime();
    }

    /**
     * Current Datetime
     */
    public static Date getcurDateTime() {
        // Locale.ENGLISH selects a Gregorian calendar even where the default locale would choose
        // another; the returned instant is the current time either way.
        return Calendar.getInstance(java.util.Locale.ENGLISH).getTime();
    }

    /**
     * Current Date
     */
    public static Date getcurDate() {
        Calendar cl = Calendar.getInstance(java.util.Locale.ENGLISH);
        // Zeroing the hour, minute, second and millisecond gives midnight at the start of today in
        // the default time zone.
        cl.set(Calendar.HOUR_OF_DAY, 0);
        cl.set(Calendar.MINUTE, 0);
        cl.set(Calendar.SECOND, 0);
        cl.set(Calendar.MILLISECOND, 0);
        return cl.getTime();
    }
}
