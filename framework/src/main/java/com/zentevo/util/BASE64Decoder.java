package com.zentevo.util;

import java.util.Base64;

/**
 * Bytes of MIME Base64 text.
 */
public class BASE64Decoder {

	public byte[] decodeBuffer(String text) {
		return Base64.getMimeDecoder().decode(text);
	}
}
