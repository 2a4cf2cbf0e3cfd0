/*
 * Extracts the "pic" string of the first element of the response's "data" array and returns it as
 * responseData inside a ResponseInfo, whatever res_code is.
 */
package com.norviza.app.http.parser;

import android.os.Handler;

import com.norviza.app.http.ResponseInfo;
import com.norviza.app.utils.GsonHelper;

import org.json.JSONObject;

public class StringImgParse extends BaseParse {
	@Override
	public Object parseJSON(Handler handler, String json, double totalSize)
			throws Exception {
		JSONObject jsonObject = new JSONObject(json);
		int res_code = jsonObject.getInt("res_code");
		String res_msg = jsonObject.getString("res_msg");
		ResponseInfo response = new ResponseInfo(res_code, res_msg);
		String returnStr = GsonHelper.fromJson(jsonObject.getJSONArray("data")
				.toString(), String.class);
		// An empty "data" array makes get(0) throw JSONException, and a first element that is not
		// an object fails the cast.
		returnStr = ((JSONObject) jsonObject.getJSONArray("data").get(0))
				.getString("pic");
		response.responseData = returnStr;
		return response;
	}
}
