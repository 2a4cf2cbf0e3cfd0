/*
 * Builds the withdrawal page model from two top-level arrays: xieyi is mapped to Agreement objects
 * and shouxu to Charge objects, and both lists are stored on a new CashWithdrawal. res_code is not
 * checked, so the model is filled and returned for every code.
 */
package com.norviza.app.http.parser;

import android.os.Handler;

import com.norviza.app.http.ResponseInfo;
import com.norviza.app.model.Agreement;
import com.norviza.app.model.CashWithdrawal;
import com.norviza.app.model.Charge;
import com.norviza.app.utils.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现页面
 */
public class CashWithdrawalPageParse extends BaseParse {

    @Override
    public Object parseJSON(Handler handler, String json, double totalSize)
            throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        int resCode = jsonObject.getInt("res_code");
        String resMsg = jsonObject.getString("res_msg");
        ResponseInfo resp = new ResponseInfo(resCode, resMsg);
        CashWithdrawal cashWithdrawal = new CashWithdrawal();
        // Both keys must exist in the response even on failure codes, since getJSONArray throws
        // when either is missing.
        JSONArray agreementArray = jsonObject.getJSONArray("xieyi");
        JSONArray chargeArray = jsonObject.getJSONArray("shouxu");
        List<Agreement> agreementList = new ArrayList<>();
        List<Charge> chargeList = new ArrayList<>();

        if (agreementArray.length() > 0) {
            for (int i = 0; i < agreementArray.length(); i++) {
                JSONObject object = (JSONObject) agreementArray.get(i);
                Agreement data = GsonHelper.fromJson(object.toString(), Agreement.class);
                agreementList.add(data);
            }
        }

        if (chargeArray.length() > 0) {
            for (int i = 0; i < chargeArray.length(); i++) {
                JSONObject object = (JSONObject) chargeArray.get(i);
                Charge data = GsonHelper.fromJson(object.toString(), Charge.class);
                chargeList.add(data);
            }
        }
        // The lists are assigned even when empty, so both fields are non-null lists on the
        // returned model.
        cashWithdrawal.agreementList = agreementList;
        cashWithdrawal.chargeList = chargeList;
        resp.responseData = cashWithdrawal;
        return resp;
    }

}
