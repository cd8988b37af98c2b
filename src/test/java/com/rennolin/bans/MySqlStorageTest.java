/*
 * Runs the storage on MySQL after recreating an empty bans_test database. It checks that a ban
 * gets a generated id and is found active, and that shared addresses yield alternates. It then
 * checks that an unban ends the ban and that, after a restart on the same tables, the plug-in
 * enables and the revoke reason is kept.
 */
package com.rennolin.bans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rennolin.bans.model.Punishment;
import com.rennolin.bans.model.PunishmentType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

/** Needs a MariaDB or MySQL server on localhost that root may use without a password. */
class MySqlStorageTest extends PluginTest {

    /**
     * start writes this to config.yml before the plug-in loads.
     */
    private static final String CONFIG = "storage:\n  type: MYSQL\n  mysql:\n    database: bans_test\n";

    @Test
    void storageRunsOnMySql() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/", "root", "")) {
            // Dropping and recreating the database gives each run an empty schema, so ids and
            // alternates start fresh.
            connection.createStatement().execute("DROP DATABASE IF EXISTS bans_test");
            connection.createStatement().execute("CREATE DATABASE bans_test");
        }
        start(CONFIG);
        Punishment ban = punish(PunishmentType.BAN, "Alex", Punishment.PERMANENT);
        assertTrue(ban.id() > 0);
        assertEquals(ban.id(), plugin.database().findActive(ban.target(), PunishmentType.BAN).id());

        run("join Bob 127.0.0.3", "join Carl 127.0.0.3");
        UUID bob = Bukkit.getOfflinePlayer("Bob").getUniqueId();
        assertEquals("Carl", plugin.database().alts(bob, 45).get(0).name());

        run("unban Alex appeal");
        assertNull(plugin.database().findActive(ban.target(), PunishmentType.BAN));

        // The restart runs init against tables that already exist; isEnabled would be false had
        // init thrown, since Bans then disables itself.
        server.shutdown();
        start(CONFIG);
        assertTrue(plugin.isEnabled());
        assertEquals("appeal", plugin.database().history(ban.target(), 10).get(0).revokeReason());
    }
}
