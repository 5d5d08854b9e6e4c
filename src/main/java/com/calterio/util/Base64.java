package com.calterio.util;

import java.io.IOException;

public class Base64 {

	/** Decodes standard Base64; malformed input is an IOException. */
	public static byte[] decode(String s) throws IOException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}
}
