package com.norviza.app.http;

import android.content.Context;
import android.os.Handler;

import com.norviza.app.http.parser.BaseParse;

import java.io.File;
import java.util.HashMap;

/**
 * One request as the screens describe it: ReqUtil reads these fields when the request starts, the
 * callbacks read them when the reply arrives.
 */
public class RequestInfo {
    /**
     * One RequestInfo serves one request: the callbacks read its fields again when the reply
     * arrives. When fileSize is 0, the download size comes from the bytes received.
     */
    public Context context;
    /** POST target of requestPostJSON / requestForm. */
    public String reqUrl;
    /** GET target of requestGet (the APK download). */
    public String downUrl;
    /** Turns the reply body into the object the handler receives. */
    @SuppressWarnings("rawtypes")
    public BaseParse parser;
    /**
     * Form fields. Raw on purpose: callers assign both HashMap&lt;String,Object&gt; and
     * HashMap&lt;String,String&gt;, and MainActivity puts through this field. Null values are skipped.
     */
    @SuppressWarnings("rawtypes")
    public HashMap reqDataMap;
    /** Multipart file parts: field name -> absolute file path (String). */
    public HashMap<String, Object> fileDataMap;
    /** Receives the result message; built on the UI thread by every caller. */
    public Handler handler;
    /** Download target of requestGet. */
    public File file;
    /** Expected download size, used when the reply has no Content-Length. */
    public long fileSize;
}
