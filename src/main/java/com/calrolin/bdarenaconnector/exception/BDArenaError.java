package com.calrolin.bdarenaconnector.exception;

import java.util.HashMap;

/**
 * Error passed to the listeners when an Arena request fails: a domain, a code and named params
 * (the server's text under "description").
 *
 */
public class BDArenaError {

    private final String domain;
    private final int code;
    private final HashMap<String, String> params = new HashMap<String, String>();

    public BDArenaError(String domain, int code) {
        this.domain = domain;
        this.code = code;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public int getCode() {
        return code;
    }

    /**
     * @return The text added as the "description" param, null if none was added
     */
    public String getDescription() {
        return params.get("description");
    }
}
