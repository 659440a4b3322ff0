package com.zentevo.util;

import java.util.Base64;

/**
 * MIME Base64 text of bytes.
 */
public class BASE64Encoder {

	public String encode(byte[] data) {
		return Base64.getMimeEncoder().encodeToString(data);
	}
}
