/*
 * Checks the punish commands end to end, from the console and from an operator. A ban kicks,
 * announces and refuses logins until it runs out, and a second ban is turned down. A mute is told
 * to its target, warnings escalate to a mute once, and a kick reads no duration. Silent and
 * staff-only announcements skip ordinary players, and wrong use, a missing permission or a closed
 * database each get their message.
 */
package com.rennolin.bans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rennolin.bans.model.Punishment;
import com.rennolin.bans.model.PunishmentType;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class PunishCommandTest extends PluginTest {

    @Test
    void banKicksAnnouncesAndRefusesTheLoginUntilItEnds() throws Exception {
        start(null);
        run("join Steve 127.0.0.2 op", "join Alex 127.0.0.3");
        // "2s" parses to 2000 ms, so the ban ends two seconds from now and the 2100 ms sleep below
        // outlasts it.
        String ban = run("cmd Steve /ban Alex 2s griefing");
        assertTrue(ban.contains("[kick Alex] You are banned from this server for 2s."));
        assertTrue(ban.contains("[console] [Bans] Alex was banned for 2s by Steve: griefing"));
        assertTrue(run("join Alex 127.0.0.3").contains("[refused Alex] You are banned"));
        // A ban is exclusive, so the active one blocks a second and nothing new is stored; the
        // history keeps one entry.
        assertTrue(run("ban Alex").contains("[console] [Bans] Alex already has a ban in effect."));
        assertEquals(1, plugin.database().history(Bukkit.getOfflinePlayer("Alex").getUniqueId(), 10).size());

        Thread.sleep(2100);
        assertTrue(run("join Alex 127.0.0.3").contains("Alex joined the game"));
    }

    @Test
    void muteTellsTheTargetAndBlocksChat() throws Exception {
        start(null);
        run("join Alex 127.0.0.3");
        assertTrue(run("mute Alex 1h spam").contains("[to Alex] [Bans] You are muted for 1h. Reason: spam"));
        assertFalse(run("chat Alex hi").contains("<Alex> hi"));
    }

    @Test
    void warningsEscalateByTheLadderOnce() throws Exception {
        start(null);
        run("join Alex 127.0.0.3", "warn Alex one", "warn Alex two");
        String third = run("warn Alex three");
        assertTrue(third.contains("[to Alex] [Bans] You were warned by Console: three"));
        // The third warning adds a 1h mute with its own reason: three warnings plus the mute make
        // four entries. The fourth warning adds no second mute, giving five.
        assertTrue(third.contains("Alex was muted for 1h by Console: Reached 3 warnings"));
        assertFalse(run("warn Alex four").contains("was muted"));
        assertEquals(5, plugin.database().history(player("Alex").getUniqueId(), 10).size());
    }

    @Test
    void kickThrowsOutAndReadsNoDuration() throws Exception {
        start(null);
        run("join Alex 127.0.0.3");
        String kick = run("kick Alex 1h rude");
        // A kick skips duration parsing, so "1h" stays part of the reason and the stored kick is
        // permanent.
        assertTrue(kick.contains("[kick Alex] You were kicked from this server.\n\nReason: 1h rude"));
        assertTrue(kick.contains("Alex left the game"));
        Punishment stored = plugin.database().history(Bukkit.getOfflinePlayer("Alex").getUniqueId(), 1).get(0);
        assertEquals(PunishmentType.KICK, stored.type());
        assertTrue(stored.permanent());
    }

    @Test
    void silentOrPrivateAnnouncementsReachOnlyStaff() throws Exception {
        start(null);
        run("join Steve 127.0.0.2 op", "join Bob 127.0.0.4");
        // Bob is not an operator yet sees the public announcement; Alex being offline does not
        // stop a warning.
        assertTrue(run("warn Alex spam").contains("[to Bob] [Bans] Alex was warned by Console: spam\n"));
        // -s is removed wherever it stands, and the announcement then reaches only the console and
        // staff, marked silent.
        String silent = run("warn Alex -s spam");
        assertTrue(silent.contains("[console] [Bans] Alex was warned by Console: spam (silent)"));
        assertTrue(silent.contains("[to Steve] [Bans] Alex was warned by Console: spam (silent)"));
        assertFalse(silent.contains("[to Bob]"));

        server.shutdown();
        // With broadcast.public set to false, even a warning without -s goes only to staff and
        // carries the silent mark.
        start("broadcast:\n  public: false\n");
        run("join Steve 127.0.0.2 op", "join Bob 127.0.0.4");
        String staff = run("warn Carl spam");
        assertTrue(staff.contains("[to Steve] [Bans] Carl was warned by Console: spam (silent)"));
        assertFalse(staff.contains("[to Bob]"));
    }

    @Test
    void wrongUseGetsItsAnswer() throws Exception {
        start(null);
        run("join Bob 127.0.0.4");
        // "ban -s" leaves no player once -s is stripped, so punish answers with the usage. A bare
        // /history from the console is refused as players-only.
        assertTrue(run("ban -s").contains("[console] [Bans] Usage: /ban <player> [duration]"));
        assertTrue(run("alts").contains("Usage: /alts <player>"));
        assertTrue(run("history").contains("[console] [Bans] Only players can use this command."));
        assertTrue(run("cmd Bob /ban Alex").contains("[to Bob] You do not have permission"));

        // Closing the storage makes the next ban fail with a database error. The async wrapper
        // logs it as severe and tells the sender.
        plugin.database().close();
        String failed = run("ban Alex");
        assertTrue(failed.contains("[Bans] SEVERE: Database error"));
        assertTrue(failed.contains("[console] [Bans] The database failed"));
    }
}
