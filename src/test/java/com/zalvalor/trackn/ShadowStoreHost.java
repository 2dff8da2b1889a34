package com.zalvalor.trackn;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.helper.HttpConnection;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Keeps every test off the app store: the update check's requests for the store's host go to
 * {@link #base}, a page on this machine (UpdateCheckTest serves one), or to a closed local port.
 * Registered for all tests in robolectric.properties.
 */
@Implements(Jsoup.class)
public class ShadowStoreHost {
    static String base = "http://localhost:9";
    static String asked;

    @Implementation
    protected static Connection connect(String url) {
        return HttpConnection.connect(url.replace("https://play.google.com", base));
    }
}
