/*
 * Turns an agent response into a ResponseInfo that always holds the status code and message. On
 * code 1, Gson maps the first element of data to an Agent. Its two commission fields are then
 * rebuilt by hand, each inner JSON array mapped to a String array, and the Agent is stored as the
 * response data.
 */
package com.norviza.app.http.parser;

import android.os.Handler;

import com.norviza.app.http.ResponseInfo;
import com.norviza.app.model.Agent;
import com.norviza.app.utils.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentDataParse extends BaseParse<ResponseInfo> {

    @Override
    public ResponseInfo parseJSON(
            Handler handler, String json, double totalSize)
            throws Exception {

        JSONObject jsonObject = new JSONObject(json);
        int resCode = jsonObject.getInt("res_code");
        String resMsg = jsonObject.getString("res_msg");

        ResponseInfo resp = new ResponseInfo(resCode, resMsg);

        if (resCode == 1) {
            JSONArray array = jsonObject.getJSONArray("data");
            // Assumes data has at least one element; an empty array makes get(0) throw, and the
            // whole parse fails.
            JSONObject agentObject = (JSONObject) array.get(0);
            Agent agent = GsonHelper.fromJson(agentObject.toString(), Agent.class);

            JSONArray bankCommissionArray = agentObject.getJSONArray("bankCommissionArray");
            JSONArray integralCommissionArray = agentObject.getJSONArray("integralCommissionArray");

            List<String[]> bankList = new ArrayList<>();
            List<String[]> productList = new ArrayList<>();
            String[] banArr;
            String[] proArr;
            for (int i = 0; i < bankCommissionArray.length(); i++) {
                // Each entry must itself be a JSON array: ["a","b"] becomes a two-element String
                // array, while an object here fails the cast.
                banArr = GsonHelper.fromJson(((JSONArray) bankCommissionArray.get(i)).toString(), String[].class);
                bankList.add(banArr);
            }

            for (int i = 0; i < integralCommissionArray.length(); i++) {
                proArr = GsonHelper.fromJson(((JSONArray) integralCommissionArray.get(i)).toString(), String[].class);
                productList.add(proArr);
            }
            agent.bankCommissionArray = bankList;
            agent.integralCommissionArray = productList;

            resp.responseData = agent;
        }
        return resp;
    }
}
