/* Stand-in for the SMTP kit's Base64 (not served): a file's bytes as MIME Base64 text, by java.util.Base64. */
package com.oroinc.net.smtp;

import java.nio.file.Files;
import java.nio.file.Paths;

public class Base64 {

	/** @return the file's bytes in Base64 lines of 76 characters, or null when it can't be read */
	public static String encodeFile(String fileName) {
		try {
			return java.util.Base64.getMimeEncoder().encodeToString(Files.readAllBytes(Paths.get(fileName)));
		} catch (Exception e) {
			return null;
		}
	}
}
