/*
 * Maps a bank card response. On code 1, each object in data becomes a BankCardData, and the list
 * is kept in order in a new BankCard stored as the response data; other codes carry only the code
 * and message.
 */
package com.norviza.app.http.parser;

import android.os.Handler;

import com.norviza.app.http.ResponseInfo;
import com.norviza.app.model.BankCard;
import com.norviza.app.model.BankCardData;
import com.norviza.app.utils.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的银行卡
 */
public class BankCardPageParse extends BaseParse {

    @Override
    public Object parseJSON(Handler handler, String json, double totalSize)
            throws Exception {

        JSONObject jsonObject = new JSONObject(json);
        int resCode = jsonObject.getInt("res_code");
        String resMsg = jsonObject.getString("res_msg");
        ResponseInfo resp = new ResponseInfo(resCode, resMsg);

        if (resCode == 1) {
            JSONArray array = jsonObject.getJSONArray("data");
            // Stays an empty list rather than null when data is empty, so callers get a BankCard
            // with zero cards.
            List<BankCardData> dateList = new ArrayList<BankCardData>();

            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // Each element must be a JSON object, or the cast throws.
                    JSONObject object = (JSONObject) array.get(i);
                    BankCardData data = GsonHelper.fromJson(object.toString(), BankCardData.class);
                    dateList.add(data);
                }
            }

            BankCard bankCard = new BankCard();
            bankCard.dataList = dateList;
            resp.responseData = bankCard;
        }

        return resp;
    }
}
