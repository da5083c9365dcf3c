package com.beltara.hoood.transport;

/**
 * Answer of a {@link BeltaraSendRequest}: the HTTP status code and text, or the failure that kept
 * the request from completing. Called on the pool thread that ran the request.
 */
public interface BeltaraResponseCallback {

    void onResponse(int code, String response);

    void onFailure(Exception e);
}
