/*
 * Holds one message identifier, set in the constructor and exposed only through a read accessor.
 */
package com.cyratra.android.plus.notifications.push.models;

public class WakeUpContent {

    private String messageId;

    public WakeUpContent(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }
}
