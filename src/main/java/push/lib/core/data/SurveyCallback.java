package push.lib.core.data;

import android.util.Log;

import com.bravimex.library.firebase.CallbackRequestNotification;
import com.bravimex.library.firebase.MyJobService;

/** The push server's answer to a survey's answers: the survey job ends with it. */
public class SurveyCallback implements CallbackRequestNotification {

    public final MyJobService service;

    public SurveyCallback(MyJobService service) {
        this.service = service;
    }

    @Override
    public void requestCallback(boolean success, String result) {
        Log.d(PushNetwork.TAG, "survey recorded: " + success + " " + result);
        service.jobFinished(service.jobParams, false);
    }
}
