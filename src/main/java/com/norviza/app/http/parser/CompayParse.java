/*
 * Maps the whole contact response to a Compay with Gson and returns it inside a ResponseInfo
 * alongside the code and message.
 */
package com.norviza.app.http.parser;

import android.os.Handler;

import com.norviza.app.http.ResponseInfo;
import com.norviza.app.model.Compay;
import com.norviza.app.utils.GsonHelper;

import org.json.JSONObject;

/**
 * 联系我们
 */
public class CompayParse extends BaseParse {

    @Override
    public Object parseJSON(Handler handler, String json, double totalSize)
            throws Exception {

        JSONObject jsonObject = new JSONObject(json);
        int resCode = jsonObject.getInt("res_code");
        String resMsg = jsonObject.getString("res_msg");

        ResponseInfo resp = new ResponseInfo(resCode, resMsg);
        // Built for every res_code, since no success check guards it.
        Compay compay = GsonHelper.fromJson(json, Compay.class);

        resp.responseData = compay;

        return resp;
    }
}
