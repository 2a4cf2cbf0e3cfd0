package com.norviza.app.http;

/**
 * Result of KWApplication.downloadImage / getImageByUrl; both methods are called on the main
 * thread.
 */
public interface ImageDownloadCallBack {
    /** path is the local file the image was written to. */
    void onFinished(String path);

    /**
     * The failure arrives as text, not as a Throwable.
     */
    void onFailed(String exception);
}
