package com.obsatro.navui.api;

import org.json.JSONObject;

/**
 * One message between the client and the navigation app: the JSON request and the API level of
 * the SDK that built it.
 */
public class ApiMessage {

    private final JSONObject payload;
    private final int apiLevel;

    public ApiMessage(JSONObject payload, int apiLevel) {
        this.payload = payload;
        this.apiLevel = apiLevel;
    }

    public JSONObject getPayload() {
        return payload;
    }
}
