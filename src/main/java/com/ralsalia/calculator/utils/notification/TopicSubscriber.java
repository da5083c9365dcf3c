package com.ralsalia.calculator.utils.notification;

public interface TopicSubscriber<T> {
    void onEvent(String topic, T event);
}
