/*
 * Immutable record of a teleport request between two players, stamped at creation so callers can
 * check it against a timeout.
 */
package dev.brivitec.whereami.models;

import java.util.UUID;

public class TeleportRequest {
    private final UUID sender;
    private final UUID receiver;
    private final boolean isHere;
    private final long timestamp;

    public TeleportRequest(UUID sender, UUID receiver, boolean isHere) {
        this.sender = sender;
        this.receiver = receiver;
        this.isHere = isHere;
        this.timestamp = System.currentTimeMillis();
    }

    public UUID getSender() { return sender; }
    public UUID getReceiver() { return receiver; }
    public boolean isHere() { return isHere; }
    public long getTimestamp() { return timestamp; }

    /**
     * Elapsed milliseconds are compared with timeoutSeconds times 1000; at exactly the limit it is
     * not yet expired.
     */
    public boolean isExpired(long timeoutSeconds) {
        return System.currentTimeMillis() - timestamp > timeoutSeconds * 1000;
    }
}
