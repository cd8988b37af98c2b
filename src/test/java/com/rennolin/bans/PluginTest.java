package com.rennolin.bans;

import com.rennolin.bans.model.Punishment;
import com.rennolin.bans.model.PunishmentType;
import com.rennolin.bans.service.PunishmentService.Operator;

import console.Console;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the plug-in on the stand-in server in a new folder and runs console lines on it. */
abstract class PluginTest {

    @TempDir
    Path folder;
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    Server server;
    Bans plugin;

    /** Starts the plug-in; config, when given, is written to config.yml first. */
    void start(String config) throws Exception {
        if (config != null) {
            // Written under the plug-in's folder before loading, so saveDefaultConfig finds it and
            // leaves it as is.
            Files.createDirectories(folder.resolve("Bans"));
            Files.writeString(folder.resolve("Bans/config.yml"), config);
        }
        // Autoflush sends everything the server prints straight into output.
        server = new Server(new PrintStream(output, true, StandardCharsets.UTF_8));
        plugin = (Bans) server.load(folder.toFile());
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    /** Runs the lines as typed into the console and returns what they printed. */
    String run(String... lines) {
        // Cleared first, so only the output of these lines comes back.
        output.reset();
        for (String line : lines) {
            Console.handle(server, line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    Player player(String name) {
        return server.getPlayerExact(name);
    }

    /** A punishment of the named player from the console, lasting millis or PERMANENT. */
    Punishment punish(PunishmentType type, String name, long millis) throws SQLException {
        var target = Bukkit.getOfflinePlayer(name);
        return plugin.punishments().apply(type, target.getUniqueId(), target.getName(),
                new Operator(null, "Console"),
                millis == Punishment.PERMANENT ? millis : System.currentTimeMillis() + millis,
                "spam", false);
    }
}
