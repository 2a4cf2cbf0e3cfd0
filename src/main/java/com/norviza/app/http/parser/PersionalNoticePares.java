/*
 * Parses the user notice board response. Gson maps the whole document to a PersionalNotice, and
 * then each object in gonggao becomes a PersionalNoticeData in its dataList. res_code is not
 * checked before mapping.
 */
package com.norviza.app.http.parser;

import android.os.Handler;

import com.norviza.app.http.ResponseInfo;
import com.norviza.app.model.PersionalNotice;
import com.norviza.app.model.PersionalNoticeData;
import com.norviza.app.utils.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心
 * 用户公告栏
 */
public class PersionalNoticePares extends BaseParse {

    @Override
    public Object parseJSON(Handler handler, String json, double totalSize)
            throws Exception {

        JSONObject jsonObject = new JSONObject(json);
        int resCode = jsonObject.getInt("res_code");
        String resMsg = jsonObject.getString("res_msg");
        ResponseInfo resp = new ResponseInfo(resCode, resMsg);
        PersionalNotice notice = GsonHelper.fromJson(json, PersionalNotice.class);
        // gonggao must be present for every code, since getJSONArray throws on a missing key.
        JSONArray array = jsonObject.getJSONArray("gonggao");
        List<PersionalNoticeData> dateList = new ArrayList<>();

        if (array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                PersionalNoticeData data = GsonHelper.fromJson(object.toString(), PersionalNoticeData.class);
                dateList.add(data);
            }
        }
        // Assigned even when empty, replacing any value Gson set from the full document.
        notice.dataList = dateList;
        resp.responseData = notice;
        return resp;
    }
}
