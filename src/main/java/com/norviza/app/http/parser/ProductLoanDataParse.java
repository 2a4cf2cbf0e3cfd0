/*
 * Turns a loan-product response into a ResponseInfo carrying its code and message. A ProductLoan
 * is attached only when res_code is 1 and the "data" array is non-empty. That object is first
 * built by Gson from the whole response. Its dataList and porxyRankList are then replaced with
 * lists parsed item by item from "data" and "proxyrank".
 */
package com.norviza.app.http.parser;

import android.os.Handler;

import com.norviza.app.http.ResponseInfo;
import com.norviza.app.model.ProductLoan;
import com.norviza.app.model.ProductLoanData;
import com.norviza.app.model.ProxyRank;
import com.norviza.app.utils.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductLoanDataParse extends BaseParse {
	@Override
	public ResponseInfo parseJSON(Handler handler, String json, double totalSize)
			throws Exception {
		JSONObject jsonObject = new JSONObject(json);
		int res_code = jsonObject.getInt("res_code");
		String res_msg = jsonObject.getString("res_msg");

		ResponseInfo response = new ResponseInfo(res_code, res_msg);

		if (res_code == 1) {
			JSONArray json_array = jsonObject.getJSONArray("data");
			if (json_array.length() > 0) {
				ProductLoan data = GsonHelper.fromJson(jsonObject.toString(),
						ProductLoan.class);
				List<ProductLoanData> dataList = new ArrayList<ProductLoanData>();
				for (int i = 0; i < json_array.length(); i++) {
					JSONObject json_item = (JSONObject) json_array.get(i);
					ProductLoanData p = GsonHelper.fromJson(
							json_item.toString(), ProductLoanData.class);
					// Each item must hold a "label" array; getJSONArray throws JSONException
					// otherwise, which aborts the whole parse.
					p.label = GsonHelper.fromJson(json_item.getJSONArray(
							"label").toString(), String[].class);
					dataList.add(p);
				}

				// Read only after the data items parse, so a missing "proxyrank" key fails the
				// parse even when "data" is valid.
				JSONArray proxy_array = jsonObject.getJSONArray("proxyrank");
				List<ProxyRank> prList = new ArrayList<ProxyRank>();
				for (int i = 0; i < proxy_array.length(); i++) {
					JSONObject json_item = (JSONObject) proxy_array.get(i);
					ProxyRank pr = GsonHelper.fromJson(json_item.toString(),
							ProxyRank.class);
					prList.add(pr);
				}

				data.porxyRankList = prList;
				data.dataList = dataList;
				response.responseData = data;
			}
		}
		return response;
	}
}
