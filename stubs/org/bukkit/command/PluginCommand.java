// Stand-in for the Paper API, which no registry here serves: only what the plug-in calls.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

/** A command declared in plugin.yml: its permission is checked before its executor runs. */
public class PluginCommand extends Command {

    private final String permission;
    private CommandExecutor executor;

    public PluginCommand(String name, String permission) {
        super(name);
        this.permission = permission;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /**
     * Unlike Bukkit, this runs even when the plug-in is disabled.
     */
    public void execute(CommandSender sender, String label, String[] args) {
        if (permission != null && !sender.hasPermission(permission)) {
            sender.sendMessage(Component.text("You do not have permission to use this command."));
        } else if (executor != null) {
            executor.onCommand(sender, this, label, args);
        }
    }
}
