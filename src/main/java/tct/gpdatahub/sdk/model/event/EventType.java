package tct.gpdatahub.sdk.model.event;

/**
 * Types of the events whose data an upload carries.
 */
public class EventType {
    public static final int DEFAULT = 0;

    public static String getName(int type) {
        return type == DEFAULT ? "default" : "event_" + type;
    }
}
