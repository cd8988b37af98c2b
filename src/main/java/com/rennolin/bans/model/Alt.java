package com.rennolin.bans.model;

import java.util.UUID;

/**
 * One known alternate account — a different player seen from the same address.
 *
 * @param uuid           the alternate account's uuid
 * @param name           its last known nickname
 * @param lastSeen       when it was last online, epoch millis
 * @param sharedAddresses how many addresses the two accounts have in common
 * @param banned         whether it currently has an active ban
 * @param muted          whether it currently has an active mute
 */
public record Alt(UUID uuid, String name, long lastSeen, int sharedAddresses,
                  boolean banned, boolean muted) {

    /**
     * Message key with the alternate account's status: clean, banned, or muted.
     */
    public String statusKey() {
        // Ban is checked first, so an account that is both banned and muted reports the banned
        // status.
        if (banned) {
            return "alts.status-banned";
        }
        return muted ? "alts.status-muted" : "alts.status-clean";
    }
}
