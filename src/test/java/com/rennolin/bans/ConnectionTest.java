/*
 * Checks login handling. Joins record each address, so accounts that share one show as alternates.
 * A banned player is refused with a permanent or a timed message, and a mute is cached at login
 * and dropped at quit.
 */
package com.rennolin.bans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rennolin.bans.model.Punishment;
import com.rennolin.bans.model.PunishmentType;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class ConnectionTest extends PluginTest {

    @Test
    void loginRecordsTheAddressAndRefusesBannedPlayers() throws Exception {
        start(null);
        run("join Steve 127.0.0.2", "join Alex 127.0.0.2", "quit Steve", "quit Alex");
        var alts = plugin.database().alts(Bukkit.getOfflinePlayer("Steve").getUniqueId(), 45);
        assertEquals("Alex", alts.get(0).name());

        punish(PunishmentType.BAN, "Steve", Punishment.PERMANENT);
        String refused = run("join Steve 127.0.0.2");
        assertTrue(refused.contains("[refused Steve] You are banned from this server.\n"));
        assertNull(player("Steve"));

        punish(PunishmentType.BAN, "Alex", 3_600_000);
        // A ban of 3,600,000 ms shows as 1h in the refusal.
        assertTrue(run("join Alex 127.0.0.2").contains("You are banned from this server for 1h."));
    }

    @Test
    void muteIsCachedAtLoginAndDroppedAtQuit() throws Exception {
        start(null);
        punish(PunishmentType.MUTE, "Steve", Punishment.PERMANENT);
        run("join Steve 127.0.0.2");
        Player steve = player("Steve");
        assertNotNull(plugin.punishments().activeMute(steve));
        run("quit Steve");
        // The stored mute remains, but the cache no longer holds it for the player who left.
        assertNull(plugin.punishments().activeMute(steve));
    }
}
