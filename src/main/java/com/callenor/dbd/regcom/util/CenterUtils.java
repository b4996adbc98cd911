/*
 * Static helpers for the registration screens, with no state kept between calls. saveBlob and
 * receiveBlob move a file into and out of an archive server through EASArchive.
 * createFolderRealPathbySession builds a working directory for the current user session.
 * get_trimname normalizes a name by repeated calls to the local replace method. The remaining
 * methods turn a Buddhist-era dd/MM/yyyy date into yyyyMMdd and a month number into a Thai month
 * name.
 */
package com.callenor.dbd.regcom.util;

import com.callenor.edms.eas.EASArchive;
import com.callenor.edms.eas.EASException;
import com.callenor.f1.Constant;
import com.callenor.f1.util.Utils;

import java.io.File;
import java.util.Hashtable;
import java.util.UUID;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

/**
 * Utility Function
 *
 */
public class CenterUtils {

    /**
     * ฟังก์ชั่นบันทึกข้อมูลไปลง EDMS
     *
     * @param pathfile
     * @return
     */
    public static String saveBlob(String pathfile) {
        EASArchive easArchive = null;
        String blobid = "";
        try {
            // Each call opens its own EASArchive with a fixed server name, port 7013 and fixed
            // settings; no connection is reused across calls.
            easArchive = new EASArchive("EAS_SERVER", 7013, "FCS", "default", false);
            // Nothing is caught here, so anything addData or saveArchive throws reaches the caller
            // after the finally block runs.
            easArchive.addData(pathfile);
            blobid = easArchive.saveArchive();
            System.out.println(">>saveBlob =" + blobid);
        } finally {
            easArchive = null;
        }
        return blobid;
    }

    /**
     * ฟังก์ชั่นรับข้อมูล Blob จาก EDMS
     *
     * @param blobid
     * @param blobpage
     * @param seq
     * @param pathfile
     * @return
     */
    public static String receiveBlob(String blobid, String blobpage, String seq, String pathfile) {
        EASArchive easArchive = null;
        String pathtemp = "";
        try {
            easArchive = new EASArchive("EAS_SERVER", 7013, "FCS", "default", false);
            // An empty blobid skips the archive entirely and returns "", the same result as a
            // false openBlob or a caught EASException, so a caller cannot tell these cases apart
            // from the result.
            if (!Utils.NVL(blobid).equals("")) {
                // blobpage and seq must be decimal integers; Integer.parseInt otherwise throws
                // NumberFormatException, which the EASException catch does not handle.
                if (easArchive.openBlob(blobid, Integer.parseInt(blobpage))) {
                    // The file is named by the current time in milliseconds and a random UUID under
                    // pathfile, so two fetches within one millisecond get different names.
                    pathtemp = easArchive.getDataPartToFile(Integer.parseInt(seq), pathfile + "/" + System.currentTimeMillis() + "_" + UUID.randomUUID());
                    System.out.println(">>receiveBlob =" + pathtemp);
                }
            }
        } catch (EASException ex) {
            ex.printStackTrace();
        } finally {
            easArchive = null;
        }
        return pathtemp;

    }

    /**
     * สร้าง Folder ตาม Session id
     *
     * @param create_path
     * @return
     */
    public static String createFolderRealPathbySession(String create_path) {
        ExternalContext extContext = FacesContext.getCurrentInstance().getExternalContext();
        // getSession(false) never creates a session, so this must run inside a JSF request with a
        // live session; otherwise it returns null and getId throws NullPointerException.
        HttpSession session = (HttpSession) extContext.getSession(false);
        String session_id = session.getId();

        // Example: context_realpath "/srv/app", create_path "temp" and session id "ABC" give
        // "/srv/app/temp/ABC", so each session gets its own folder.
        String pathFile = Constant.context_realpath + "/" + create_path + "/" + session_id;
        System.err.println(">>>createFolderRealPath >>>>" + pathFile);
        File result = new File(pathFile);

        if (!result.exists()) {
            System.err.println(" pathfile >>>>" + pathFile);
            // mkdirs also creates missing parents; a failure is only printed and the path is still
            // returned, so the caller may get a folder that does not exist.
            if (!result.mkdirs()) {
                System.err.println(" Error Create Directory ");
            }
        } else {
            System.err.println("Directory Already exists");
        }

        return pathFile;
    }

    /**
     * Function ตัดคำประเภทนิติบุคคลและอักขระพิเศษออกจากชื่อ
     *
     * @param text
     * @return
     */
    public static String get_trimname(String text, boolean skippercent) {
        String result = "";
        // text must not be null, since trim is called on it directly.
        result = text.trim();
        // Phrases go before single characters, and longer before shorter: the word removed on the
        // last of these five lines sits inside three earlier phrases, so removing it first would
        // leave fragments. The phrase with a space must also go before spaces are stripped.
        // Parentheses are not in the list and survive.
        result = replace(result, "ห้างหุ้นส่วนสามัญนิติบุคคล", "");
        result = replace(result, "ห้างหุ้นส่วนจำกัด", "");        
        result = replace(result, "จำกัดมหาชน", "");
        result = replace(result, "จำกัด (มหาชน)", "");
        result = replace(result, "จำกัด", "");

        // Example: " A-B & C " trims to "A-B & C", the "-" and "&" passes make it "AB  C", and the
        // space pass leaves "ABC".
        result = replace(result, ".", "");
        result = replace(result, "\"", "");
        // Only two adjacent single quotes are removed; a lone ' is kept.
        result = replace(result, "''", "");
        result = replace(result, ":", "");
        result = replace(result, "-", "");
        result = replace(result, "_", "");
        result = replace(result, ",", "");
        result = replace(result, "[", "");
        result = replace(result, "]", "");
        result = replace(result, "{", "");
        result = replace(result, "}", "");
        result = replace(result, ":", "");
        result = replace(result, "&", "");
        result = replace(result, ";", "");
        result = replace(result, ",", "");
        result = replace(result, "<", "");
        result = replace(result, ">", "");
        result = replace(result, "=", "");
        result = replace(result, "*", "");
        // With skippercent true, "50%" stays "50%" instead of becoming "50".
        if (!skippercent) {
            result = replace(result, "%", "");
        }
        result = replace(result, "/", "");
        result = replace(result, "\\", "");
        result = replace(result, "|", "");
        result = replace(result, "^", "");
        result = replace(result, "!", "");
        result = replace(result, "$", "");
        result = replace(result, "#", "");
        result = replace(result, "@", "");
        result = replace(result, " ", "");
        result = replace(result, "+", "");
        result = replace(result, "?", "");

        return result;

    }

    /**
     * ฟังก์ชั่นหาและแทนที่ สตริง
     *
     * @param input
     * @param target
     * @param replace
     * @return
     */
    public static String replace(String input, String target, String replace) {
        // Scans left to right in non-overlapping windows of target's length. A match appends the
        // replacement and skips the whole window; a miss copies one character and moves on by one.
        // An input shorter than target comes back unchanged.
        int lenInput = input.length();
        int lenTarget = target.length();
        if (lenInput < lenTarget) {
            return input;
        }

        int idx = 0;
        String out = "";
        boolean end = false;

        while (!end) {
            String temp;
            // The last window is everything from idx to the end and ends the loop; it is replaced
            // or copied as a whole. Example: "ABC" with target "BC": idx 0 reads "AB" and copies
            // "A", then idx 1 reads the tail "BC", matches and stops.
            if ((idx + lenTarget) >= lenInput) {
                temp = input.substring(idx);
                end = true;
            } else {
                temp = input.substring(idx, idx + lenTarget);
            }
            boolean found = temp.equals(target);
            if (found) {
                out = out + replace;
                if ((idx + lenTarget) < lenInput) {
                    // Together with idx++ below, this advances past the match by exactly target's
                    // length. Example: "A.B" with target "." moves from idx 1 to 2, where the tail
                    // "B" is copied.
                    idx = idx + lenTarget - 1;
                }
            } else {
                if (!end) {
                    out = out + input.substring(idx, idx + 1);
                } else {
                    out = out + input.substring(idx);
                }
            }
            idx++;
        }
        return out;

    }

    /**
     * ฟังก์ชั่นแปลงวันที่ dd/MM/yyyy (พ.ศ.) เป็น yyyyMMdd (ค.ศ.)
     *
     * @param idt
     * @return
     */
    public static String convertDateStringToDBEng(String idt) {
        String dt = idt == null ? "" : idt.replace("/", "");
        // Only 8 characters left after removing slashes are converted: "25/12/2566" works, but
        // "1/2/2566" (6 characters) returns "".
        if (dt.length() == 8) {
            // Day, month and year are read by position, and 543 is subtracted from the year:
            // "25122566" gives 2023 + "12" + "25" = "20231225". A non-numeric year throws
            // NumberFormatException.
            dt = (Integer.parseInt(dt.substring(4, 8)) - 543) + dt.substring(2, 4) + dt.substring(0, 2);
        } else {
            dt = "";
        }
        return dt;
    }

    /**
     * ฟังก์ชั่นแปลงเลข เดือน เป็น ชื่อภาษาไทย
     *
     * @param intMonth
     * @return
     */
    public static String getMonthThai(int intMonth) {
        return getThaiMonth(intMonth, 0);
    }

    public static String getMonthThai(int intMonth, int opt) {
        return getThaiMonth(intMonth, opt);
    }

    /**
     * intMonth is zero-based, 0 to 11, as in java.util.Calendar.MONTH; the table is rebuilt on
     * every call.
     */
    private static String getThaiMonth(int intMonth, int opt) {
        Hashtable tblMonth = new Hashtable();

        // opt 0 fills full month names and opt 1 abbreviations.
        switch (opt) {
            case 0:
                tblMonth.put("0", "มกราคม");
                tblMonth.put("1", "กุมภาพันธ์");
                tblMonth.put("2", "มีนาคม");
                tblMonth.put("3", "เมษายน");
                tblMonth.put("4", "พฤษภาคม");
                tblMonth.put("5", "มิถุนายน");
                tblMonth.put("6", "กรกฎาคม");
                tblMonth.put("7", "สิงหาคม");
                tblMonth.put("8", "กันยายน");
                tblMonth.put("9", "ตุลาคม");
                tblMonth.put("10", "พฤศจิกายน");
                tblMonth.put("11", "ธันวาคม");
                break;
            case 1:
                tblMonth.put("0", "ม.ค.");
                tblMonth.put("1", "ก.พ.");
                tblMonth.put("2", "มี.ค.");
                tblMonth.put("3", "เม.ย.");
                tblMonth.put("4", "พ.ค.");
                tblMonth.put("5", "มิ.ย.");
                tblMonth.put("6", "ก.ค.");
                tblMonth.put("7", "ส.ค.");
                tblMonth.put("8", "ก.ย.");
                tblMonth.put("9", "ต.ค.");
                tblMonth.put("10", "พ.ย.");
                tblMonth.put("11", "ธ.ค.");
                break;
        }

        // Any other opt, or a month outside 0–11, finds no entry, so get returns null and toString
        // throws NullPointerException.
        return tblMonth.get(String.valueOf(intMonth)).toString();
    }

}
