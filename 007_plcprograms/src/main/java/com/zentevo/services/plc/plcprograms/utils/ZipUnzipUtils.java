/*
 * Packs text or file content into a ZIP archive holding one entry, returned as Base64 text, and
 * turns such text back into its uncompressed bytes. Zipping streams the input in 1024-byte chunks
 * into one named ZipEntry in memory, then Base64-encodes the whole archive. Unzipping decodes the
 * Base64, inflates every entry into one shared in-memory buffer, and returns the result as a
 * stream or as UTF-8 text. Failures are printed and turned into fallback values rather than
 * thrown.
 */
package com.zentevo.services.plc.plcprograms.utils;

import com.zentevo.util.BASE64Decoder;
import com.zentevo.util.BASE64Encoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUnzipUtils {
	public static final String XML_ENCODING = "UTF-8";

	/**
	 * The text is encoded as UTF-8 before zipping, and the method returns "" if that charset is
	 * unsupported.
	 */
	public static String zipAndEncode(String xmlString, String xmlFileName) {
		InputStream inputStream = null;
		try {
			inputStream = new ByteArrayInputStream(xmlString.getBytes(XML_ENCODING));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
		return zipAndEncode(inputStream, xmlFileName);
	}

	/**
	 * The caller's stream is closed here on success. If zipping fails partway, the exception is
	 * printed and whatever bytes were already written still get encoded.
	 */
	public static String zipAndEncode(InputStream inputStream, String xmlFileName) {
		ByteArrayOutputStream outputStream = null;
		try {
			byte[] buffer = new byte[1024];
			outputStream = new ByteArrayOutputStream();
			ZipOutputStream zippedOutputStream = new ZipOutputStream(outputStream);
			ZipEntry zipEntry = new ZipEntry(xmlFileName);
			zippedOutputStream.putNextEntry(zipEntry);
			int nbytes;
			while ((nbytes = inputStream.read(buffer)) >= 0) {
				zippedOutputStream.write(buffer, 0, nbytes);
			}
			zippedOutputStream.flush();
			zippedOutputStream.closeEntry();
			zippedOutputStream.flush();
			inputStream.close();
			// Closing the ZipOutputStream writes the archive's central directory, so it must
			// happen before toByteArray reads the buffer.
			zippedOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		BASE64Encoder encoder = new BASE64Encoder();
		return encoder.encode(outputStream.toByteArray());
	}

	/**
	 * The file's own name becomes the entry name, and the method returns "" if the file cannot be
	 * opened.
	 */
	public static String zipAndEncode(File file) {
		try {
			String fileName = file.getName();
			return zipAndEncode(new FileInputStream(file), fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String unzipWithDecode(String zipXmlString) {
		InputStream uncompressedOutputStream = null;
		String unZippedContentString = null;
		uncompressedOutputStream = decodeAndUnzip(zipXmlString);
		ByteArrayOutputStream outputUnZippedStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int nbytes;
		try {
			while ((nbytes = uncompressedOutputStream.read(buffer)) >= 0) {
				outputUnZippedStream.write(buffer, 0, nbytes);
			}
			outputUnZippedStream.flush();
			unZippedContentString = outputUnZippedStream.toString(XML_ENCODING);
		} catch (IOException e) {
			e.printStackTrace();
			// If reading the inflated bytes fails, the original Base64 string is returned
			// unchanged instead of decoded text.
			return zipXmlString;
		} finally {
			try {
				outputUnZippedStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				uncompressedOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return unZippedContentString;
	}

	/**
	 * The result is never null: when decoding fails, the stream holds whatever was inflated before
	 * the error, possibly nothing.
	 */
	public static InputStream decodeAndUnzip(String zipXmlString) {
		ByteArrayOutputStream outputStream = null;
		try {
			outputStream = new ByteArrayOutputStream();
			decodeAndUnzip(zipXmlString, outputStream);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			if (outputStream != null)
				outputStream.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (outputStream != null) {
			return new ByteArrayInputStream(outputStream.toByteArray());
		}
		return new ByteArrayInputStream(new byte[0]);
	}

	private static void decodeAndUnzip(String zipXmlString, OutputStream uncompressedOutputStream) {
		ZipInputStream zippedInputStream = null;
		BASE64Decoder decoder = new BASE64Decoder();
		try {
			byte[] decodedZippedStream = decoder.decodeBuffer(zipXmlString);
			ByteArrayInputStream zippedCompressedInputStream = new ByteArrayInputStream(decodedZippedStream);
			BufferedInputStream bs = null;
			bs = new BufferedInputStream(zippedCompressedInputStream);
			zippedInputStream = new ZipInputStream(bs);
			ZipEntry entry;
			// All entries are written one after another into the same target, so an archive with
			// several entries comes back concatenated.
			while ((entry = zippedInputStream.getNextEntry()) != null) {
				int count;
				byte data[] = new byte[2048];
				BufferedOutputStream bufferedDataOutputStream = new BufferedOutputStream(uncompressedOutputStream, 2048);
				while ((count = zippedInputStream.read(data, 0, 2048)) != -1) {
					bufferedDataOutputStream.write(data, 0, count);
				}
				bufferedDataOutputStream.flush();
				// This close also closes the target stream. For the ByteArrayOutputStream passed
				// by the public overload that has no effect, so later entries can still append.
				bufferedDataOutputStream.close();
			}
			bs.close();
			zippedInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
