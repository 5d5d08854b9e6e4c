package com.calterio.util;

import com.calrolin.bdarenaconnector.utils.BDBase64;

import java.io.IOException;

/**
 * The player's Base64, the SDK's BDBase64 under the name the player's code uses.
 */
public class Base64 {

	/** Decodes standard Base64; malformed input is an IOException. */
	public static byte[] decode(String s) throws IOException {
		// Delegates wholly to BDBase64, so its padding, whitespace and error rules apply here.
		return BDBase64.decode(s);
	}
}
