package com.calterio.exceptions;

import java.util.HashMap;

/**
 * Error reported by the VAST player: a code and named parameters such as "description".
 */
public class MTKError {

	private int code;
	private HashMap<String, String> params = new HashMap<String, String>();

	public MTKError(int code) {
		this.code = code;
	}

	public void addParam(String key, String value) {
		// One value per key; adding a key again replaces its value.
		params.put(key, value);
	}
}
