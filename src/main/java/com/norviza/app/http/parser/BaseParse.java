/*
 * Contract for turning a raw JSON response string into a parsed result of type T.
 */
package com.norviza.app.http.parser;

import android.os.Handler;

/**
 * 解析基类
 */

public abstract class BaseParse<T> {
    public abstract T parseJSON(Handler handler, String json, double totalSize) throws Exception;
}
