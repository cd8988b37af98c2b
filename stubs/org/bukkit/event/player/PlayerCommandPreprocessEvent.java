// Stand-in for the Paper API, which no registry here serves: only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** A player typed a command; the message starts with the slash. */
public class PlayerCommandPreprocessEvent extends PlayerEvent implements Cancellable {

    private final String message;

    public PlayerCommandPreprocessEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
