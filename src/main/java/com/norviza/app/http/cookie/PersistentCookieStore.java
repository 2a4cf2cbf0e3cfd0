/*
 * Holds the app's HTTP cookies in an in-memory map keyed by name, domain and path, and writes each
 * change through to private SharedPreferences. The constructor rebuilds the map from the saved
 * entries. add stores or removes the cookies from a response, and get returns the ones a request
 * needs while purging expired ones from both places. add and get lock on the instance because
 * OkHttp calls them from its worker threads.
 */
package com.norviza.app.http.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies kept in memory and mirrored into SharedPreferences "cookie_store" (one entry per cookie,
 * key name@domain/path, value the hex of a serialized SerializableOkHttpCookies), so the server
 * session survives a restart. Session cookies are kept too: the PHP session has no expiry date.
 */
public class PersistentCookieStore {
    private static final String PREFS_NAME = "cookie_store";

    private final SharedPreferences prefs;
    /**
     * Insertion order is kept, so get returns matches in the order they were first stored;
     * replacing an existing key keeps its position.
     */
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // An entry that fails to decode is skipped but left in the preferences, so it is tried
            // again on every later construction.
            Cookie cookie = decode(String.valueOf(entry.getValue()));
            if (cookie != null) {
                cookies.put(entry.getKey(), cookie);
            }
        }
    }

    /** Stores or replaces each cookie; an expired one deletes the stored cookie of the same name. */
    public synchronized void add(List<Cookie> list) {
        SharedPreferences.Editor editor = prefs.edit();
        long now = System.currentTimeMillis();
        for (Cookie cookie : list) {
            String key = key(cookie);
            // OkHttp gives a session cookie a far-future expiresAt, so it takes the else branch; a
            // server deleting a cookie sends a past expiry, which lands here.
            if (cookie.expiresAt() < now) {
                cookies.remove(key);
                editor.remove(key);
            } else {
                cookies.put(key, cookie);
                // If serialization fails, the cookie still serves requests in this process but is
                // gone after a restart.
                String hex = encode(cookie);
                if (hex != null) {
                    editor.putString(key, hex);
                }
            }
        }
        // apply writes asynchronously, so requests made right afterwards rely on the in-memory
        // map, not on the preferences file.
        editor.apply();
    }

    /** The unexpired cookies that match url; expired ones are dropped on the way. */
    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        SharedPreferences.Editor editor = null;
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Cookie> entry = it.next();
            Cookie cookie = entry.getValue();
            if (cookie.expiresAt() < now) {
                it.remove();
                // An editor is created only when something has expired, so a plain lookup writes
                // nothing.
                editor = editor == null ? prefs.edit() : editor;
                editor.remove(entry.getKey());
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        if (editor != null) {
            editor.apply();
        }
        return result;
    }

    private static String key(Cookie cookie) {
        // For example, a cookie named a with domain d and path / gives the key "a@d/"; the same
        // name under another path is a separate entry.
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    private static String encode(Cookie cookie) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new SerializableOkHttpCookies(cookie));
            out.close();
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes.toByteArray()) {
                // Each byte becomes two lowercase hex digits, so the string is twice the byte
                // length, which decode relies on.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e("hm", "cookie encode failed", e);
            return null;
        }
    }

    private static Cookie decode(String hex) {
        try {
            // Reads two characters per byte, so an odd trailing character is ignored; any
            // malformed pair throws into the catch, which returns null.
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Cookie cookie = ((SerializableOkHttpCookies) in.readObject()).getCookies();
            in.close();
            return cookie;
        } catch (Exception e) {
            Log.e("hm", "cookie decode failed", e);
            return null;
        }
    }
}
