/*
 * Parses a verification-code response into a ResponseInfo and attaches a VerCode that Gson maps
 * from the whole body only when res_code is 1; other codes carry just the code and message.
 */
package com.norviza.app.http.parser;

import android.os.Handler;

import com.norviza.app.http.ResponseInfo;
import com.norviza.app.model.VerCode;
import com.norviza.app.utils.GsonHelper;

import org.json.JSONObject;

public class VerCodeParse extends BaseParse {
	@Override
	public Object parseJSON(Handler handler, String json, double totalSize)
			throws Exception {
		
		JSONObject jsonObject = new JSONObject(json);
		int res_code = jsonObject.getInt("res_code");
		String res_msg = jsonObject.getString("res_msg");
		
		ResponseInfo response = new ResponseInfo(res_code, res_msg);

		if (res_code == 1) {
			VerCode data = GsonHelper.fromJson(json, VerCode.class);
			response.responseData = data;
		}
		return response;
	}
}
