package push.lib.core.data;

import com.android.volley.Response;

/** Hands the push server's answer on to the callback. */
public class SurveyResponseListener implements Response.Listener<String> {

    public final PushNetwork network;
    public final SurveyCallback callback;

    public SurveyResponseListener(PushNetwork network, SurveyCallback callback) {
        this.network = network;
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        callback.requestCallback(true, response);
    }
}
