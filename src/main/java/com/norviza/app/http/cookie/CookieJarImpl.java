/*
 * Connects OkHttp's cookie handling to PersistentCookieStore. Cookies from every response are
 * passed to the store, and each request receives the store's unexpired cookies that match its URL.
 */
package com.norviza.app.http.cookie;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The OkHttp side of PersistentCookieStore.
 */
public class CookieJarImpl implements CookieJar {
    private final PersistentCookieStore store;

    public CookieJarImpl(PersistentCookieStore store) {
        this.store = store;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        store.add(cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return store.get(url);
    }
}
