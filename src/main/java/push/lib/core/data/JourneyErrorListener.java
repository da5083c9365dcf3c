package push.lib.core.data;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** A failed push server request: logged, nothing else to do. */
public class JourneyErrorListener implements Response.ErrorListener {

    public final PushNetwork network;

    public JourneyErrorListener(PushNetwork network) {
        this.network = network;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.w(PushNetwork.TAG, "Journey request failed", error);
    }
}
