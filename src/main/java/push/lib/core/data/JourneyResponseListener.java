package push.lib.core.data;

import com.android.volley.Response;
import com.bravimex.library.firebase.CallbackRequestNotification;

/** Hands the push server's answer on to the callback. */
public class JourneyResponseListener implements Response.Listener<String> {

    public final PushNetwork network;
    public final CallbackRequestNotification callback;

    public JourneyResponseListener(PushNetwork network, CallbackRequestNotification callback) {
        this.network = network;
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        callback.requestCallback(true, response);
    }
}
