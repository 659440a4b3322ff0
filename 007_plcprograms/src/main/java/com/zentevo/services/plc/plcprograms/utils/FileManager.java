package com.zentevo.services.plc.plcprograms.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The files of the device the viewer came from. Mode 2 (the viewer's) reads them from the device's
 * own folder: root, a path on the machine that runs the viewer.
 */
public class FileManager {

	private final String host;
	private final File root;

	public FileManager(String host, int mode, String root) {
		this.host = host;
		this.root = new File(root);
	}

	/** @return the names, relative to root, of the files of subDir that end with ext, sorted */
	public Collection getPlcFileNames(String subDir, String ext) throws IOException {
		File dir = new File(root, subDir);
		String[] names = dir.list();
		if (names == null)
			throw new IOException("No folder " + dir + " on " + host);
		Arrays.sort(names);
		List result = new ArrayList();
		for (int i = 0; i < names.length; i++)
			if (names[i].endsWith(ext))
				result.add(subDir.length() == 0 ? names[i] : subDir + "/" + names[i]);
		return result;
	}

	/** @return the file's content, or null when it is not there */
	public ByteArrayInputStream getFile(String name) throws IOException {
		File file = new File(root, name);
		return file.isFile() ? new ByteArrayInputStream(Files.readAllBytes(file.toPath())) : null;
	}
}
