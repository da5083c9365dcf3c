package com.bravimex.library.firebase;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import push.lib.core.data.PushNotification;

import java.util.ArrayList;
import java.util.List;

public class NotificationCallback implements CallbackRequestNotification{

    public final MyJobService service;

    public NotificationCallback(MyJobService service) {
        this.service = service;
    }

    @Override
    public void requestCallback(boolean success, String content) {
        Log.d("firebase-MyJobService", "request notification  callback : " + content);
        if (success) {
            boolean loading = false;
            try {
                JSONObject object = JSON.parseObject(content);
                if (object == null) {
                    return;
                }
                PushNotification push = PushNotification.fromJson(object);
                if (push.title == null || push.content == null) {
                    return;
                }
                List<String> urls = new ArrayList<String>();
                if (push.messages != null && push.messages.size() > 0) {
                    for (int i = 0; i < push.messages.size(); i++) {
                        urls.add(push.messages.get(i).getPic());
                        Log.i("firebase-MyJobService", "loadImage "+i+" pic="+push.messages.get(i).getPic());
                    }
                }

                new Thread(new ImageLoadTask(this,urls,push)).start();
                loading = true;
            } catch (JSONException je) {
                je.printStackTrace();
            } finally {
                // Once the images load, their callback ends the job.
                if (!loading) {
                    service.jobFinished(service.jobParams, false);
                }
            }
        } else {
            service.jobFinished(service.jobParams, false);
        }
    }
}
