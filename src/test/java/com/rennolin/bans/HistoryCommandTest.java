/*
 * Drives /history, /alts and /clearhistory through console lines and reads the menus back with
 * "view". It covers the status each history entry shows, paging across 45-entry pages and the
 * latest-punishments menu across targets. It also covers alternate accounts found through shared
 * addresses, and clearing a history while the addresses stay and chat works again.
 */
package com.rennolin.bans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rennolin.bans.model.Punishment;
import com.rennolin.bans.model.PunishmentType;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class HistoryCommandTest extends PluginTest {

    @Test
    void historyMenuShowsEachEntryWithItsStatusInPages() throws Exception {
        start(null);
        // Ids follow insertion: ban #1, mute #2, warn #3, kick #4. The unban only marks #1 as
        // revoked, so the warning inserted below becomes #5.
        run("join Steve 127.0.0.2 op", "ban Alex 2h griefing", "cmd Steve /unban Alex appeal",
                "mute Alex", "warn Alex 1d late", "kick Alex rude");
        UUID alex = Bukkit.getOfflinePlayer("Alex").getUniqueId();
        long now = System.currentTimeMillis();
        // The warning was created two hours ago and expired an hour ago, so it shows Length: 1h
        // and Expired. It still lands in slot 0, so the order does not follow creation time.
        plugin.database().insert(new Punishment(0, PunishmentType.WARN, alex, "Alex", "old", null,
                "Console", now - 7_200_000, now - 3_600_000, true, null, 0, null, false));

        run("cmd Steve /history Alex");
        String menu = run("view Steve");
        assertTrue(menu.startsWith("[menu Steve] History of Alex\n  0: PAPER WARN #5 | Reason: old | By: Console"));
        assertTrue(menu.contains("Length: 1h | Expired"));
        assertTrue(menu.contains("LEATHER_BOOTS KICK #4 | Reason: rude | By: Console"));
        assertTrue(menu.contains("Executed"));
        assertTrue(menu.contains("Length: 1d | Active until"));
        assertTrue(menu.contains("BOOK MUTE #2 | Reason: No reason given"));
        assertTrue(menu.contains("Active, permanent"));
        assertTrue(menu.contains("Reason: griefing | By: Console | Date: "));
        assertTrue(menu.contains("Length: 2h | Revoked by Steve: appeal"));
        // A single player's history leaves out the Player line that the latest-punishments menu
        // shows.
        assertFalse(menu.contains("Player:"));

        // 45 more entries make 50, one more page than 45 holds. Page 2 gets 50 - 45 = 5 entries,
        // with the oldest, ban #1, in slot 4.
        for (int i = 0; i < 45; i++) {
            plugin.database().insert(new Punishment(0, PunishmentType.KICK, alex, "Alex", "filler", null,
                    "Console", now, Punishment.PERMANENT, true, null, 0, null, false));
        }
        // Slot 53 holds the next-page arrow on page 1, and slot 45 holds the previous-page arrow
        // on page 2.
        run("cmd Steve /history Alex", "click Steve 53");
        String second = run("view Steve");
        assertTrue(second.contains("  4: BARRIER BAN #1"));
        assertTrue(second.contains("  45: ARROW Previous page | Page 2 of 2"));
        assertFalse(second.contains("Next page"));
        run("click Steve 45");
        assertTrue(run("view Steve").contains("  53: ARROW Next page | Page 1 of 2"));
    }

    @Test
    void latestPunishmentsShowEveryTargetNewestFirst() throws Exception {
        start(null);
        // Without a player, /history lists every target newest first and names each entry's
        // player.
        run("join Steve 127.0.0.2 op", "warn Alex spam", "kick Bob rude", "cmd Steve /history");
        String menu = run("view Steve");
        assertTrue(menu.contains("[menu Steve] Latest punishments\n  0: LEATHER_BOOTS KICK #2 | Player: Bob"));
        assertTrue(menu.contains("  1: PAPER WARN #1 | Player: Alex"));
    }

    @Test
    void altsMenuListsAccountsThatSharedAnAddressWithTheirStatus() throws Exception {
        start(null);
        run("join Steve 127.0.0.2 op", "join Alex 127.0.0.3", "quit Alex", "join Alex 127.0.0.4",
                "join Bob 127.0.0.3", "quit Bob", "join Bob 127.0.0.4", "join Carl 127.0.0.4",
                "join Dave 127.0.0.5", "ban Carl", "cmd Steve /alts Alex");
        String menu = run("view Steve");
        assertTrue(menu.startsWith("[menu Steve] Alternate accounts of Alex\n"));
        assertTrue(menu.contains("PLAYER_HEAD Bob | Status: clean | Last seen: "));
        assertTrue(menu.contains("| Shared addresses: 2"));
        assertTrue(menu.contains("PLAYER_HEAD Carl | Status: banned"));
        assertFalse(menu.contains("Dave"));
    }

    @Test
    void clearHistoryDeletesTheEntriesAndKeepsTheAddresses() throws Exception {
        start(null);
        run("join Alex 127.0.0.3", "join Bob 127.0.0.3", "warn Alex spam", "mute Alex");
        // Only the warning and the mute were stored, hence 2. Chat works afterwards because
        // clearing also drops the cached mute.
        assertTrue(run("clearhistory Alex").contains("[console] [Bans] Deleted 2 entries of the history of Alex."));
        assertEquals(0, plugin.database().history(player("Alex").getUniqueId(), 10).size());
        // The recorded addresses survive the clearing, so Bob is still found as an alternate.
        assertEquals("Bob", plugin.database().alts(player("Alex").getUniqueId(), 45).get(0).name());
        assertTrue(run("chat Alex hi").contains("<Alex> hi"));
    }
}
