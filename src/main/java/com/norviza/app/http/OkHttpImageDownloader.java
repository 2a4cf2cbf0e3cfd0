package com.norviza.app.http;

import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Picasso 2.5 downloader over ReqUtil's OkHttpClient (okhttp3), so image URLs follow the same
 * server setting and cookies as the requests.
 */
public class OkHttpImageDownloader implements Downloader {

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        Request.Builder builder = new Request.Builder().url(uri.toString());
        // Offline-only maps to FORCE_CACHE; when nothing is cached, OkHttp answers 504 and the
        // check below throws.
        if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
            builder.cacheControl(CacheControl.FORCE_CACHE);
        } else if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
            // Picasso's no-cache policy maps to FORCE_NETWORK.
            builder.cacheControl(CacheControl.FORCE_NETWORK);
        }
        okhttp3.Response response = ReqUtil.getInstance().getClient().newCall(builder.build()).execute();
        if (!response.isSuccessful()) {
            // Closed here because the body is never handed on.
            response.close();
            throw new ResponseException(response.code() + " " + response.message(), networkPolicy, response.code());
        }
        ResponseBody body = response.body();
        // Picasso now owns the open body stream. contentLength is -1 when unknown.
        return new Response(body.byteStream(), response.cacheResponse() != null, body.contentLength());
    }

    @Override
    public void shutdown() {
        // The client is shared with ReqUtil and stays open.
    }
}
