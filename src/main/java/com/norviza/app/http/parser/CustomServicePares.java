/*
 * Parses the online service response by mapping the first object of data to a CustomService, with
 * no res_code check.
 */
package com.norviza.app.http.parser;

import android.os.Handler;

import com.norviza.app.http.ResponseInfo;
import com.norviza.app.model.CustomService;
import com.norviza.app.utils.GsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在线客服
 */
public class CustomServicePares extends BaseParse {

    @Override
    public Object parseJSON(Handler handler, String json, double totalSize)
            throws Exception {

        JSONObject jsonObject = new JSONObject(json);
        int resCode = jsonObject.getInt("res_code");
        String resMsg = jsonObject.getString("res_msg");

        ResponseInfo resp = new ResponseInfo(resCode, resMsg);
        JSONArray array = jsonObject.getJSONArray("data");
        // Needs data to hold at least one object; an empty or missing array throws, and the parse
        // fails instead of returning a response.
        JSONObject object = (JSONObject) array.get(0);
        CustomService customService = GsonHelper.fromJson(object.toString(), CustomService.class);
        resp.responseData = customService;

        return resp;
    }
}
