/*
 * Parses the credit card application record list the same way as the loan records. Code 0 maps the
 * whole document to a ProductCustomerList, code 1 also rebuilds dataList from each data object
 * when data is non-empty, and other codes carry only the code and message.
 */
package com.norviza.app.http.parser;

import android.os.Handler;

import com.norviza.app.http.ResponseInfo;
import com.norviza.app.model.ProductCustomerList;
import com.norviza.app.model.ProductCustomerListData;
import com.norviza.app.utils.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请记录信用卡
 */
public class ProductCustomerListParse extends BaseParse<ResponseInfo> {

    @Override
    public ResponseInfo parseJSON(
            Handler handler, String json, double totalSize)
            throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        int resCode = jsonObject.getInt("res_code");
        String resMsg = jsonObject.getString("res_msg");

        ResponseInfo resp = new ResponseInfo(resCode, resMsg);

        if (resCode == 0) {
            resp.responseData = GsonHelper.fromJson(jsonObject.toString(), ProductCustomerList.class);
        }

        if (resCode == 1) {
            // On code 1 data is required; on code 0 it is never read, so the key may be absent
            // there.
            JSONArray array = jsonObject.getJSONArray("data");
            ProductCustomerList temp = GsonHelper.fromJson(jsonObject.toString(), ProductCustomerList.class);
            // With empty data, temp is still returned and keeps the dataList Gson mapped from the
            // document.
            if (array.length() > 0) {
                List<ProductCustomerListData> dateList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = (JSONObject) array.get(i);
                    ProductCustomerListData data = GsonHelper.fromJson(object.toString(), ProductCustomerListData.class);
                    dateList.add(data);
                }
                temp.dataList = dateList;
            }
            resp.responseData = temp;
        }

        return resp;
    }
}
