// Stand-in for the content SDK's parent SDK (not served): its network layer, one HttpManager
// shared by every caller and the device's network state.
package com.cyratra.android.global_components.network;

import android.content.Context;

import com.cyratra.lightnetwork.State;
import com.cyratra.lightnetwork.protocols.http.HttpManager;

public class NetworkManager {

    private final HttpManager httpManager = new HttpManager();
    private final State state;

    public NetworkManager(Context context) {
        state = new State(context);
    }

    public HttpManager getHttpManager() {
        return httpManager;
    }

    public State getState() {
        return state;
    }
}
