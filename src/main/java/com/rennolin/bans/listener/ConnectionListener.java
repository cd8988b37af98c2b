package com.rennolin.bans.listener;

import com.rennolin.bans.Bans;
import com.rennolin.bans.model.Punishment;
import com.rennolin.bans.model.PunishmentType;

import java.sql.SQLException;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ConnectionListener implements Listener {

    private final Bans plugin;

    public ConnectionListener(Bans plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        try {
            plugin.database().touch(event.getUniqueId(), event.getName(),
                    event.getAddress().getHostAddress());
        } catch (SQLException exception) {
            // A failed address record does not stop the login.
            plugin.getLogger().severe("Could not record the address of " + event.getName()
                    + ": " + exception.getMessage());
        }

        try {
            Punishment ban = plugin.database().findActive(event.getUniqueId(), PunishmentType.BAN);
            if (ban != null) {
                event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED,
                        plugin.messages().renderLines(ban.permanent() ? "screen.BAN" : "screen.BAN_TEMP",
                                plugin.punishments().tags(ban)));
                return;
            }
            plugin.punishments().cache(event.getUniqueId(),
                    plugin.database().findActive(event.getUniqueId(), PunishmentType.MUTE));
        } catch (SQLException exception) {
            // On a database failure the player is let in.
            plugin.getLogger().severe("Could not check punishments for " + event.getName()
                    + ": " + exception.getMessage());
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.punishments().uncache(event.getPlayer().getUniqueId());
    }
}
