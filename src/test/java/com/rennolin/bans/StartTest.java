/*
 * Checks how the plug-in starts: in a fresh folder it writes config.yml, messages.yml and bans.db
 * under Bans, is enabled, and a muted player's chat is stopped with a notice. When the database
 * cannot be prepared, it logs a severe error, stays disabled and lets players join.
 */
package com.rennolin.bans;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rennolin.bans.model.Punishment;
import com.rennolin.bans.model.PunishmentType;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

class StartTest extends PluginTest {

    @Test
    void newFolderGetsItsFilesAndTheListenersWork() throws Exception {
        start(null);
        assertTrue(Files.isRegularFile(folder.resolve("Bans/config.yml")));
        assertTrue(Files.isRegularFile(folder.resolve("Bans/messages.yml")));
        assertTrue(Files.isRegularFile(folder.resolve("Bans/bans.db")));
        assertTrue(plugin.isEnabled());

        run("join Steve 127.0.0.2");
        punish(PunishmentType.MUTE, "Steve", Punishment.PERMANENT);
        assertTrue(run("chat Steve hi").contains("[to Steve] [Bans] You are muted permanently"));
    }

    @Test
    void storageThatCannotBeOpenedDisablesThePlugin() throws Exception {
        // The folder must exist before the database file can be created inside it ahead of the
        // start.
        Files.createDirectories(folder.resolve("Bans"));
        try (Connection connection = DriverManager.getConnection(
                "jdbc:sqlite:" + folder.resolve("Bans/bans.db"))) {
            // A view can't take the indexes that the schema creates.
            connection.createStatement().execute(
                    "CREATE VIEW bans_punishments AS SELECT 1 AS target_uuid");
        }
        start(null);
        // The line follows the stub server's log format of level name, colon and message.
        assertTrue(output.toString().contains("SEVERE: Could not open the storage"));
        assertFalse(plugin.isEnabled());
        // A join still goes through while the plug-in is disabled.
        assertTrue(run("join Steve 127.0.0.2").contains("Steve joined the game"));
    }
}
