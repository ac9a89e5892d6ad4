/*
 * Stand-in for google-http-client's NetHttpTransport, which only the Google ID token verifier
 * stand-in is handed; it opens no connection.
 */
package com.google.api.client.http.javanet;

public class NetHttpTransport {
}
