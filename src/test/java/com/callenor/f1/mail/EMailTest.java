/*
 * Sends mail through EMail.sendSimpleEmail to a GreenMail server that the rule starts for each
 * test, with login u1/p1, and reads back what arrived.
 */
package com.callenor.f1.mail;

import static org.junit.Assert.*;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Sends through GreenMail's SMTP server on this machine (port 3025).
 */
public class EMailTest {

	@Rule
	public final GreenMailRule mail = new GreenMailRule(ServerSetupTest.SMTP);

	@Before
	public void login() {
		mail.setUser("u1@test.example", "u1", "p1");
	}

	@Test
	public void plainMailReachesEveryRecipient() throws Exception {
		// Two comma-separated To addresses plus one Cc give three received copies; the body
		// arrives as the first part of a multipart message.
		assertTrue(EMail.sendSimpleEmail("localhost", "3025", "u1", "p1", "from@test.example", "a@test.example,b@test.example", "c@test.example", "ทดสอบ", "สวัสดี body"));
		MimeMessage[] got = mail.getReceivedMessages();
		assertEquals(3, got.length);
		assertEquals("ทดสอบ", got[0].getSubject());
		assertEquals("สวัสดี body", ((MimeMultipart) got[0].getContent()).getBodyPart(0).getContent());
		// A non-numeric port makes the call return false rather than throw.
		assertFalse(EMail.sendSimpleEmail("localhost", "x", "u1", "p1", "from@test.example", "a@test.example", "", "s", "b"));
	}

	@Test
	public void attachmentGoesAlong() throws Exception {
		File f = File.createTempFile("att", ".txt");
		Files.write(f.toPath(), "attached text".getBytes("UTF-8"));
		assertTrue(EMail.sendSimpleEmail("localhost", "3025", "u1", "p1", "from@test.example", "a@test.example", "", "s", "b", false,
				new String[] { f.getPath(), " " }, new String[] { "report.txt" }, new String[] { "the report" }));
		String raw = GreenMailUtil.getWholeMessage(mail.getReceivedMessages()[0]);
		assertTrue(raw.contains("report.txt"));
		assertTrue(raw.contains("attached text"));
	}

	@Test
	public void tlsSendUsesTheGivenPortAndLogin() throws Exception {
		// The trailing true asks for TLS, still on port 3025 with the same login.
		assertTrue(EMail.sendSimpleEmail("localhost", "3025", "u1", "p1", "from@test.example", "a@test.example", "", "tls", "b", true));
		assertEquals(1, mail.getReceivedMessages().length);
	}
}
