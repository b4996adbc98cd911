/*
 * Command-line sample that prints the working directory, loads log4j settings from a file path
 * relative to it, and sends one test email through the EMail helper with a Thai subject and body.
 * The printed paths show where the relative log4j.properties path will be resolved.
 */
package cyvolix.sample;

import com.callenor.f1.mail.EMail;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.log4j.PropertyConfigurator;

public class Mail
{
  // change localhost if necessary. port default is 25 
    private static String   SMTP_HOST_NAME = "127.0.0.1";
    private static String   SMTP_PORT      = "25";
    private static String   FROM           = "Java_Department";
	private static String   TO             = "recipient@mail.example";
	private static String   CC             = "recipient@mail.example";
	private static String   SUBJECT        = "Test send email.";
	private static String   MESSAGE        = "Test Body Text.";
    
    public static void main(String[] args) {
		try {
			// get current directory in canonical form
			File directory = new File(".");
			System.out.println("Current directory's canonical path: "
					+ directory.getCanonicalPath());
			// get current directory
			System.out.println("Current directory's absolute  path: "
					+ directory.getAbsolutePath());
		} catch (IOException ex) {
			// A failure here is logged through java.util.logging rather than log4j, because log4j
			// is configured only afterwards; execution then carries on and still sends the mail.
			Logger.getLogger(Mail.class.getName()).log(Level.SEVERE, null, ex);
		}
        PropertyConfigurator.configure("log4j.properties");
        
        Date cdt = new Date();
    	// The subject ends with the current Date's toString, so each run's message carries its
    	// send time in the JVM's default time zone; the body's lines are joined with CRLF followed
    	// by a space.
    	EMail.sendSimpleEmail( SMTP_HOST_NAME
                              ,SMTP_PORT 
                              ,"user01@corp.example"
                              ,"<SMTP_PASSWORD>"
                              ,"user01@corp.example"
                              ,"user02@corp.example"
                              ,""
                                ,"ทดสอบการส่งเมล์ Simple " + cdt
                              , "รายงานสรุปสถิติการจดทะเบียนพาณิชย์ (ที่ตั้งสำนักงาน) \r\n " 
                              + "กลุ่มผู้ประกอบพาณิชยกิจ \r\n "
                              + "ได้ใช้ สิ้น กุฎิค์ คู่ นี้ เสื่อ ค้ำ น้ำ / นํ้า  น้ํา" 
                              , true )     ;                           
    }
}
