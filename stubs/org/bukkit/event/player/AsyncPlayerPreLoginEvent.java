// Stand-in for the Paper API, which no registry here serves: only what the plug-in calls.
package org.bukkit.event.player;

import java.net.InetAddress;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.event.Event;

/** Called before a player joins; a disallowed login is refused with the kick message. */
public class AsyncPlayerPreLoginEvent extends Event {

    /**
     * Only two results here; Paper also has KICK_FULL, KICK_WHITELIST and KICK_OTHER.
     */
    public enum Result {
        ALLOWED, KICK_BANNED
    }

    private final String name;
    private final InetAddress address;
    private final UUID uniqueId;
    private Result result = Result.ALLOWED;
    private Component kickMessage = Component.empty();

    public AsyncPlayerPreLoginEvent(String name, InetAddress address, UUID uniqueId) {
        this.name = name;
        this.address = address;
        this.uniqueId = uniqueId;
    }

    public String getName() {
        return name;
    }

    public InetAddress getAddress() {
        return address;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public void disallow(Result result, Component message) {
        this.result = result;
        this.kickMessage = message;
    }

    public Result getLoginResult() {
        return result;
    }

    public Component kickMessage() {
        return kickMessage;
    }
}
