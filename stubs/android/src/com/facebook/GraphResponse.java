// Plain stand-in for the Facebook SDK's GraphResponse that lets the app's code run; the real service is not
// available here.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{GraphResponse " + (error != null ? "error: " + error : jsonObject) + "}";
    }
}
