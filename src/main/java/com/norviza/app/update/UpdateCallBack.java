package com.norviza.app.update;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norviza.app.http.RequestInfo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback of the update check: hands the Handler one Message whose obj is what the parser
 * (UpdateInfoParse) returns, an UpdateInfo; on any failure obj is null, which MainActivity ignores.
 */
public class UpdateCallBack implements Callback
{
    /**
     * The parser and handler come from here; a null handler means the result is dropped.
     */
    private final RequestInfo info;

    public UpdateCallBack(RequestInfo info)
    {
        this.info = info;
    }

    @Override
    public void onFailure(Call call, IOException e)
    {
        // Sends a null obj, so a failed request reaches the Handler the same way as a bad reply.
        Log.e("hm", "update check failed", e);
        send(null);
    }

    @Override
    public void onResponse(Call call, Response response)
    {
        // Stays null on non-2xx codes, with no parser, or on any parse exception.
        Object result = null;
        try
        {
            if (response.isSuccessful() && info.parser != null)
            {
                // string() reads the whole body; it can be read once only.
                String body = response.body().string();
                // The third argument is the character count of body, not its byte count.
                result = info.parser.parseJSON(info.handler, body, body.length());
            }
        }
        catch (Exception e)
        {
            Log.e("hm", "update check parse failed", e);
        }
        finally
        {
            // Closed before send, so the connection is freed even when parsing throws.
            response.close();
        }
        // Always runs, so every response produces exactly one Message.
        send(result);
    }

    private void send(Object result)
    {
        Handler handler = info.handler;
        if (handler == null)
        {
            return;
        }
        // This runs on the OkHttp thread; the Message is handled on the Handler's own thread.
        Message msg = handler.obtainMessage();
        msg.obj = result;
        handler.sendMessage(msg);
    }
}
