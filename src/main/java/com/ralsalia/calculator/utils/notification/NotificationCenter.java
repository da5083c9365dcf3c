package com.ralsalia.calculator.utils.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process publish/subscribe by topic name. Events reach subscribers on the main thread: at
 * once when published there, otherwise posted to it.
 */
public class NotificationCenter {
    private static final NotificationCenter DEFAULT = new NotificationCenter();
    private final Map<String, List<TopicSubscriber>> mSubscribers = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static NotificationCenter defaultCenter() {
        return DEFAULT;
    }

    public synchronized void subscriber(String topic, TopicSubscriber subscriber) {
        List<TopicSubscriber> list = mSubscribers.get(topic);
        if (list == null) {
            list = new ArrayList<>();
            mSubscribers.put(topic, list);
        }
        if (!list.contains(subscriber)) {
            list.add(subscriber);
        }
    }

    public synchronized void unsubscribe(String topic, TopicSubscriber subscriber) {
        List<TopicSubscriber> list = mSubscribers.get(topic);
        if (list != null) {
            list.remove(subscriber);
        }
    }

    public void publish(final String topic, final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(topic, event);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(topic, event);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(String topic, Object event) {
        List<TopicSubscriber> targets;
        synchronized (this) {
            List<TopicSubscriber> list = mSubscribers.get(topic);
            if (list == null) {
                return;
            }
            targets = new ArrayList<>(list);
        }
        for (TopicSubscriber subscriber : targets) {
            subscriber.onEvent(topic, event);
        }
    }
}
