/*
 * Wraps a team response in a ResponseInfo and attaches a ProductMyTeam that Gson builds from the
 * whole body when res_code is 0 or 1; any other code leaves responseData unset. For code 1,
 * dataList is rebuilt item by item from the "data" array.
 */
package com.norviza.app.http.parser;

import android.os.Handler;

import com.norviza.app.http.ResponseInfo;
import com.norviza.app.model.ProductMyTeam;
import com.norviza.app.model.ProductMyTeamData;
import com.norviza.app.utils.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductMyTeamParse extends BaseParse {

	@Override
	public ResponseInfo parseJSON(Handler handler, String json, double totalSize)
			throws Exception {
		JSONObject jsonObject = new JSONObject(json);
		int res_code = jsonObject.getInt("res_code");
		String res_msg = jsonObject.getString("res_msg");

		ResponseInfo response = new ResponseInfo(res_code, res_msg);

		// Code 0 still yields a body object, but with no per-item parsing of "data".
		if (res_code == 0) {
			response.responseData = GsonHelper.fromJson(jsonObject.toString(), ProductMyTeam.class);
		}
		
		if (res_code == 1) {
			JSONArray json_array = jsonObject.getJSONArray("data");
			ProductMyTeam data = GsonHelper.fromJson(jsonObject.toString(),
					ProductMyTeam.class);
			if (json_array.length() > 0) {
				List<ProductMyTeamData> dataList = new ArrayList<ProductMyTeamData>();
				for (int i = 0; i < json_array.length(); i++) {
					JSONObject json_item = (JSONObject) json_array.get(i);
					ProductMyTeamData p = GsonHelper.fromJson(json_item.toString(),
							ProductMyTeamData.class);
					dataList.add(p);
				}
				// With an empty array, dataList keeps whatever Gson produced from the full body.
				data.dataList = dataList;
			}
			response.responseData = data;
		}
		return response;
	}

}
