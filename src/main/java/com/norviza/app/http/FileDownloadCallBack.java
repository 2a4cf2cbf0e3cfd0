package com.norviza.app.http;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Streams a GET reply into info.file and reports through info.handler:
 * what 1 = progress (arg1 bytes written, arg2 total), what 2 = finished (file flushed and closed),
 * what 4 = ended early, by Stop() or a failure (arg1 written, arg2 total). After progress, exactly
 * one of 2 or 4 is sent. Totals are Content-Length, else info.fileSize.
 */
public class FileDownloadCallBack implements Callback {
    public static final int WHAT_PROGRESS = 1;
    public static final int WHAT_FINISHED = 2;
    public static final int WHAT_STOPPED = 4;

    private static final long PROGRESS_INTERVAL_MS = 100;

    private final RequestInfo info;
    /**
     * Guarantees a single end message even if onFailure and onResponse's finally both reach end().
     */
    private final AtomicBoolean ended = new AtomicBoolean(false);
    /**
     * Stop() sets this from another thread while the read loop polls it. volatile makes the change
     * visible to the loop.
     */
    private volatile boolean stopped = false;
    private volatile Call call;
    private volatile long done = 0;
    private volatile long total;
    /**
     * Lets end() tell whether the last progress message already carried the final byte count.
     */
    private long lastSentDone = -1;

    public FileDownloadCallBack(RequestInfo info) {
        this.info = info;
        this.total = info.fileSize;
    }

    /** Called by ReqUtil.requestGet before the call is enqueued. */
    void attach(Call call) {
        // The call is stored before stopped is checked. A Stop() that ran before attach found no
        // call, so it is cancelled here instead.
        this.call = call;
        if (stopped) {
            call.cancel();
        }
    }

    /** Cancels the download and stops writing; safe to call any number of times. */
    public void Stop() {
        stopped = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("hm", "download failed: " + info.downUrl, e);
        end(false);
    }

    @Override
    public void onResponse(Call call, Response response) {
        File file = info.file;
        boolean complete = false;
        OutputStream out = null;
        try {
            // Returning here still runs finally, so the handler receives 4 and never 2.
            if (!response.isSuccessful() || file == null || stopped) {
                return;
            }
            long length = response.body().contentLength();
            // contentLength is -1 when the header is missing; fileSize then stays the total.
            if (length > 0) {
                total = length;
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = response.body().byteStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int lastPercent = -1;
            long lastTime = 0;
            int n;
            while (!stopped && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // Example: 4096 of 8192 bytes gives 50. With no total, percent stays -1 and only
                // the 100 ms timer sends progress.
                int percent = total > 0 ? (int) (done * 100 / total) : -1;
                long now = SystemClock.uptimeMillis();
                if (percent != lastPercent || now - lastTime >= PROGRESS_INTERVAL_MS) {
                    lastPercent = percent;
                    lastTime = now;
                    send(WHAT_PROGRESS);
                }
            }
            // When stopped mid-stream the file is neither flushed nor kept; finally closes it and
            // deletes it.
            if (!stopped) {
                out.flush();
                out.close();
                out = null;
                complete = true;
            }
        } catch (IOException e) {
            Log.e("hm", "download interrupted: " + info.downUrl, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            response.close();
            if (!complete && file != null && done > 0) {
                // A partial file is useless (no resume), and would look like an old download.
                file.delete();
            }
            end(complete);
        }
    }

    private void end(boolean complete) {
        if (!ended.compareAndSet(false, true)) {
            return;
        }
        if (complete && lastSentDone != done) {
            // Always at least one progress message, and the last one shows the full size.
            send(WHAT_PROGRESS);
        }
        send(complete ? WHAT_FINISHED : WHAT_STOPPED);
    }

    private void send(int what) {
        Handler handler = info.handler;
        if (handler == null) {
            return;
        }
        // With no known total, the bytes written serve as the total (at least 1), so arg2 is never
        // 0. Example: 5000 bytes with no total reports 5000/5000.
        long all = total > 0 ? total : Math.max(done, 1);
        if (what == WHAT_PROGRESS) {
            lastSentDone = done;
        }
        // Message arguments are ints, so counts above Integer.MAX_VALUE are capped.
        Message msg = handler.obtainMessage(what, (int) Math.min(done, Integer.MAX_VALUE),
                (int) Math.min(all, Integer.MAX_VALUE));
        handler.sendMessage(msg);
    }
}
