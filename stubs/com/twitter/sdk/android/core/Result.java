/*
 * Stand-in for Twitter Kit's Result: the data a successful call gave, with its HTTP response when
 * there was one.
 */
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;
    public final retrofit2.Response response;

    public Result(T data, retrofit2.Response response) {
        this.data = data;
        this.response = response;
    }
}
