/*
 * Runs the app's HTTP layer against the local test server from ServerTest. Each helper fills a
 * RequestInfo, makes it ReqUtil's current request, sends it with a callback, and reads back the
 * one Message that callback posts to a main-looper Handler; the shared messages list is cleared on
 * every new request. The tests cover the login session, including after ReqUtil is rebuilt, and a
 * refused connection. They also cover the update flow: the version check supplies the URL, size
 * and MD5 for the APK download, which either completes and is verified or is stopped while in
 * flight.
 */
package com.norviza.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norviza.app.http.FileDownloadCallBack;
import com.norviza.app.http.ReqUtil;
import com.norviza.app.http.RequestInfo;
import com.norviza.app.http.ResponseCallback;
import com.norviza.app.http.ResponseInfo;
import com.norviza.app.http.parser.BaseParse;
import com.norviza.app.http.parser.UserDataParse;
import com.norviza.app.model.User;
import com.norviza.app.update.UpdateCallBack;
import com.norviza.app.update.UpdateInfo;
import com.norviza.app.update.UpdateInfoParse;
import com.norviza.app.utils.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The request plumbing: ReqUtil with its callbacks, the cookie session and the APK download. */
public class HttpTest extends ServerTest {
    private static final String URL = "https://www.app-server.example/interface/interface.php";
    /**
     * Every message the handler receives, in arrival order; request() clears it, so each call's
     * replies start from an empty list.
     */
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) copies the message, because the looper recycles the original
            // once handleMessage returns, which would wipe its what and obj.
            messages.add(Message.obtain(msg));
        }
    };

    /** The current request of ReqUtil: the app's server URL, the parser and the form fields, replies to the handler. */
    private RequestInfo request(BaseParse parser, String... pairs) {
        RequestInfo info = new RequestInfo();
        info.context = RuntimeEnvironment.getApplication();
        info.reqUrl = URL;
        info.parser = parser;
        info.reqDataMap = new HashMap<String, Object>();
        // pairs is read as key, value, key, value: ("mobilePhone", x, "password", y) gives two
        // entries, and an odd count throws on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            info.reqDataMap.put(pairs[i], pairs[i + 1]);
        }
        info.handler = handler;
        messages.clear();
        // ReqUtil holds a single current request, so this must run before the requestPostJSON or
        // requestGet call that should use it.
        ReqUtil.getInstance().setReqInfo(info);
        return info;
    }

    /** Once the call has ended (its callback returned), the one message it handed over. */
    private Object reply() throws Exception {
        // Waits for a message and for no running calls, so the callback has returned; idling the
        // looper then delivers anything still queued, and exactly one message is required.
        waitFor(() -> !messages.isEmpty() && ReqUtil.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, messages.size());
        return messages.get(0).obj;
    }

    private ResponseInfo post(String method, BaseParse parser, String... pairs) throws Exception {
        RequestInfo info = request(parser, pairs);
        // "method1" selects the server operation; it is added after request() so it goes out with
        // the other form fields.
        info.reqDataMap.put("method1", method);
        ReqUtil.getInstance().requestPostJSON(new ResponseCallback(info));
        return (ResponseInfo) reply();
    }

    @Test
    public void loginOpensTheSessionThatAgentCallsNeed() throws Exception {
        // Before login the agent refresh answers status 2; after a good login it answers 1, and a
        // wrong password gives 0.
        assertEquals(2, post("shuaxinagent", new UserDataParse()).status);
        ResponseInfo login = post("denglu", new UserDataParse(), "mobilePhone", "13800000001", "password", "123456");
        assertEquals(1, login.status);
        assertEquals("A001", ((User) login.responseData).distinguish);
        assertEquals(1, post("shuaxinagent", new UserDataParse()).status);
        assertEquals(0, post("denglu", new UserDataParse(), "mobilePhone", "13800000001", "password", "bad").status);
    }

    @Test
    public void sessionOutlivesANewClient() throws Exception {
        assertEquals(1, post("denglu", new UserDataParse(), "mobilePhone", "13800000001", "password", "123456").status);
        // Clears ReqUtil's singleton by reflection, so the next getInstance() builds a new client;
        // status 1 afterwards shows the session is not held by that instance.
        Field instance = ReqUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals(1, post("shuaxinagent", new UserDataParse()).status);
    }

    @Test
    public void refusedConnectionReachesTheHandler() throws Exception {
        server.stop();
        ResponseInfo info = post("denglu", new UserDataParse(), "mobilePhone", "13800000001", "password", "123456");
        // A failed connection must still reach the handler, with a status outside the server's 0,
        // 1 and 2 and a non-empty message.
        assertTrue(info.status != 0 && info.status != 1 && info.status != 2);
        assertFalse(info.msg.isEmpty());
    }

    private UpdateInfo checkUpdate() throws Exception {
        RequestInfo info = request(new UpdateInfoParse(), "method1", "versionAndroid");
        ReqUtil.getInstance().requestPostJSON(new UpdateCallBack(info));
        return (UpdateInfo) reply();
    }

    private FileDownloadCallBack download(UpdateInfo update, File file) {
        // No parser, because the body is written to info.file; downUrl and fileSize come from the
        // update check.
        RequestInfo info = request(null);
        info.downUrl = update.url;
        info.file = file;
        info.fileSize = update.filesize;
        FileDownloadCallBack callBack = new FileDownloadCallBack(info);
        ReqUtil.getInstance().requestGet(callBack);
        return callBack;
    }

    private int lastWhat() {
        // The what of the latest message, or 0 when none has arrived.
        return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).what;
    }

    @Test
    public void apkDownloadMatchesTheReleaseMd5() throws Exception {
        UpdateInfo update = checkUpdate();
        assertEquals(1, update.status);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.apk");
        download(update, file);
        // what 2 marks a finished download; the file's length and its MD5, as lowercase hex
        // zero-padded to 32 digits by %032x, must then match the release.
        waitFor(() -> lastWhat() == 2);
        assertEquals(update.filesize, file.length());
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        assertEquals(update.md5, String.format("%032x", new BigInteger(1, digest)));
    }

    @Test
    public void stoppedDownloadEndsWithWhat4() throws Exception {
        UpdateInfo update = checkUpdate();
        // A server that takes the request and never answers: the call is still running when Stop() comes.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Set before download() so the request goes to the silent socket and hangs.
            System.setProperty(Constants.SERVER_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort());
            FileDownloadCallBack callBack = download(update, new File(RuntimeEnvironment.getApplication().getFilesDir(), "b.apk"));
            callBack.Stop();
            // A second Stop() must do no harm: the download still ends once, with what 4.
            callBack.Stop();
            waitFor(() -> lastWhat() == 4 || lastWhat() == 2);
        }
        // Checked after the socket is closed: the stopped download ended with 4, and no earlier
        // message reported completion (2).
        assertEquals(4, lastWhat());
        for (Message m : messages) {
            assertNotEquals(2, m.what);
        }
    }
}
