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

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The request plumbing: ReqUtil with its callbacks, the cookie session and the APK download. */
public class HttpTest extends ServerTest {
    private static final String URL = "https://www.app-server.example/interface/interface.php";
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }
    };

    private ResponseInfo post(String method, BaseParse parser, String... pairs) throws Exception {
        RequestInfo info = new RequestInfo();
        info.context = RuntimeEnvironment.getApplication();
        info.reqUrl = URL;
        info.parser = parser;
        info.reqDataMap = new HashMap<String, Object>();
        info.reqDataMap.put("method1", method);
        for (int i = 0; i < pairs.length; i += 2) {
            info.reqDataMap.put(pairs[i], pairs[i + 1]);
        }
        info.handler = handler;
        messages.clear();
        ReqUtil.getInstance().setReqInfo(info);
        ReqUtil.getInstance().requestPostJSON(new ResponseCallback(info));
        waitFor(() -> !messages.isEmpty());
        Thread.sleep(50);
        shadowIdle();
        assertEquals(1, messages.size());
        return (ResponseInfo) messages.get(0).obj;
    }

    private static void shadowIdle() {
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginOpensTheSessionThatAgentCallsNeed() throws Exception {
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
        Field instance = ReqUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals(1, post("shuaxinagent", new UserDataParse()).status);
    }

    @Test
    public void refusedConnectionReachesTheHandler() throws Exception {
        server.stop();
        ResponseInfo info = post("denglu", new UserDataParse(), "mobilePhone", "13800000001", "password", "123456");
        assertTrue(info.status != 0 && info.status != 1 && info.status != 2);
        assertFalse(info.msg.isEmpty());
    }

    private UpdateInfo checkUpdate() throws Exception {
        RequestInfo info = new RequestInfo();
        info.context = RuntimeEnvironment.getApplication();
        info.reqUrl = URL;
        info.parser = new UpdateInfoParse();
        info.reqDataMap = new HashMap<String, String>();
        info.reqDataMap.put("method1", "versionAndroid");
        info.handler = handler;
        messages.clear();
        ReqUtil.getInstance().setReqInfo(info);
        ReqUtil.getInstance().requestPostJSON(new UpdateCallBack(info));
        waitFor(() -> !messages.isEmpty());
        return (UpdateInfo) messages.get(0).obj;
    }

    private FileDownloadCallBack download(UpdateInfo update, File file) {
        RequestInfo info = new RequestInfo();
        info.context = RuntimeEnvironment.getApplication();
        info.downUrl = update.url;
        info.file = file;
        info.fileSize = update.filesize;
        info.handler = handler;
        messages.clear();
        ReqUtil.getInstance().setReqInfo(info);
        FileDownloadCallBack callBack = new FileDownloadCallBack(info);
        ReqUtil.getInstance().requestGet(callBack);
        return callBack;
    }

    @Test
    public void apkDownloadMatchesTheReleaseMd5() throws Exception {
        UpdateInfo update = checkUpdate();
        assertEquals(1, update.status);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.apk");
        download(update, file);
        waitFor(() -> !messages.isEmpty() && messages.get(messages.size() - 1).what == 2);
        assertEquals(update.filesize, file.length());
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(bytes.length, in.read(bytes));
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest(bytes)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        assertEquals(update.md5, hex.toString());
    }

    @Test
    public void stoppedDownloadEndsWithWhat4() throws Exception {
        UpdateInfo update = checkUpdate();
        FileDownloadCallBack callBack = download(update, new File(RuntimeEnvironment.getApplication().getFilesDir(), "b.apk"));
        callBack.Stop();
        callBack.Stop();
        waitFor(() -> !messages.isEmpty());
        Thread.sleep(200);
        shadowIdle();
        assertEquals(4, messages.get(messages.size() - 1).what);
        for (Message m : messages) {
            assertNotEquals(2, m.what);
        }
    }
}
