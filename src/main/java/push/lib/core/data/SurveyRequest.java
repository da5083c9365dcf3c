package push.lib.core.data;

import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.Map;

/** Sends the ids of the answers picked in a survey push. */
public class SurveyRequest extends StringRequest {

    private final String selectedIds;

    public SurveyRequest(PushNetwork network, int method, String url, SurveyResponseListener listener,
                         SurveyErrorListener errorListener, String selectedIds) {
        super(method, PushNetwork.serverUrl(url), listener, errorListener);
        this.selectedIds = selectedIds;
    }

    @Override
    protected Map<String, String> getParams() {
        return Collections.singletonMap("ids", selectedIds);
    }
}
