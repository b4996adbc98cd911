/*
 * Fills two numbered report prompts for one optional filter: one holds a condition fragment and
 * the other its value. A value equal to checkvalue (by default the empty string, after trimming)
 * yields the condition '1 =' with value '1'. Otherwise the caller's field and operator are
 * written, with the value wrapped in the prefix and suffix. The shorter overloads default to no
 * prefix or suffix, trimming, and a leading 'and'.
 */
package com.callenor.f1.util;

import com.callenor.f1.backingbean.ReportObjectb;

public final class ReportUtil {

    public static void genPromptSQL(int fieldnamepropmtnumber, int valuepropmtnumber
            , String fieldnameandopr, String value
            , ReportObjectb report
            , String checkvalue, String valueprefix, String valuesuffix, boolean trimvalue, boolean prefixand) {
        String v = Utils.NVL(value);
        String chk = Utils.NVL(checkvalue);
        if (trimvalue) {
            v = v.trim();
        }
        if (v.equals(chk)) {
            report.put(String.valueOf(fieldnamepropmtnumber), "*/ " + (prefixand ? "and" : "") + " 1 =/*");
            report.put(String.valueOf(valuepropmtnumber), "1");
        } else {
            // fieldnameandopr is only used in this branch, so it may be null when the value
            // matches checkvalue.
            report.put(String.valueOf(fieldnamepropmtnumber), "*/ " + (prefixand ? "and" : "") + " " + fieldnameandopr.trim() + "/*");
            report.put(String.valueOf(valuepropmtnumber), Utils.NVL(valueprefix) + v + Utils.NVL(valuesuffix));
        }
    }

    public static void genPromptSQL(int fieldnamepropmtnumber, int valuepropmtnumber
            , String fieldnameandopr, String value
            , ReportObjectb report) {
        genPromptSQL(fieldnamepropmtnumber, valuepropmtnumber, fieldnameandopr, value, report, "", "", "", true, true);
    }

    public static void genPromptSQL(int fieldnamepropmtnumber, int valuepropmtnumber
            , String fieldnameandopr, String value
            , ReportObjectb report
            , String checkvalue) {
        genPromptSQL(fieldnamepropmtnumber, valuepropmtnumber, fieldnameandopr, value, report, checkvalue, "", "", true, true);
    }

    public static void genPromptSQL(int fieldnamepropmtnumber, int valuepropmtnumber
            , String fieldnameandopr, String value
            , ReportObjectb report
            , String checkvalue, String valueprefix, String valuesuffix) {
        genPromptSQL(fieldnamepropmtnumber, valuepropmtnumber, fieldnameandopr, value, report, checkvalue, valueprefix, valuesuffix, true, true);
    }
}
