package com.teldatix.guardiancloud.util;

import android.net.Uri;

/** Helpers for the web pages the app opens. */
public class UrlUtil {
    /** Whether the url's host is the given host (letter case ignored). */
    public static boolean isHostEqualTo(String url, String host) {
        return url != null && host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /** The url with the login token added as the query parameter "token". */
    public static String addTokenToUrl(String url, String token) {
        return Uri.parse(url).buildUpon().appendQueryParameter("token", token == null ? "" : token)
                .build().toString();
    }
}
