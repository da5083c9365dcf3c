package push.lib.core.data;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** A failed push server request: logged, nothing else to do. */
public class AdsErrorListener implements Response.ErrorListener {

    public final PushNetwork network;

    public AdsErrorListener(PushNetwork network) {
        this.network = network;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.w(PushNetwork.TAG, "Ads request failed", error);
    }
}
