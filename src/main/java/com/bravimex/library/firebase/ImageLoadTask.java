package com.bravimex.library.firebase;

import push.lib.core.data.PushNotification;

import java.util.List;

public class ImageLoadTask implements Runnable{
    public final NotificationCallback callback;
    public final List urls;
    public final PushNotification push;
    public ImageLoadTask(NotificationCallback notificationCallback, List imgUrls, PushNotification notification) {
        this.callback = notificationCallback;
        this.urls=imgUrls;
        this.push = notification;
    }

    @Override
    public void run() {
        MyJobService.loadImages(callback.service,urls,new ImageLoadCallback(this));
    }
}
