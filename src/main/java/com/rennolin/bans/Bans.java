/*
 * Starts and stops the plug-in. onEnable writes the default config.yml and messages.yml, loads the
 * texts and opens the storage. Only after the storage opens does it build the punishment service,
 * register the connection, chat and menu listeners, and route all ten staff commands to one
 * StaffCommand. If the storage fails, the plug-in disables itself and returns before any listener
 * or command is set up. Listeners and commands reach the services through the plugin's accessors,
 * and onDisable closes the storage when one was created.
 */
package com.rennolin.bans;

import com.rennolin.bans.command.StaffCommand;
import com.rennolin.bans.gui.GuiListener;
import com.rennolin.bans.listener.ChatListener;
import com.rennolin.bans.listener.ConnectionListener;
import com.rennolin.bans.service.MessageService;
import com.rennolin.bans.service.PunishmentService;
import com.rennolin.bans.storage.Database;

import java.sql.SQLException;
import java.util.List;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's main class: opens the storage, registers the listeners and sets the
 * command executors.
 */
public class Bans extends JavaPlugin {

    private MessageService messages;
    private Database database;
    private PunishmentService punishments;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // The false flag keeps an edited messages.yml from being overwritten; the file must be on
        // disk before MessageService reads it on the next line.
        saveResource("messages.yml", false);
        messages = new MessageService(this);

        database = new Database(this);
        try {
            database.init();
        } catch (SQLException exception) {
            // onDisable closes what init opened before it failed.
            getLogger().severe("Could not open the storage: " + exception.getMessage());
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // The service is built only after init succeeds, so punishments() stays null when the
        // storage could not open.
        punishments = new PunishmentService(this);

        PluginManager manager = getServer().getPluginManager();
        manager.registerEvents(new ConnectionListener(this), this);
        manager.registerEvents(new ChatListener(this), this);
        manager.registerEvents(new GuiListener(), this);

        StaffCommand staff = new StaffCommand(this);
        for (String command : List.of("ban", "mute", "warn", "kick", "unban", "unmute", "unwarn",
                "history", "alts", "clearhistory")) {
            // Each name must be declared as a plug-in command, or getCommand returns null and this
            // line throws.
            getCommand(command).setExecutor(staff);
        }
    }

    @Override
    public void onDisable() {
        // This check covers a disable that comes before the storage object was created.
        if (database != null) {
            database.close();
        }
    }

    public MessageService messages() {
        return messages;
    }

    public Database database() {
        return database;
    }

    public PunishmentService punishments() {
        return punishments;
    }
}
