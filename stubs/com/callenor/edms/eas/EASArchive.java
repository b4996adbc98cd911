/*
 * STAND-IN for the EDMS archive client (com.callenor.edms.eas), which can't be had here.
 * Only the members CenterUtils calls. Instead of talking to the archive server it keeps each
 * archive as a folder under the system property "eas.store" (default: <java.io.tmpdir>/eas-store):
 * one file per added part, named by its sequence number from 1. The server, port, repository and
 * flag arguments are kept but not used.
 */
package com.callenor.edms.eas;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EASArchive {

	private final List<String> parts = new ArrayList<String>();
	private Path openblob;

	public EASArchive(String server, int port, String repository, String pool, boolean secure) {
	}

	private static Path getStore() {
		return Paths.get(System.getProperty("eas.store", System.getProperty("java.io.tmpdir") + File.separator + "eas-store"));
	}

	public void addData(String pathfile) {
		parts.add(pathfile);
	}

	/**
	 * Stores the added parts as a new archive and gives its blob id.
	 */
	public String saveArchive() {
		String blobid = UUID.randomUUID().toString().replace("-", "");
		try {
			Path dir = Files.createDirectories(getStore().resolve(blobid));
			for (int i = 0; i < parts.size(); i++) {
				Files.copy(Paths.get(parts.get(i)), dir.resolve(String.valueOf(i + 1)));
			}
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
		parts.clear();
		return blobid;
	}

	/**
	 * Opens a stored archive; false when there is none with that id. The archive has one page, 1.
	 */
	public boolean openBlob(String blobid, int page) throws EASException {
		if (page != 1 || !blobid.matches("[0-9a-f]+")) {
			return false;
		}
		Path dir = getStore().resolve(blobid);
		if (!Files.isDirectory(dir)) {
			return false;
		}
		openblob = dir;
		return true;
	}

	/**
	 * Writes part seq of the open archive to targetfile and gives its path.
	 */
	public String getDataPartToFile(int seq, String targetfile) throws EASException {
		if (openblob == null) {
			throw new EASException("no archive open");
		}
		Path part = openblob.resolve(String.valueOf(seq));
		if (!Files.exists(part)) {
			throw new EASException("no part " + seq);
		}
		try {
			Files.copy(part, Paths.get(targetfile), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException ex) {
			throw new EASException(ex.getMessage());
		}
		return targetfile;
	}
}
