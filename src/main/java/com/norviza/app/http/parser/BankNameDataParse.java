/*
 * Maps each object of the data array to a BankNameData and wraps the list in a BankName that is
 * set as the response data.
 */
package com.norviza.app.http.parser;

import android.os.Handler;

import com.norviza.app.http.ResponseInfo;
import com.norviza.app.model.BankName;
import com.norviza.app.model.BankNameData;
import com.norviza.app.utils.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 银行卡名称（和银行卡名字/id的映射关系）
 */
public class BankNameDataParse extends BaseParse {

    @Override
    public Object parseJSON(Handler handler, String json, double totalSize)
            throws Exception {

        JSONObject jsonObject = new JSONObject(json);
        int resCode = jsonObject.getInt("res_code");
        String resMsg = jsonObject.getString("res_msg");
        ResponseInfo resp = new ResponseInfo(resCode, resMsg);
        // Read before any code check, so data must be present even when res_code is not 1, or
        // getJSONArray throws.
        JSONArray array = jsonObject.getJSONArray("data");

        BankName bankName = new BankName();
        // When data is empty, dataList is never assigned, so the BankName still goes out but with
        // its default dataList.
        if (array.length() > 0) {
            List<BankNameData> listData = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                BankNameData data = GsonHelper.fromJson(object.toString(), BankNameData.class);
                listData.add(data);
            }
            bankName.dataList = listData;
        }
        resp.responseData = bankName;

        return resp;
    }
}
