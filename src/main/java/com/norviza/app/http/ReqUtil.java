package com.norviza.app.http;

import android.content.Context;

import com.norviza.app.KWApplication;
import com.norviza.app.http.cookie.CookieJarImpl;
import com.norviza.app.http.cookie.PersistentCookieStore;
import com.norviza.app.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Shared request runner. setReqInfo stores the "current" request; each request* method builds the
 * OkHttp Request from it at once (so the next setReqInfo cannot change it) and enqueues it.
 * The results arrive on OkHttp's threads in the given callback.
 */
public class ReqUtil {
    private static final MediaType MEDIA_IMAGE = MediaType.parse("image/*");

    private static ReqUtil instance;

    private OkHttpClient client;
    private Context clientContext;
    private RequestInfo reqInfo;

    private ReqUtil() {
    }

    public static synchronized ReqUtil getInstance() {
        if (instance == null) {
            instance = new ReqUtil();
        }
        return instance;
    }

    /**
     * Call a request* method right after this, before any other setReqInfo. The field is shared by
     * every caller.
     */
    public void setReqInfo(RequestInfo info) {
        this.reqInfo = info;
    }

    /**
     * The one client of the app: keeps the server session in a persistent cookie jar and sends every
     * URL to the origin named by the system property Constants.SERVER_PROPERTY when it is set.
     * KWApplication's Picasso loads through it too.
     */
    public synchronized OkHttpClient getClient() {
        Context context = KWApplication.getInstance();
        // Built again only if the Application changed (a new process, or a new test application),
        // and then it reads the saved cookies back.
        if (client == null || context != clientContext) {
            // The Application is remembered so a later Application forces a new client and a fresh
            // cookie load.
            clientContext = context;
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .cookieJar(new CookieJarImpl(new PersistentCookieStore(context)))
                    .addInterceptor(new ServerInterceptor())
                    .build();
        }
        return client;
    }

    /**
     * Form-encoded POST of reqDataMap to reqUrl (the server reads $_POST; "JSON" is the reply).
     */
    public void requestPostJSON(Callback callback) {
        // Read once, so the whole request is built from one RequestInfo. A null reqInfo throws.
        RequestInfo info = reqInfo;
        FormBody.Builder body = new FormBody.Builder();
        if (info.reqDataMap != null) {
            for (Object o : info.reqDataMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                // Entries with a null key or value are dropped; all others are sent as
                // String.valueOf text.
                if (entry.getKey() != null && entry.getValue() != null) {
                    body.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
        }
        // A null or invalid reqUrl throws here, on the caller's thread, and the callback is never
        // called.
        Request request = new Request.Builder().url(info.reqUrl).post(body.build()).build();
        getClient().newCall(request).enqueue(callback);
    }

    /**
     * Multipart POST to reqUrl: the reqDataMap fields plus one image part per fileDataMap entry
     * (field name -> file path).
     */
    public void requestForm(ResponseCallback callback) {
        RequestInfo info = reqInfo;
        // build() throws if neither a field nor a file was added, because a multipart body needs
        // at least one part.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (info.reqDataMap != null) {
            for (Object o : info.reqDataMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                if (entry.getKey() != null && entry.getValue() != null) {
                    body.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
        }
        if (info.fileDataMap != null) {
            for (Map.Entry<String, Object> entry : info.fileDataMap.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                // The path is not checked here. A missing file fails only while the body is
                // written, and that error reaches callback.onFailure.
                File file = new File(String.valueOf(entry.getValue()));
                body.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(MEDIA_IMAGE, file));
            }
        }
        Request request = new Request.Builder().url(info.reqUrl).post(body.build()).build();
        getClient().newCall(request).enqueue(callback);
    }

    /**
     * GET of downUrl, streamed to a file by the callback; the callback keeps the Call so Stop() can
     * cancel it.
     */
    public void requestGet(FileDownloadCallBack callback) {
        RequestInfo info = reqInfo;
        Request request = new Request.Builder().url(info.downUrl).get().build();
        Call call = getClient().newCall(request);
        // Attached before enqueue, so a Stop() that comes before the reply can still cancel the
        // call.
        callback.attach(call);
        call.enqueue(callback);
    }

    /**
     * Rewrites scheme, host and port to the configured server origin, keeping path and query. Read
     * on each request, so the setting can change while the app runs.
     */
    static class ServerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String server = System.getProperty(Constants.SERVER_PROPERTY);
            // A blank or unparsable property leaves the request unchanged. The value needs a
            // scheme, or it is treated as unparsable.
            HttpUrl origin = server == null || server.trim().length() == 0 ? null : HttpUrl.parse(server.trim());
            if (origin == null) {
                return chain.proceed(request);
            }
            // Only scheme, host and port are taken from the property; any path in it is ignored.
            // Application interceptors run before OkHttp adds cookies, so cookies are matched
            // against the rewritten host.
            HttpUrl url = request.url().newBuilder()
                    .scheme(origin.scheme())
                    .host(origin.host())
                    .port(origin.port())
                    .build();
            return chain.proceed(request.newBuilder().url(url).build());
        }
    }
}
