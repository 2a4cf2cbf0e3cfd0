/*
 * Turns the JSON reply of an update check into an UpdateInfo, logging the raw text first.
 */
package com.norviza.app.update;

import android.os.Handler;
import android.util.Log;

import com.norviza.app.http.parser.BaseParse;

import org.json.JSONObject;

public class UpdateInfoParse extends BaseParse{

    @Override
    public Object parseJSON(Handler handler, String jsonStr, double totalSize)
            throws Exception{
        Log.e("hm", "UpdateInfoParse: jsonStr=" + jsonStr);
        JSONObject jsonObj=new JSONObject(jsonStr);
        // optInt and optString return 0 or an empty string when a key is missing, while getString
        // for url, filesize and md5file throws JSONException, which fails the whole parse.
        int res_code=jsonObj.optInt("res_code");
        String res_msg=jsonObj.optString("res_msg");
        String lowVersion = jsonObj.optString("lowest");
        String currVersion = jsonObj.optString("current");
        String url=jsonObj.getString("url");
        String size = jsonObj.getString("filesize");
        String md5 = jsonObj.getString("md5file");

        UpdateInfo ui = new UpdateInfo(res_code,res_msg);
        ui.currVersion = currVersion;
        ui.lowVersion = lowVersion;
        ui.url = url;
        // filesize arrives as a string, so "1048576" becomes 1048576L; text that is not numeric
        // throws NumberFormatException.
        ui.filesize = Long.parseLong(size);
        ui.md5 = md5;
        return ui;
    }
}
