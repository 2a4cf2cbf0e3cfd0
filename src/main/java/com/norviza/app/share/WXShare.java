package com.norviza.app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * Shares a local image to a WeChat chat or to Moments through the WeChat OpenSDK. The OnResponseListener
 * hears only the failures found here (WeChat missing, unreadable image, request not sent): WeChat reports
 * the share's outcome to the app's own WeChat entry activity, which this app doesn't have.
 */
public class WXShare {
    // The app's AppID, issued by the WeChat open platform (open.weixin.qq.com) for this package and signature.
    public static final String APP_ID = "wx_app_id";
    /** 分享到微信好友 */
    public static final int TYPE_SESSION = 1;
    /** 分享到朋友圈 */
    public static final int TYPE_TIMELINE = 2;
    /**
     * Longest thumbnail side in pixels: decodeThumb scales the image so its longer side is this.
     */
    private static final int THUMB_SIZE = 150;

    private final IWXAPI api;
    private OnResponseListener listener;

    public WXShare(Context context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
    }

    public void register() {
        api.registerApp(APP_ID);
    }

    public void unregister() {
        api.unregisterApp();
    }

    public void setListener(OnResponseListener listener) {
        this.listener = listener;
    }

    /**
     * @param type           1 微信好友, 2 朋友圈
     * @param localImagePath 图片在本地的路径
     */
    public void shareImg(int type, String localImagePath) {
        // Checked first, so a missing WeChat is reported apart from a bad image.
        if (!api.isWXAppInstalled()) {
            fail("未安装微信");
            return;
        }
        // A null path or one that is not a regular file gets no decode attempt and fails like an
        // undecodable image.
        Bitmap thumb = localImagePath == null || !new File(localImagePath).isFile() ? null : decodeThumb(localImagePath);
        if (thumb == null) {
            fail("图片读取失败");
            return;
        }
        WXImageObject imageObject = new WXImageObject();
        // WeChat reads the full image from this path itself; only the thumbnail travels inside the
        // message.
        imageObject.setImagePath(localImagePath);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        msg.setThumbImage(thumb);
        // setThumbImage stores the thumbnail as compressed bytes, so the bitmap can be freed here.
        thumb.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A per-call tag built from the current time.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        // Any type other than TYPE_TIMELINE, including unknown values, goes to a chat.
        req.scene = type == TYPE_TIMELINE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // false means the request never reached WeChat; true says nothing of the share's outcome.
        if (!api.sendReq(req)) {
            fail("分享失败");
        }
    }

    private void fail(String msg) {
        // Without a listener, failures are dropped silently.
        if (listener != null) {
            listener.onFail(msg);
        }
    }

    /**
     * A small copy of the image for the message preview; WeChat caps the thumbnail's size.
     */
    private static Bitmap decodeThumb(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the size; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Largest power-of-two sample that keeps both sides at least THUMB_SIZE. For example,
        // 1200x800 gives sample 4, which decodes to 300x200. If the size can't be read, the sample
        // stays 1.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // The longer side becomes THUMB_SIZE: 300x200 becomes 150x100. max(1, …) keeps a very thin
        // image at least 1 pixel wide.
        float scale = (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // createScaledBitmap can hand back the same bitmap when the size is unchanged; recycling
        // it then would free the thumbnail.
        if (thumb != bitmap) {
            bitmap.recycle();
        }
        return thumb;
    }
}
