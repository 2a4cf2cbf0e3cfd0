package com.norviza.app.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Runs the request's parser on the reply and hands the request's Handler exactly one Message whose
 * obj is a ResponseInfo: the parser's result, or status -1 with a readable text when the network,
 * the HTTP status or the parsing fails (0 and 2 are the server's own codes, so they are not used).
 */
public class ResponseCallback implements Callback {
    private final RequestInfo info;

    public ResponseCallback(RequestInfo info) {
        this.info = info;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("hm", "request failed: " + info.reqUrl, e);
        send(new ResponseInfo(-1, "网络连接失败,请检查网络"));
    }

    @Override
    public void onResponse(Call call, Response response) {
        ResponseInfo result;
        try {
            if (!response.isSuccessful()) {
                result = new ResponseInfo(-1, "服务器异常(" + response.code() + "),请稍后再试");
            } else {
                String body;
                try {
                    // string() reads the whole body into memory, using the Content-Type charset or
                    // UTF-8.
                    body = response.body().string();
                } catch (IOException e) {
                    Log.e("hm", "read failed: " + info.reqUrl, e);
                    // finally still closes the response, and the return skips the later send, so
                    // only this one message goes out.
                    send(new ResponseInfo(-1, "网络连接失败,请检查网络"));
                    return;
                }
                result = parse(body);
            }
        } finally {
            response.close();
        }
        send(result);
    }

    private ResponseInfo parse(String body) {
        if (info.parser == null) {
            return new ResponseInfo(-1, "数据解析失败");
        }
        try {
            Object parsed = info.parser.parseJSON(info.handler, body, body.length());
            // Any other result, including null, counts as a parse failure.
            if (parsed instanceof ResponseInfo) {
                return (ResponseInfo) parsed;
            }
        } catch (Exception e) {
            // The full reply body goes to the log.
            Log.e("hm", "parse failed: " + info.reqUrl + " body=" + body, e);
        }
        return new ResponseInfo(-1, "数据解析失败");
    }

    private void send(ResponseInfo result) {
        Handler handler = info.handler;
        if (handler == null) {
            return;
        }
        // what is 0; receivers tell results apart only by obj.
        Message msg = handler.obtainMessage();
        msg.obj = result;
        handler.sendMessage(msg);
    }
}
