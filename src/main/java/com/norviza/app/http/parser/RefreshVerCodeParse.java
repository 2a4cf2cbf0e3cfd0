/*
 * Parses a captcha refresh response into a ResponseInfo whose responseData is set to a VerCode
 * whatever res_code is, with the image address taken straight from the JSON.
 */
package com.norviza.app.http.parser;

import android.os.Handler;

import com.norviza.app.http.ResponseInfo;
import com.norviza.app.model.VerCode;
import com.norviza.app.utils.GsonHelper;

import org.json.JSONObject;

/**
 * 
 * ClassName: RefreshVerCodeParse
 * @Description: 刷新验证码Parse
 *
 */
public class RefreshVerCodeParse extends BaseParse {

	@Override
	public Object parseJSON(Handler handler, String json, double totalSize)
			throws Exception {
		JSONObject jsonObject = new JSONObject(json);
		int res_code = jsonObject.getInt("res_code");
		String res_msg = jsonObject.getString("res_msg");
		
		ResponseInfo response = new ResponseInfo(res_code, res_msg);
		// The new captcha: its image address (required) and its text.
		VerCode data = GsonHelper.fromJson(json, VerCode.class);
		// Overwrites the value Gson mapped with the raw string read by org.json; a missing key
		// throws JSONException, so the whole parse fails.
		data.yanzhengmaimg = jsonObject.getString("yanzhengmaimg");
		response.responseData = data;
		return response;
	}

}
