/*
 * On code 1, reads a list of image URLs from data into a String array; on any other code it stores
 * an empty array instead of leaving the data unset.
 */
package com.norviza.app.http.parser;

import android.os.Handler;

import com.norviza.app.http.ResponseInfo;
import com.norviza.app.utils.GsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageUrlParse extends BaseParse {

    @Override
    public Object parseJSON(
            Handler handler, String json, double totalSize)
            throws Exception {

        JSONObject jsonObject = new JSONObject(json);
        int resCode = jsonObject.getInt("res_code");
        String resMsg = jsonObject.getString("res_msg");

        ResponseInfo resp = new ResponseInfo(resCode, resMsg);

        if (resCode == 1) {
            JSONArray array = jsonObject.getJSONArray("data");
            // Each element of data must be a string for Gson to map it into the array.
            String[] urls = GsonHelper.fromJson(array.toString(), String[].class);
            resp.responseData = urls;
        } else {
            String[] urls = new String[0];
            resp.responseData = urls;
        }
        return resp;
    }
}
