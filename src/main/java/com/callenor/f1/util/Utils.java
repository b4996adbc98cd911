/*
 * Static helpers shared across the application: null-to-default conversion, string padding, number
 * parsing that falls back to zero, and conversions between DD/MM/YYYY screen strings, YYYYMMDD
 * database strings and Date objects. Most year conversions treat a year above 2400 as Buddhist
 * era, 543 more than Gregorian, and add or subtract 543 across that threshold. The rest are a
 * 13-digit checksum check, Thai-locale string comparison, Java serialization and deep copy, and
 * timestamp-plus-random key strings.
 */
package com.callenor.f1.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.apache.log4j.Logger;

public class Utils {
	
	private static Logger logger = Logger.getLogger(Utils.class);
	
	public static final String DELIMITER_COLUMN = "#F#";
    public static final String DELIMITER_ROW = "#R#";
    
    public static Collator collater = Collator.getInstance(new Locale("th","TH"));
    
	/**
	 * Null becomes ""; anything else is its String.valueOf text.
	 */
	public static String NVL(Object iobj) {
		return (iobj==null) ? "" : String.valueOf(iobj);}
	
	/**
	 * Takes each char's ISO-8859-1 byte and decodes those bytes as TIS-620; if either charset is
	 * unsupported the input comes back unchanged.
	 */
	public static String toTIS620(String instr) {
		try {
			return new String(instr.getBytes("ISO8859_1"), "TIS620");
		} 
		catch (UnsupportedEncodingException e) {
			logger.error( e);
			return instr;
		}
	}
	
	public static String getcurMonth() {
		String smm;
		// Calendar months count from 0, so March gives 2, then 3 and "03".
		int mm = Calendar.getInstance().get(Calendar.MONTH);
		mm ++;
		if (mm<10) smm = "0" + mm; else smm = "" + mm;
		return smm;
	}
	
	public static String getcurYear() {
		int yy = Calendar.getInstance().get(Calendar.YEAR);
		// The 2400 threshold gives the same Gregorian year whether the default calendar counts
		// years as 2555 or 2012; getcurYearThai applies the same test the other way.
		if (yy>2400) yy = yy - 543;
		return String.valueOf(yy);
	}
	
	public static String getcurYearThai() {
		int yy = Calendar.getInstance().get(Calendar.YEAR);
		if (yy<2400) yy = yy + 543;
		return String.valueOf(yy);
	}
	
	public static String getcurDateDBThai() {
		return getcurDateDB(true);
	}
	
	public static String getcurDateDB() {
		return getcurDateDB( false);
	}
	
	/**
	 * Builds YYYYMMDD with zero-padded month and day, e.g. year 2012, month index 2, day 5 gives
	 * "20120305", or "25550305" with thaiyear true.
	 */
	public static String getcurDateDB(boolean thaiyear) {
		String cdt = "";
		String smm, sdd;
		Calendar cl = Calendar.getInstance();
		int mm = cl.get(Calendar.MONTH);
		int dd = cl.get(Calendar.DAY_OF_MONTH);
		mm ++;
		if (mm<10) smm = "0" + mm; else smm = "" + mm;
		if (dd<10) sdd = "0" + dd; else sdd = "" + dd;
		if (thaiyear) {
			cdt = getcurYearThai() + smm + sdd;
		}
		else {
			cdt = getcurYear() + smm + sdd;
		}
		return cdt;
	}
	
	public static Date getcurDateTime() {
		return Calendar.getInstance().getTime();
	}
	
	public static long getcurTimeInMillis() {
		return Calendar.getInstance().getTimeInMillis();
	}
	
	public static String convertYearThai(String yyyy) {
		int yy = toInt(yyyy);
		if (yy<2400) yy = yy + 543;
		return String.valueOf(yy);
	}
	public static String convertYearEng(String yyyy) {
		int yy = toInt(yyyy);
		if (yy>2400) yy = yy - 543;
		return String.valueOf(yy);
	}
	
	// DD/MM/YYYY => ( Thai) YYYYMMDD
	public static String convertDateStringToDBThai(String idt) {
		return convertDateStringToDB(idt, 1);
	}	
	// DD/MM/YYYY => ( Eng) YYYYMMDD
	public static String convertDateStringToDBEng(String idt) {
		return convertDateStringToDB(idt, 2);
	}
	// DD/MM/YYYY => YYYYMMDD
	public static String convertDateStringToDB(String idt) {
		return convertDateStringToDB(idt, 0);
	}
	// DD/MM/YYYY => YYYYMMDD
	public static String convertDateStringToDB(String idt, int convertoption) {
		String dt = (idt==null) ? "" : idt.replace("/", "");
		String yyyy;
		if (dt.length()==8) {
			yyyy = dt.substring(4, 8);
			if (convertoption==1) {
				yyyy = convertYearThai(yyyy);
				dt = yyyy + dt.substring(2,4) + dt.substring(0, 2);
			}
			else if (convertoption==2) {
				yyyy = convertYearEng(yyyy);
				dt = yyyy + dt.substring(2,4) + dt.substring(0, 2);
			}
			else {
				dt = yyyy + dt.substring(2,4) + dt.substring(0, 2);
			}
		}
		else dt = "";
		return dt;
	}
	
	// YYYYMMDD => DDMMYYYY
	public static String convertDateStringToScreen(String idt) {
		return convertDateStringToScreen(idt, "");
	}
	// YYYYMMDD => DD<separator>MM<separator>YYYY
	public static String convertDateStringToScreen(String idt, String separator) {
		
		String dt = (idt==null) ? "" : idt.replace("/", "");
		
		if (dt.length()==8) {
			dt = dt.substring(6, 8) + separator + dt.substring(4, 6) + separator + dt.substring(0, 4);
		}
		else dt = "";
		
		return dt;
		
	}
	/**
	 * The strict parse rejects impossible days such as 31/02, and a short or non-numeric string
	 * fails through the caught exception, giving false.
	 */
	public static boolean validateDateString(String inddmmyyyy) {
		boolean isok = false;
		String dt = inddmmyyyy.replaceAll("/", "");
		try {
			String dd = dt.substring(0, 2);
			String mm = dt.substring(2, 4);
			int yy = Integer.parseInt(dt.substring(4, 8));
			if (yy > 2500) yy = yy - 543; // thai->eng 2555 => 2012
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
			dateFormat.setLenient(false);
			Date d = dateFormat.parse(dd+mm+String.valueOf(yy));
			logger.debug( "cv d:"+d);
			isok = true;
		}
		catch (Exception ex) {
			logger.error( " " + ex.getMessage());
			isok = false;
		}
		
		return isok;
	}
	
	/**
	 * Both arguments go to Collator.compare, which casts them to String.
	 */
	public static int sortByThai(Object source, Object target) {
		return collater.compare(source, target);
	}
	
	public static String formatDateToString(long dt) {
		return formatDateToString(new Date(dt), true);
	}
	public static String formatDateToString(Date dt) {
		return formatDateToString(dt, true);
	}
	public static String formatDateToString(Date dt, boolean withmillisec) {
		if (dt==null) return "";
		
		// Null gives "" rather than an exception; with milliseconds the pattern prints four
		// digits, so 45 ms becomes "0045".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" +(withmillisec ? ".SSSS" : ""), Locale.ENGLISH);
		dateFormat.setLenient(false);
		return dateFormat.format(dt);
	}
	public static String formatDateToStringThai(long dt, boolean withmillisec) {
		return formatDateToStringThai(new Date(dt), withmillisec);
	}
	public static String formatDateToStringThai(Date dt, boolean withmillisec) {
		
		String d = formatDateToString(dt, withmillisec);
		int yy = Integer.parseInt(d.substring(0, 4));
		// Adds 543 to the first four characters without any threshold, so "2012-03-05 10:00:00"
		// becomes "2555-03-05 10:00:00".
		return String.valueOf(yy+543) + d.substring(4);
	}
	public static String formatDateToStringToDBThai(Date dt) {
		return (dt==null) ? null : formatDateToStringToDB(dt, true);
	}
	public static String formatDateToStringToDBEn(Date dt) {
		return (dt==null) ? null : formatDateToStringToDB(dt, false);
	}
	/*** 
	 * @param flag true: to thai year , false: to eng year***/
	public static String formatDateToStringToDB(Date dt, boolean flag/* convert; true:thai, false:eng*/) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
		dateFormat.setLenient(false);
		String date = dateFormat.format(dt);
		// Formats YYYYMMDD, then shifts only the year across 2400: "20120305" becomes "25550305"
		// for Thai and stays as is for English.
		int yy = Integer.parseInt(date.substring(0,4));
		if (flag) {// to thai
			if (yy<2400) yy = yy + 543;
		}
		else { // to eng
			if (yy>2400) yy = yy - 543;
		}
		date = String.valueOf(yy) + date.substring(4);
		return date;
	}
	/**
	 * Reads YYYYMMDD despite the name: "25550305" gives year 2012, month index 2, day 5 at
	 * 00:00:00; strings shorter than 8 or with non-digits give null.
	 */
	public static Date formatStringToDateToScreen( String dt) {
		int dd = 0;
		int mm = 0;
		int yy = 0;
		if (dt==null || dt.length()<8) return null;
		try {
			dd = Integer.parseInt(dt.substring(6, 8)); // date
			mm = Integer.parseInt(dt.substring(4, 6)); // month
			yy = Integer.parseInt(dt.substring(0, 4)); // year
			
			Calendar cl = Calendar.getInstance(Locale.ENGLISH);
			cl.set( (yy<2400 ? yy : yy-543), mm-1, dd, 0, 0, 0);
			return cl.getTime();
		}
		catch (Exception ex) {
			return null;
		}
	}
	
	public static Date correctDate(Date idt) {
		if (idt==null) return null;
		
		// Only instants before the epoch are changed: 543 years are added, so year 1455 becomes
		// 1998.
		if (idt.getTime() < 0L) {
			Calendar c = Calendar.getInstance();
			c.setTime(idt);
		
			c.add(Calendar.YEAR, 543);
			return c.getTime();
		}
		else {
			return idt;
		}
	}
	
	/**
	 * Dashes are removed first; thirteen zeros pass without the checksum.
	 */
	public static boolean isRID(String av_pin) {
		String lv_pin = av_pin.replace("-", "");
 
		if (lv_pin.length() != 13) return false;
 
		if (lv_pin.equals("0000000000000")) return true;
 
		int lv_count_j = 0;
		int ln_cal     = 0;
		int lv_digit   = 0;
		int lv_chr_digit = 0;
		String lv_digitr = null;
 
		// Weights 13 down to 2 multiply the first twelve digits; a non-digit there throws
		// NumberFormatException.
		for (int count_i = 13; count_i > 1; count_i--) {
			lv_digit = Integer.parseInt(String.valueOf(
			lv_pin.charAt(lv_count_j))) * count_i;
			ln_cal = ln_cal + lv_digit;
			lv_count_j++;
		}
 
		// Only the last digit of 11 minus the remainder is kept: digits 123456789012 sum to 352,
		// remainder 0, 11 gives '1', so the thirteenth digit must be 1; remainder 1 gives 10 and
		// needs '0'.
		lv_digit = (11 - (ln_cal % 11));
		lv_digitr = Integer.toString(lv_digit);
		lv_chr_digit = lv_digitr.charAt(lv_digitr.length()-1);
 
		if (lv_pin.charAt(12) == lv_chr_digit) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the serialized bytes, or null when writing fails; errors while closing are only
	 * logged at debug.
	 */
	public static byte[] serializeObject(Object oldObj) {
		ObjectOutputStream oos = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(oldObj);
			oos.flush();
			return bos.toByteArray();
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		finally {
			try { oos.close(); } catch (Exception e) {logger.debug(e.getMessage(), e);}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <T> T deserializeObject(byte[] inbyte) {
		ObjectInputStream ois = null;
		try {
			ByteArrayInputStream bin = new ByteArrayInputStream(inbyte);
			ois = new ObjectInputStream(bin);
			// The cast is unchecked, so a wrong T surfaces as ClassCastException where the caller
			// assigns the result; unreadable bytes give null.
			return (T) ois.readObject();
		} catch (Exception ex) {
			logger.debug(ex.getMessage(), ex);
		}
		finally {
			try { ois.close(); } catch (Exception e) {logger.debug(e.getMessage(), e);}
		}
		return null;
	}
	
	/***
	 * need implements : Serializable
	 * @return New instance of object, null when it cannot be copied***/
	@SuppressWarnings("unchecked")
	public static <T> T deepCopy(T oldObj) {
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			// serialize and pass the object
			oos.writeObject(oldObj);
			oos.flush();
			ByteArrayInputStream bin = new ByteArrayInputStream(bos.toByteArray());
			ois = new ObjectInputStream(bin);
			// return the new object
			return (T) ois.readObject();
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
			oldObj = null;	// no copy: the caller does not get the shared original
		}
		finally {
			try {
				oos.close();
				ois.close();
			}
			catch (Exception ex) {}
		}
		return oldObj;
	}
	
	/***
	 * @return if iobj is null: return 0 otherwise return iobj***/
	@SuppressWarnings("unchecked")
	public static <T> T NVLNumber(T num) {
		if (num==null) {
			// The zero is always an Integer, so a caller that expects Long or BigDecimal gets a
			// ClassCastException on assignment.
			return (T) Integer.valueOf(0);
		}
		return num;
	}
	
	public static int NVLInteger(Integer in) {
		return (in==null) ? 0 : in.intValue();
	}
	
	public static long NVLLong(Long in) {
		return (in==null) ? 0 : in.longValue();
	}
	
	public static BigDecimal NVLBigDecimal(BigDecimal in) {
		return (in==null) ? BigDecimal.ZERO : in;
	}
	public static String padRight(String s, int n) {
		return padRight(s, n, "0");
	}
	// only the added spaces become padstring; the value keeps its own spaces
	public static String padRight(String s, int n, String padstring) {
		// Pads with spaces to width n and swaps only the added tail: padRight("12", 5) gives "12
		// ", tail "000", result "12000"; a value already n long or longer gets no padding.
		String p = String.format("%1$-" + n + "s", s);
		return s + p.substring(String.valueOf(s).length()).replaceAll(" ", padstring);
	}
	public static String padLeft(String s, int n) {
		return padLeft(s, n, "0");
	}
	public static String padLeft(String s, int n, String padstring) {
		// Right-aligns to width n and swaps the leading spaces: padLeft("7", 3) gives "  7", then
		// "007".
		String p = String.format("%1$" + n + "s", s);
		return p.substring(0, p.length() - String.valueOf(s).length()).replaceAll(" ", padstring) + s;
	}
	
	public static boolean isEmpty(Object iobj) {
		return isEmpty(iobj, true);
	}
	
	/**
	 * Only null and strings count; a blank string is empty when istrim is true, and any other
	 * type, even an empty collection, is not.
	 */
	public static boolean isEmpty(Object iobj, boolean istrim) {
		if (iobj==null) {
			return true;
		}
		else if (iobj instanceof String) {
			if (istrim) {
				return String.valueOf(iobj).trim().equals("");
			}
			else {
				return String.valueOf(iobj).equals("");
			}
		}
		return false;
		
	}
	
	public static Object NVL(Object iobj, Object defaultvalue) {
		return (iobj==null) ? defaultvalue : iobj;
	}
	
	/**
	 * Null turns into "null" and fails parsing, so null, decimals such as "12.5" and out-of-range
	 * values all give 0.
	 */
	public static int toInt(Object num) {
		try {
			return Integer.parseInt(String.valueOf(num));
		}
		catch (Exception ex) {
			return 0;
		}
	}
	public static long toLong(Object num) {
		try {
			return Long.parseLong(String.valueOf(num));
		}
		catch (Exception ex) {
			return 0;
		}
	}
	public static int createRandomInt() {
		return new Random().nextInt(Integer.MAX_VALUE);
	}
	public static String createKeyRandomInt() {
		// Produces "<current millis>_<random>", the random part in 0 to Integer.MAX_VALUE - 1 from
		// a new Random each call.
		return String.valueOf(Calendar.getInstance().getTimeInMillis()) +"_"+ String.valueOf(new Random().nextInt(Integer.MAX_VALUE));
	}
	public static String createKeyRandomShort() {
		return String.valueOf(Calendar.getInstance().getTimeInMillis()) +"_"+ String.valueOf(new Random().nextInt(Short.MAX_VALUE));
	}
	public static String createRandomShort() {
		return String.valueOf(new Random().nextInt(Short.MAX_VALUE));
	}
	/**
	 * Every space becomes '+', so "a b" gives "a+b".
	 */
	public static String correctParamHtmlEncode(String intext) {
		return intext.replaceAll(" ", "+");
	}
}
