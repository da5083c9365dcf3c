// Stand-in for the content SDK's parent SDK (not served): the publisher an event is reported for.
package com.cyratra.android;

public class PublisherInfo {

    private final String publisherName;
    private String apiKey;

    public PublisherInfo(String publisherName) {
        this.publisherName = publisherName;
    }

    public PublisherInfo setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    @Override
    public String toString() {
        return "PublisherInfo{publisherName=" + publisherName + ", apiKey=" + apiKey + "}";
    }
}
