// Stand-in for the Paper API, which no registry here serves: only what the plug-in calls.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;

/** The server console: it has every permission and prints what it receives. */
public class ConsoleCommandSender implements CommandSender {

    private final Server server;

    public ConsoleCommandSender(Server server) {
        this.server = server;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[console] " + Server.plain(message));
    }
}
