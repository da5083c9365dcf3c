/*
 * Builds the JSON payload {"user":{"agent":…,"id":…}} from two strings.
 */
package com.cyratra.android.hotkeywords.model;

import org.json.JSONObject;

public class RequestBody {

    private static final String AGENT = "agent";
    private static final String ID = "id";
    private static final String USER = "user";

    private final String agent;
    private final String id;

    public RequestBody(String agent, String id) {
        this.agent = agent;
        this.id = id;
    }

    /**
     * Returns null only when a put throws. A null agent or id leaves that key out, because
     * JSONObject.put removes the mapping for a null value.
     */
    public JSONObject generateRequestBody () {
        JSONObject user = new JSONObject();
        JSONObject requestBody = new JSONObject();

        try {

            user.put(AGENT, this.agent);
            user.put(ID, this.id);

            requestBody.put(USER, user);

            return requestBody;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
