/*
 * Parses the credit card product list. On code 1 with non-empty data, Gson maps the whole document
 * to a ProductCreditcard. Each data object becomes a ProductCreditcardData with its label array
 * mapped separately, and each proxyrank object becomes a ProxyRank; both lists are then set on the
 * model.
 */
package com.norviza.app.http.parser;

import android.os.Handler;

import com.norviza.app.http.ResponseInfo;
import com.norviza.app.model.ProductCreditcard;
import com.norviza.app.model.ProductCreditcardData;
import com.norviza.app.model.ProxyRank;
import com.norviza.app.utils.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductCreditCardDataParse extends BaseParse<ResponseInfo> {

    @Override
    public ResponseInfo parseJSON(
            Handler handler, String json, double totalSize)
            throws Exception {

        List<ProductCreditcardData> dateList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(json);
        int resCode = jsonObject.getInt("res_code");
        String resMsg = jsonObject.getString("res_msg");

        ResponseInfo resp = new ResponseInfo(resCode, resMsg);

        if (resCode == 1) {
            JSONArray array = jsonObject.getJSONArray("data");

            // Empty data leaves responseData unset even on code 1, and proxyrank is not read in
            // that case.
            if (array.length() > 0) {
                ProductCreditcard productCreditcard = GsonHelper.fromJson(jsonObject.toString(), ProductCreditcard.class);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = (JSONObject) array.get(i);
                    ProductCreditcardData data = GsonHelper.fromJson(object.toString(), ProductCreditcardData.class);
                    // Every data object must have a label array of strings, or the parse throws.
                    data.label = GsonHelper.fromJson(object.getJSONArray("label").toString(), String[].class);
                    dateList.add(data);
                }
                // proxyrank is required only when data is non-empty; an empty proxyrank gives an
                // empty list.
                JSONArray proxyrankArray = jsonObject.getJSONArray("proxyrank");
                List<ProxyRank> proxyrankList = new ArrayList<>();
                for (int i = 0; i < proxyrankArray.length(); i++) {
                    proxyrankList.add(GsonHelper.fromJson(((JSONObject) proxyrankArray.get(i)).toString(), ProxyRank.class));
                }
                productCreditcard.porxyRankList = proxyrankList;
                productCreditcard.dataList = dateList;
                resp.responseData = productCreditcard;
            }
        }
        return resp;
    }
}
