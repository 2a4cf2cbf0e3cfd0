package com.norviza.app.http;

/**
 * Parsed reply handed to the screens. status follows the server's res_code (1 success, 0 failure
 * with msg, 2 not logged in); -1 is a network or parse failure on this side.
 */
public class ResponseInfo {
    public int status;
    public String msg;
    /**
     * Filled by the parsers; the -1 results built on this side leave it null.
     */
    public Object responseData;

    public ResponseInfo(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }
}
