// Stand-in for the Paper API, which no registry here serves: only what the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

/** An online player. An op has every permission, anybody else none. */
public class Player implements HumanEntity, CommandSender, OfflinePlayer {

    private final Server server;
    private final UUID uuid;
    private final String name;
    private final boolean op;
    private final Inventory inventory;
    private Inventory open;

    public Player(Server server, UUID uuid, String name, boolean op) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
        this.op = op;
        this.inventory = new Inventory(this, 36, Component.text(name));
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Non-ops are denied even permissions that default to true for everyone, unlike Bukkit.
     */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[to " + name + "] " + Server.plain(message));
    }

    /** Shows the screen and makes the player leave. */
    public void kick(Component message) {
        server.print("[kick " + name + "] " + Server.plain(message));
        server.quit(this);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** The menu the player has open, or null. */
    public Inventory getOpenInventory() {
        return open;
    }

    public void openInventory(Inventory inventory) {
        open = inventory;
    }

    public void closeInventory() {
        open = null;
    }
}
