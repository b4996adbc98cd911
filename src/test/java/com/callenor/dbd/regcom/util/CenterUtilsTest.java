/*
 * Round-trips a file through CenterUtils: saveBlob stores it under the eas.store directory and
 * returns an id, and receiveBlob writes that content back out under the given directory and
 * returns the new file's path, or the empty string when the id or the third argument does not
 * match.
 */
package com.callenor.dbd.regcom.util;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class CenterUtilsTest {

	@Test
	public void savedBlobComesBackByItsId() throws Exception {
		Path dir = Files.createTempDirectory("eas");
		// Set before saveBlob so the store lands inside the temporary directory.
		System.setProperty("eas.store", dir.resolve("store").toString());
		Path file = Files.write(dir.resolve("doc.txt"), "archived".getBytes("UTF-8"));
		String blobid = CenterUtils.saveBlob(file.toString());
		String back = CenterUtils.receiveBlob(blobid, "1", "1", dir.toString());
		assertEquals("archived", new String(Files.readAllBytes(new java.io.File(back).toPath()), "UTF-8"));
		// fetches in quick succession each get their own file
		Set<String> paths = new HashSet<String>();
		for (int i = 0; i < 20; i++) {
			paths.add(CenterUtils.receiveBlob(blobid, "1", "1", dir.toString()));
		}
		assertEquals(20, paths.size());
		assertEquals("", CenterUtils.receiveBlob("0000", "1", "1", dir.toString()));
		assertEquals("", CenterUtils.receiveBlob(blobid, "1", "2", dir.toString()));
	}
}
