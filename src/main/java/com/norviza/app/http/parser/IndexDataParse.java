/*
 * Parses the home page response into one IndexData. On code 1 it reads five top-level arrays, for
 * credit cards, credit card banners, notices, loan products and loan banners, and Gson maps each
 * element to its model. Each list is assigned only when its array is non-empty, so an empty array
 * leaves that field at its default. Loan products also get their showInformation array mapped
 * separately. Other codes return only the code and message.
 */
package com.norviza.app.http.parser;

import android.os.Handler;

import com.norviza.app.http.ResponseInfo;
import com.norviza.app.model.CreditCard;
import com.norviza.app.model.CreditCardBanner;
import com.norviza.app.model.IndexData;
import com.norviza.app.model.Loan;
import com.norviza.app.model.LoanBanner;
import com.norviza.app.model.Notice;
import com.norviza.app.utils.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页数据
 */
public class IndexDataParse extends BaseParse<ResponseInfo> {

    @Override
    public ResponseInfo parseJSON(Handler handler, String json, double totalSize)
            throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        int resCode = jsonObject.getInt("res_code");
        String resMsg = jsonObject.getString("res_msg");
        ResponseInfo resp = new ResponseInfo(resCode, resMsg);

        // Any code other than 1 leaves responseData unset, so callers must check the code before
        // reading it.
        if (resCode == 1) {
            IndexData indexData = new IndexData();
            // All five keys are required on success: getJSONArray throws for a missing key, which
            // ends the whole parse rather than skipping that section.
            JSONArray creditCardArray = jsonObject.getJSONArray("creditCard");
            JSONArray creditCardBannerArray = jsonObject.getJSONArray("creditCardHomelogo");
            JSONArray noticeArray = jsonObject.getJSONArray("gonggao");
            JSONArray loanArray = jsonObject.getJSONArray("loanProducts");
            JSONArray loanBannerArray = jsonObject.getJSONArray("loanProductsHomelogo");

            // An empty array, such as creditCard given as [], skips this block and leaves
            // creditCardList unassigned instead of an empty list.
            if (creditCardArray != null && creditCardArray.length() > 0) {
                List<CreditCard> creditCardList = new ArrayList<>();
                for (int i = 0; i < creditCardArray.length(); i++) {
                    // getJSONObject throws if an element is not an object, so one malformed entry
                    // fails the whole response.
                    JSONObject object = creditCardArray.getJSONObject(i);
                    CreditCard data = GsonHelper.fromJson(object.toString(), CreditCard.class);
                    creditCardList.add(data);
                }
                indexData.creditCardList = creditCardList;

            }

            if (creditCardBannerArray != null && creditCardBannerArray.length() > 0) {
                List<CreditCardBanner> creditCardBannerList = new ArrayList<>();
                for (int i = 0; i < creditCardBannerArray.length(); i++) {
                    JSONObject object = creditCardBannerArray.getJSONObject(i);
                    CreditCardBanner data = GsonHelper.fromJson(object.toString(), CreditCardBanner.class);
                    creditCardBannerList.add(data);
                }
                indexData.creditCardBannerList = creditCardBannerList;
            }

            if (noticeArray != null && noticeArray.length() > 0) {
                List<Notice> noticeList = new ArrayList<>();
                for (int i = 0; i < noticeArray.length(); i++) {
                    JSONObject object = noticeArray.getJSONObject(i);
                    Notice data = GsonHelper.fromJson(object.toString(), Notice.class);
                    noticeList.add(data);
                }
                indexData.noticeList = noticeList;
            }

            if (loanArray != null && loanArray.length() > 0) {
                List<Loan> loanList = new ArrayList<>();
                for (int i = 0; i < loanArray.length(); i++) {
                    JSONObject object = loanArray.getJSONObject(i);
                    Loan data = GsonHelper.fromJson(object.toString(), Loan.class);
                    // Each loan object needs a showInformation array; it is mapped to a String
                    // array and set over whatever Gson read for that field.
                    JSONArray array = object.getJSONArray("showInformation");
                    data.showInformation = GsonHelper.fromJson(array.toString(), String[].class);
                    loanList.add(data);
                }
                indexData.loanList = loanList;
            }

            if (loanBannerArray != null && loanBannerArray.length() > 0) {
                List<LoanBanner> loanBannerList = new ArrayList<>();
                for (int i = 0; i < loanBannerArray.length(); i++) {
                    JSONObject object = loanBannerArray.getJSONObject(i);
                    LoanBanner data = GsonHelper.fromJson(object.toString(), LoanBanner.class);
                    loanBannerList.add(data);
                }
                indexData.loanBannerList = loanBannerList;
            }

            // The IndexData is attached even if all five arrays were empty, giving an object with
            // every list unset.
            resp.responseData = indexData;
        }

        return resp;
    }
}
