/*
 * Builds and sends a multipart email over SMTP with Apache Commons Email, returning true only when
 * send finishes without an exception. The two shorter overloads pass no TLS and no attachments to
 * the full version. That version sets host, optional STARTTLS, port, authentication, UTF-8
 * charset, sender, recipients, subject and body, adds the attachments and then sends. Any
 * exception along the way, including an unparsable port, is logged and turns into false.
 */
package com.callenor.f1.mail;

import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.MultiPartEmail;
import org.apache.log4j.Logger;

public class EMail {

    private static transient Logger logger = Logger.getLogger(EMail.class);

    public static final String SMTP_DEFAULT_PORT = "25";

    public static boolean sendSimpleEmail(String smtphost, String smtpport, String authuser, String authpassword, String from, String to, String cc, String subject, String messagebody) {
        return sendSimpleEmail(smtphost, smtpport, authuser, authpassword, from, to, cc, subject, messagebody, false, null, null, null);
    }

    public static boolean sendSimpleEmail(String smtphost, String smtpport, String authuser, String authpassword, String from, String to, String cc, String subject, String messagebody, boolean useTLS) {
        return sendSimpleEmail(smtphost, smtpport, authuser, authpassword, from, to, cc, subject, messagebody, useTLS, null, null, null);
    }

    public static boolean sendSimpleEmail(String smtphost, String smtpport, String authuser, String authpassword, String from, String to, String cc, String subject, String messagebody, boolean useTLS, String[] attachpath, String[] attachname, String[] attachdesc) {
        boolean isok = false;
        logger.debug("2.0.4.3 a " + smtphost + ":" + smtpport + ", from :" + from + ", to :" + to + ", cc :" + cc + ", subject :" + subject + " , att =" + attachpath);

        MultiPartEmail email = new MultiPartEmail();
        try {

            // Create the email message
            email.setHostName(smtphost);

            if (useTLS) {

                email.setStartTLSEnabled(true);
            }
            // An empty port string keeps the library's default port; a non-numeric value throws
            // NumberFormatException, which the catch turns into false.
            if (!smtpport.equals("")) {
                email.setSmtpPort(Integer.valueOf(smtpport));
            }
            email.setAuthentication(authuser, authpassword);
            email.setCharset("UTF-8");
            email.setFrom(from);
            String[] arto = to.split(",");
            email.addTo(arto);
            if (cc != null && (!cc.trim().equals(""))) {
                email.addCc(cc);
            }
            email.setSubject(subject);
            email.setMsg(messagebody);

            // add the attachment
            if (attachpath != null) {
                // Names and descriptions are matched to paths by index; blank paths are skipped
                // but still use up their index, and shorter name or description arrays leave later
                // attachments without them.
                for (int i = 0; i < attachpath.length; i++) {
                    if (!attachpath[i].trim().equals("")) {
                        EmailAttachment attachment = new EmailAttachment();
                        attachment.setPath(attachpath[i]);
                        attachment.setDisposition(EmailAttachment.ATTACHMENT);
                        if (attachname != null && attachname.length > i) {
                            attachment.setName(attachname[i]);
                        }
                        if (attachdesc != null && attachdesc.length > i) {
                            attachment.setDescription(attachdesc[i]);
                        }
                        email.attach(attachment);
                    }
                }
            }

            // send the email
            String result = email.send();
            // result is the message id that send returns.
            logger.debug("finish. " + result);
            isok = true;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        return isok;
    }
}
