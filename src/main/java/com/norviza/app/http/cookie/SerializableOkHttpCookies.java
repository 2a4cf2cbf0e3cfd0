/*
 * Wraps an OkHttp cookie so it can go through Java serialization. Both cookie fields are
 * transient, so only the private writeObject and readObject hooks carry data: one writes the
 * cookie's fields in a fixed order, the other reads them back and rebuilds a cookie with
 * Cookie.Builder. getCookies prefers the rebuilt cookie when there is one.
 */
package com.norviza.app.http.cookie;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

/**
 * This class is Cookies Entity Class
 */
public class SerializableOkHttpCookies implements Serializable {

    /**
     * Set only by the constructor; after deserialization it stays null, because transient fields
     * are skipped and readObject does not assign it.
     */
    private transient final Cookie cookies;
    private transient Cookie clientCookies;

    public SerializableOkHttpCookies(Cookie cookies) {
        this.cookies = cookies;
    }

    public Cookie getCookies() {
        Cookie bestCookies = cookies;
        if (clientCookies != null) {
            bestCookies = clientCookies;
        }
        return bestCookies;
    }

    //cookies Convert to Serializable, writeObject
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The field order here must match the read order in readObject exactly.
        Cookie cookies = getCookies();
        out.writeObject(cookies.name());
        out.writeObject(cookies.value());
        out.writeLong(cookies.expiresAt());
        out.writeObject(cookies.domain());
        out.writeObject(cookies.path());
        out.writeBoolean(cookies.secure());
        out.writeBoolean(cookies.httpOnly());
        out.writeBoolean(cookies.hostOnly());
        out.writeBoolean(cookies.persistent());
    }

    //Deserialization time from writeObject
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        Cookie.Builder builder = new Cookie.Builder();
        builder.name((String) in.readObject());
        builder.value((String) in.readObject());
        builder.expiresAt(in.readLong());

        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        // The persistent flag is read only to keep the stream in step; its value is not passed to
        // the builder.
        in.readBoolean();

        // A host-only cookie is rebuilt with hostOnlyDomain, so it still matches only its exact
        // host.
        builder = hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);
        builder = builder.path(path);
        builder = secure ? builder.secure() : builder;
        builder = httpOnly ? builder.httpOnly() : builder;

        clientCookies = builder.build();
    }
}
