/*
 * Builds a ResponseInfo for a profit-share response and attaches a ShareProfit regardless of
 * res_code. Gson maps the whole body first. Then dataList is replaced with entries parsed one by
 * one from the "data" array.
 */
package com.norviza.app.http.parser;

import android.os.Handler;

import com.norviza.app.http.ResponseInfo;
import com.norviza.app.model.ShareProfit;
import com.norviza.app.model.ShareProfitData;
import com.norviza.app.utils.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareProfitParse extends BaseParse {

	@Override
	public Object parseJSON(Handler handler, String json, double totalSize)
			throws Exception {
		JSONObject jsonObject = new JSONObject(json);
		int res_code = jsonObject.getInt("res_code");
		String res_msg = jsonObject.getString("res_msg");

		ResponseInfo response = new ResponseInfo(res_code, res_msg);
		ShareProfit data = GsonHelper.fromJson(json,
				ShareProfit.class);
		// The "data" key must be present for every code, failure responses included, or
		// getJSONArray throws.
		JSONArray json_array = jsonObject.getJSONArray("data");
		List<ShareProfitData> dataList = new ArrayList<ShareProfitData>();
		if (json_array.length() > 0) {
			for (int i = 0; i < json_array.length(); i++) {
				JSONObject json_item = (JSONObject) json_array.get(i);
				ShareProfitData p = GsonHelper.fromJson(
						json_item.toString(), ShareProfitData.class);
				dataList.add(p);
			}
		}
		// An empty array gives an empty list rather than null, so the field can be iterated
		// without a null check.
		data.dataList = dataList;
		response.responseData = data;
		return response;
	}
	
}
