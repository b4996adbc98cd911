/*
 * Checks MessageUtil's lookups by message code in the environment TestEnv.start sets up: a message
 * and its detail from one source, a second set that must first be loaded with loadDB, and
 * genMessageData copying a code's data into a bean through its setters. Unknown codes give "-"
 * from getMessage but null from getDBMessage.
 */
package com.callenor.f1.util;

import static org.junit.Assert.*;

import com.callenor.f1.TestEnv;

import org.junit.BeforeClass;
import org.junit.Test;

public class MessageUtilTest {

	@BeforeClass
	public static void start() {
		// Runs once before every test in this class, since each lookup depends on that
		// environment.
		TestEnv.start();
	}

	/**
	 * Offers the three setters genMessageData is expected to call; the public fields let the
	 * asserts read what was set.
	 */
	public static class MessageBean {
		public String messagecode, message, messagedetail;

		public void setMessagecode(String messagecode) {
			this.messagecode = messagecode;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setMessagedetail(String messagedetail) {
			this.messagedetail = messagedetail;
		}
	}

	@Test
	public void messagesFromFileAndDatabase() {
		assertEquals("User locked", MessageUtil.getMessage("EB054"));
		assertEquals("The user is locked; ask the administrator", MessageUtil.getMessageDetail("EB054"));
		assertEquals("-", MessageUtil.getMessage("XX999"));
		// loadDB must return true before any getDBMessage call can find a code.
		assertTrue(MessageUtil.loadDB("query_message", "msg_mcode", "msg_desc"));
		assertEquals("Duplicate data", MessageUtil.getDBMessage("EB102"));
		assertEquals("A record with this key already exists", MessageUtil.getDBMessageDetail("EB102"));
		assertNull(MessageUtil.getDBMessage("XX999"));
	}

	@Test
	public void messageDataFillsTheBean() {
		MessageBean bean = new MessageBean();
		assertTrue(MessageUtil.genMessageData("EB051", bean));
		assertEquals("EB051", bean.messagecode);
		assertEquals("Invalid user id or password", bean.message);
		// An object without those setters makes genMessageData return false.
		assertFalse(MessageUtil.genMessageData("EB051", new Object()));
	}
}
