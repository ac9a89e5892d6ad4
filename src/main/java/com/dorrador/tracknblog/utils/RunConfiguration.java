package com.dorrador.tracknblog.utils;

/**
 * Where the app finds its servers. Each value comes from a Java system property and defaults to
 * this machine's loopback and the stand-in server's ports.
 */
public class RunConfiguration {

    /**
     * Base URL of the web site and REST API; ends with "/".
     */
    public static String apiUrl = withSlash(System.getProperty("tracknblog.apiUrl", "http://127.0.0.1:8080/"));

    /**
     * Host name of the live-tracking server (no scheme, no port).
     */
    public static String protoUrl = System.getProperty("tracknblog.protoUrl", "127.0.0.1");

    /**
     * Port of the live-tracking server.
     */
    public static int protoPort = Integer.parseInt(System.getProperty("tracknblog.protoPort", "10001"));

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
