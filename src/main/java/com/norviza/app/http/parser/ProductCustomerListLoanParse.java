/*
 * Parses the loan application record list. On code 0, Gson maps the whole document to a
 * ProductCustomerListLoan as it is. On code 1 it does the same and then, when data is non-empty,
 * replaces dataList with one ProductCustomerListLoanData per data object. Any other code leaves
 * responseData unset.
 */
package com.norviza.app.http.parser;

import android.os.Handler;

import com.norviza.app.http.ResponseInfo;
import com.norviza.app.model.ProductCustomerListLoan;
import com.norviza.app.model.ProductCustomerListLoanData;
import com.norviza.app.utils.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请记录贷款
 */
public class ProductCustomerListLoanParse extends BaseParse<ResponseInfo> {

    @Override
    public ResponseInfo parseJSON(
            Handler handler, String json, double totalSize)
            throws Exception {

        JSONObject jsonObject = new JSONObject(json);
        int resCode = jsonObject.getInt("res_code");
        String resMsg = jsonObject.getString("res_msg");
        ResponseInfo resp = new ResponseInfo(resCode, resMsg);

        // On code 0 data is not read, so that response may omit it.
        if (resCode == 0) {
            resp.responseData = GsonHelper.fromJson(jsonObject.toString(), ProductCustomerListLoan.class);
        }

        if (resCode == 1) {
            JSONArray array = jsonObject.getJSONArray("data");
            ProductCustomerListLoan temp = GsonHelper.fromJson(jsonObject.toString(), ProductCustomerListLoan.class);
            // An empty data array keeps whatever dataList Gson produced from the full document.
            if (array.length() > 0) {
                List<ProductCustomerListLoanData> dateList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // Each element must be a JSON object, or the cast throws.
                    JSONObject object = (JSONObject) array.get(i);
                    ProductCustomerListLoanData data = GsonHelper.fromJson(object.toString(), ProductCustomerListLoanData.class);
                    dateList.add(data);
                }
                temp.dataList = dateList;
            }
            resp.responseData = temp;
        }
        return resp;
    }
}
