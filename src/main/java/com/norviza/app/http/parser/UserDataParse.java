/*
 * Parses a user response into a ResponseInfo. A User is mapped by Gson from the first element of
 * "data" and attached only when res_code is 1 and that array is non-empty; further elements are
 * ignored.
 */
package com.norviza.app.http.parser;

import android.os.Handler;

import com.norviza.app.http.ResponseInfo;
import com.norviza.app.model.User;
import com.norviza.app.utils.GsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserDataParse extends BaseParse {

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
				JSONObject json_item = json_array.getJSONObject(0);
				User user = GsonHelper.fromJson(json_item.toString(), User.class);
				// A null result from GsonHelper leaves responseData unset instead of storing null.
				if (user != null) {
					response.responseData = user;
				}
			}
		}
		return response;
	}

}
