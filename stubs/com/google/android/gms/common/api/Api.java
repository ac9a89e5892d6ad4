/*
 * Stand-in for Google Play services' Api: names an API (such as Plus.API) that a GoogleApiClient
 * is built with, with O its options type.
 */
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
