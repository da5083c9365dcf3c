package push.lib.core.data;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;

/** Asks the push server for the current shortcut offer of this device. */
public class OfferRequest extends StringRequest {

    public OfferRequest(PushNetwork network, int method, String url, AdsResponseListener listener,
                        AdsErrorListener errorListener, Context context) {
        super(method, PushNetwork.withQuery(PushNetwork.serverUrl(url), PushNetwork.deviceParams(context)),
                listener, errorListener);
    }
}
