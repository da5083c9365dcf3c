package push.lib.core.data;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/** Asks the push server for this user's journey pushes, with the FCM token and the start time. */
public class JourneyRequest extends StringRequest {

    private final Map<String, String> params;

    public JourneyRequest(PushNetwork network, int method, String url, JourneyResponseListener listener,
                          JourneyErrorListener errorListener, Context context, String vfcm, String serverTime) {
        super(method, PushNetwork.serverUrl(url), listener, errorListener);
        params = PushNetwork.deviceParams(context);
        params.put("vfcm", vfcm == null ? "" : vfcm);
        params.put("server_time", serverTime == null ? "" : serverTime);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
