/*
 * Immutable event that MyApplication posts on EventBus: a type plus an optional byte payload. The
 * payload is the raw notification for BT_NOTIFY_MESSAGE and null for every other type
 * MyApplication posts.
 */
package com.ixlevex.sinks.eventbus;

public class MessageEvent {

    public enum EventType {
        IS_NEW_VERSION, IS_OLD_VERSION, BT_DISCONNECTED_SOCK_LEFT, BT_DISCONNECTED_SOCK_RIGHT,
        BT_CONNECTED_SOCK_LEFT, BT_CONNECTED_SOCK_RIGHT, BT_AUTO_CONNECTED, BT_NOTIFY_MESSAGE
    }

    private final EventType eventType;
    private final byte[] bytesInfo;

    public MessageEvent(EventType eventType, byte[] bytesInfo) {
        this.eventType = eventType;
        this.bytesInfo = bytesInfo;
    }

    public EventType getEventType() {
        return eventType;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getBytesInfo() {
        return bytesInfo;
    }
}
