package com.norviza.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.norviza.app.adapter.BlurTransformation;
import com.norviza.app.http.ImageDownloadCallBack;
import com.norviza.app.http.OkHttpImageDownloader;
import com.norviza.app.http.ReqUtil;
import com.norviza.app.location.LocationManager;
import com.norviza.app.utils.CommonUtils;
import com.norviza.app.utils.Constants;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Application singleton: image loading (Picasso over ReqUtil's client), the data folder, and the
 * location manager, which is set up here because the fragments only call LocationManager.getSelf().
 */
public class KWApplication extends Application {
    private static KWApplication instance;

    /** Screen width in pixels; AbsActivity refreshes it, BlurTransformation scales to it. */
    public int displayWidth;

    private Picasso picasso;
    private Handler mainHandler;

    public static KWApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() returns null until this line has run.
        instance = this;
        // Bound to the main looper, so deliver reaches the UI thread whatever thread OkHttp calls
        // back on.
        mainHandler = new Handler(Looper.getMainLooper());
        displayWidth = CommonUtils.getDisplayWidth(this);
        // Built once; both loadImg variants and getPicasso share this one instance.
        picasso = new Picasso.Builder(this).downloader(new OkHttpImageDownloader()).build();
        LocationManager.init(this);
        // The camera writes its photo into this folder (PersonalActivity.openCamera), so it must exist first.
        new File(GetDataPath() + Constants.PATH_PHOTO).mkdirs();
    }

    public Picasso getPicasso() {
        return picasso;
    }

    /** Loads url into iv; a null or empty url only cancels what iv was loading. */
    public void loadImg(String url, ImageView iv) {
        // Cancelling matters for recycled rows: without it, a row with no url could still receive
        // a picture an earlier item asked for.
        if (TextUtils.isEmpty(url)) {
            picasso.cancelRequest(iv);
            return;
        }
        picasso.load(url).into(iv);
    }

    /**
     * As loadImg(url, iv) for the big pictures (posters, avatars), scaled to the screen width by
     * BlurTransformation; a null or empty url is reported as cb.onError().
     */
    public void loadImg(String url, ImageView iv, Callback cb) {
        if (TextUtils.isEmpty(url)) {
            picasso.cancelRequest(iv);
            if (cb != null) {
                cb.onError();
            }
            return;
        }
        picasso.load(url).transform(new BlurTransformation()).into(iv, cb);
    }

    /** App data folder, without a trailing separator (external files dir, else internal). */
    public String GetDataPath() {
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** Opens the dialer with phone filled in. */
    public void callPhone(Context context, String phone) {
        // A null phone becomes a bare "tel:", which opens the dialer empty.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phone == null ? "" : phone)));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Saves the image at url as GetDataPath()/images/&lt;name&gt;; cb runs on the main thread. */
    public void downloadImage(String url, ImageDownloadCallBack cb) {
        File dir = new File(GetDataPath() + File.separator + "images");
        // Named by the current millisecond, so each save makes a new file. Two saves in the same
        // millisecond would share a name.
        String name = "img_" + System.currentTimeMillis() + ".jpg";
        fetch(url, new File(dir, name), cb);
    }

    /** Fetches the image at url into the cache folder and gives its local path; cb runs on the main thread. */
    public void getImageByUrl(String url, ImageDownloadCallBack cb) {
        File dir = getExternalCacheDir();
        if (dir == null) {
            dir = getCacheDir();
        }
        // Named by the url's hash, so sharing the same url again overwrites the same file.
        // String.valueOf turns a null url into "null" here instead of throwing.
        String name = "share_" + Integer.toHexString(String.valueOf(url).hashCode()) + ".jpg";
        fetch(url, new File(new File(dir, "images"), name), cb);
    }

    /** GETs url through ReqUtil's client into target and reports on the main thread. */
    private void fetch(final String url, final File target, final ImageDownloadCallBack cb) {
        Request request = new Request.Builder().url(url).build();
        ReqUtil.getInstance().getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(cb, null, e.getMessage() == null ? "网络连接失败" : e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliver(cb, null, "下载失败(" + response.code() + ")");
                        return;
                    }
                    // The images folder may not exist yet.
                    target.getParentFile().mkdirs();
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                        out.flush();
                    } finally {
                        out.close();
                    }
                    deliver(cb, target.getAbsolutePath(), null);
                } catch (IOException e) {
                    Log.e("hm", "image download failed: " + url, e);
                    // The partly written file is removed, so a failed save leaves nothing behind.
                    target.delete();
                    deliver(cb, null, e.getMessage() == null ? "保存失败" : e.getMessage());
                } finally {
                    // Closed on every path, including the early return for a non-success code.
                    response.close();
                }
            }
        });
    }

    private void deliver(final ImageDownloadCallBack cb, final String path, final String error) {
        // With no callback the download still runs, but nothing is reported.
        if (cb == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (path != null) {
                    cb.onFinished(path);
                } else {
                    cb.onFailed(error);
                }
            }
        });
    }
}
