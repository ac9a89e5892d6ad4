package com.dorrador.tracknblog.api.http;

/**
 * Body of the requests whose answer the app does not read. Has no fields, so Gson reads nothing
 * into it.
 */
public class Response {
}
