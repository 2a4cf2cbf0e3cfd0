/*
 * Builds the apply page model from a response. On code 1 with a non-empty data array, Gson maps
 * its first object, and then its protocol objects and announce strings are mapped separately and
 * assigned over the Gson result. Any other code, or empty data, leaves the response data unset.
 */
package com.norviza.app.http.parser;

import android.os.Handler;

import com.norviza.app.http.ResponseInfo;
import com.norviza.app.model.ApplyPage;
import com.norviza.app.model.Protocol;
import com.norviza.app.utils.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请授信
 */
public class ApplyPageParse extends BaseParse<ResponseInfo> {

    @Override
    public ResponseInfo parseJSON(Handler handler, String json, double totalSize)
            throws Exception {

        JSONObject jsonObject = new JSONObject(json);
        int resCode = jsonObject.getInt("res_code");
        String resMsg = jsonObject.getString("res_msg");
        ResponseInfo resp = new ResponseInfo(resCode, resMsg);

        if (resCode == 1) {
            JSONArray array = jsonObject.getJSONArray("data");
            if (array.length() > 0) {
                JSONObject object = (JSONObject) array.get(0);
                ApplyPage applyPage = GsonHelper.fromJson(object.toString(), ApplyPage.class);
                // Both protocol and announce must be present in the object, since getJSONArray
                // throws when a key is missing.
                JSONArray protocolArry = object.getJSONArray("protocol");
                List<Protocol> protocolList = new ArrayList<Protocol>();

                for (int i = 0; i < protocolArry.length(); i++) {
                    JSONObject obj = (JSONObject) protocolArry.get(i);
                    Protocol item = GsonHelper.fromJson(obj.toString(), Protocol.class);
                    protocolList.add(item);
                }

                String[] announceArray = GsonHelper.fromJson(object.getJSONArray("announce").toString(), String[].class);
                applyPage.announce = announceArray;
                // With an empty protocol array, the field keeps whatever Gson put there instead of
                // getting an empty list.
                if (protocolList.size() > 0) {
                    applyPage.protocol = protocolList;
                }
                resp.responseData = applyPage;
            }
        }

        return resp;
    }
}
