package com.norviza.app.utils;

/**
 * App-wide constant values.
 */
public class Constants {
    /** Photo folder under KWApplication.GetDataPath(); starts and ends with "/" (callers append a file name). */
    public static final String PATH_PHOTO = "/photo/";

    /**
     * System property holding one server origin, e.g. "http://127.0.0.1:34567". When set, every
     * request and image URL is sent there (scheme, host and port replaced; path and query kept).
     */
    public static final String SERVER_PROPERTY = "norviza.server";
}
