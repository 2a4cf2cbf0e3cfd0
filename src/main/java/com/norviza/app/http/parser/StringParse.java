/*
 * Returns a ResponseInfo whose responseData is the "pic" string of the first object in "data",
 * read directly with org.json and without checking res_code.
 */
package com.norviza.app.http.parser;

import android.os.Handler;

import com.norviza.app.http.ResponseInfo;

import org.json.JSONObject;

/**
 * 
 * ClassName: StringParse
 * @Description: 获取返回类型为字符串的接口
 *
 */
public class StringParse extends BaseParse {

	@Override
	public Object parseJSON(Handler handler, String json, double totalSize)
			throws Exception {
		JSONObject jsonObject = new JSONObject(json);
		int res_code = jsonObject.getInt("res_code");
		String res_msg = jsonObject.getString("res_msg");
		ResponseInfo response = new ResponseInfo(res_code, res_msg);
		// A missing or empty "data" array, or a first element without "pic", throws instead of
		// producing null.
		String data = ((JSONObject) jsonObject.getJSONArray("data").get(0)).getString("pic");
		response.responseData = data;
		return response;
	}

}
