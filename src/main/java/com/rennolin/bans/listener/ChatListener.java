package com.rennolin.bans.listener;

import com.rennolin.bans.Bans;
import com.rennolin.bans.model.Punishment;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Locale;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

/**
 * Blocks chat and the configured commands for muted players.
 */
public class ChatListener implements Listener {

    private final Bans plugin;

    public ChatListener(Bans plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        Punishment mute = plugin.punishments().activeMute(event.getPlayer());
        if (mute == null) {
            return;
        }
        event.setCancelled(true);

        Player player = event.getPlayer();
        player.sendMessage(plugin.messages().prefix()
                .append(plugin.messages().render(mute.permanent() ? "muted" : "muted-temp",
                        plugin.punishments().tags(mute))));
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        String command = event.getMessage().substring(1).split(" ", 2)[0].toLowerCase(Locale.ROOT);
        int namespace = command.indexOf(':');
        if (namespace != -1) {
            // "/minecraft:tell" must not slip past a block on "tell" through its namespace.
            command = command.substring(namespace + 1);
        }

        if (!plugin.getConfig().getStringList("mute.blocked-commands").contains(command)) {
            return;
        }
        if (plugin.punishments().activeMute(player) == null) {
            return;
        }
        event.setCancelled(true);
        plugin.messages().send(player, "muted-command");
    }
}
