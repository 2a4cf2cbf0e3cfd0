/*
 * Parses a response that carries only res_code and res_msg.
 */
package com.norviza.app.http.parser;

import android.os.Handler;

import com.norviza.app.http.ResponseInfo;

import org.json.JSONObject;

/**
 * nomal
 * 无数据
 */
public class NormalParse extends BaseParse {

    @Override
    public Object parseJSON(
            Handler handler, String json, double totalSize)
            throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        int resCode = jsonObject.getInt("res_code");
        String resMsg = jsonObject.getString("res_msg");

        // Returns a ResponseInfo with no responseData; any other fields in the JSON are ignored.
        return new ResponseInfo(resCode, resMsg);
    }
}
