/*
 * Parses the withdrawal count response into a CashWithdrawal. Gson first maps the whole document,
 * and then dataList is replaced by a list built object by object from data. No res_code check is
 * made, so data must exist for every code.
 */
package com.norviza.app.http.parser;

import android.os.Handler;

import com.norviza.app.http.ResponseInfo;
import com.norviza.app.model.CashWithdrawal;
import com.norviza.app.model.CashWithdrawalData;
import com.norviza.app.utils.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可提现次数
 */
public class CashWithdrawalParse extends BaseParse {

    @Override
    public Object parseJSON(Handler handler, String json, double totalSize)
            throws Exception {

        JSONObject jsonObject = new JSONObject(json);
        int resCode = jsonObject.getInt("res_code");
        String resMsg = jsonObject.getString("res_msg");
        ResponseInfo resp = new ResponseInfo(resCode, resMsg);
        // Gson reads the top-level fields from the full JSON; dataList is overwritten below, so
        // whatever Gson put there is discarded.
        CashWithdrawal cashWithdrawal = GsonHelper.fromJson(json, CashWithdrawal.class);
        JSONArray array = jsonObject.getJSONArray("data");
        List<CashWithdrawalData> dateList = new ArrayList<>();

        if (array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                CashWithdrawalData data = GsonHelper.fromJson(object.toString(), CashWithdrawalData.class);
                dateList.add(data);
            }
        }
        cashWithdrawal.dataList = dateList;
        resp.responseData = cashWithdrawal;
        return resp;
    }
}
