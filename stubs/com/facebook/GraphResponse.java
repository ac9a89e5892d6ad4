/*
 * Stand-in for the Facebook SDK's GraphResponse: the JSON object a Graph request answered, or
 * the error it failed with.
 */
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {

    private final JSONObject object;
    private final FacebookException error;

    GraphResponse(JSONObject object, FacebookException error) {
        this.object = object;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    public FacebookException getError() {
        return error;
    }
}
