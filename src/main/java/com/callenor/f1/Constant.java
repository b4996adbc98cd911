package com.callenor.f1;

/**
 * กำหนดค่าต่าง ๆประจำไฟล์ ไม่ต้องบันทึกค่าลงใน HttpSession
 * กำหนดค่าคงที่ ที่ต้องใช้บ่อยๆ และอ้านไฟล์ นาน ๆที เช่น ค่ากำหนด database และ ค่า properties ต่าง ๆที่อ่าน
 * 
 */
public class Constant {
    //N-------------------Key in XML------------------------------//  
    /**
     * ค่า jdbc name
     */
    public static String jdbc_name = "";
    /**
     * ค่า properties file ที่เป็น System
     */
    public static String properties_file = "";

    /**
     * key สำหรับการเก็บในระดับ Context ของ web ปกติเป็นชื่อ App
     */
    public static String context_key = "";
    /**
     * real path ใน server
     */
    public static String context_realpath = "";
    /**
     * ชื่อ Context
     */
    public static String context_name = "";
    /**
     * Path สำหรับการ call
     */
    public static String context_path = "";
    /**
     * Server Info of Application
     */
    public static String server_info = "";
    /**
     * Server info อ่านจากชื่อเครื่องของ Server
     */
    public static String server_ip = "";
    /**
     * Every field in this class is public, static and not final. Each is empty or false until
     * assigned at runtime and is shared by all code that uses this class. context_realpath, for
     * instance, is the base of the folders CenterUtils creates.
     */
    public static String server_name = "";
    /**
     * Version Application
     */
    public static String app_version = "";
    /**
     * Entity Persistence
     */
    public static String PERSISTENCE_UNIT_NAME = "";
    /**
     * SASU Connection
     */
    public static String SASUADDRESS = "";
    /**
     * The port is held as a String, so code that uses it has to parse it.
     */
    public static String SASUPORT = "";
    public static String SASUPROTOCAL = "";
    /**
     * BUSINESS PACKAGE for Serialize
     */
    public static String PACKAGE_BUSINESS = "";
    /**
     * Servlet call for Report
     */
    public static String REPORT_SERVLET_PATH = "";
    /**
     * File Implement Report
     */
    public static String REPORT_FILE_PATH = "";

    /**
     * Datasource
     */
    public static String REPORT_DATASOURCE = "";
    /**
     * TYPE on the key filter
     */
    public static String SECURITY_SESSION_TYPE = "";
    /**
     * session single connect login
     */
    public static boolean SECURITY_SESSION_ISSINGLE = false;
    /**
     * Each OWASP_*_DISABLE string below and its OWASP_*_ISDISABLE flag are separate fields, and
     * assigning the string does not change the flag. PAGECODE_LENGHT is the only field with a
     * non-empty default, 9.
     */
    public static String NONELOGIN_PAGES = "";
    //M--------------------------------------------------------------//
    //N--------------Operate in app---------------------------//

    /**
     * PageGuard Code
     */
    public static int PAGECODE_LENGHT = 9;

    /**
     * CSRF disable true
     */
    public static String OWASP_CSRF_DISABLE = "";
    /**
     * CSRF is disable
     */
    public static boolean OWASP_CSRF_ISDISABLE = false;

    /**
     * SQLINJECT disable true
     */
    public static String OWASP_SQLINJECT_DISABLE = "";
    /**
     * SQLINJECT is disable
     */
    public static boolean OWASP_SQLINJECT_ISDISABLE = false;

    /**
     * XSS disable
     */
    public static String OWASP_XSS_DISABLE = "";
    /**
     * XSS disable
     */
    public static boolean OWASP_XSS_ISDISABLE = false;

    /**
     * HEADER_DISABLE disable
     */
    public static String OWASP_HEADER_DISABLE = "";
    /**
     * HEADER_DISABLE disable
     */
    public static boolean OWASP_HEADER_ISDISABLE = false;

    /**
     * Resource disable
     */
    public static String OWASP_RESOURCE_DISABLE = "";
    /**
     * resource disable
     */
    public static boolean OWASP_RESOURCE_ISDISABLE = false;

    /**
     * HEADER_SQLINJECT
     */
    public static String OWASP_HEADER_SQLINJECT_DISABLE = "";
    /**
     * HEADER_SQLINJECT disable
     */
    public static boolean OWASP_HEADER_SQLINJECT_ISDISABLE = false;

    //M-----------------------------------------------//
}
