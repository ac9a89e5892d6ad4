/*
 * Turns server-relative image paths and country codes into absolute URLs on SERVER_URL.
 */
package com.dorrador.tracknblog.api.http;

public class UrlResolver {
    /**
     * Anything starting with http, including https, is returned as is. Other values get SERVER_URL
     * prepended, and a null url becomes SERVER_URL followed by the text null.
     */
    public static String getImageUrl(String url) {
        if (url == null || !url.startsWith("http")) {
            return ApiRequest.SERVER_URL + url;
        }
        return url;
    }

    public static String getFlagPicUrl(String countryCode) {
        // The whole URL is lowercased, server part included, so UA gives static/flags/ua.gif under
        // the server.
        return (ApiRequest.SERVER_URL + "static/flags/" + countryCode + ".gif").toLowerCase();
    }
}
