/*
 * Checks that the revoke commands lift what was given: a lifted ban lets Bob join again, a lifted
 * mute lets Alex's chat reach Steve, and a removed warning is announced to Alex and to the
 * console, naming who removed it and why. It also checks the replies for an id already removed, an
 * id never used, a non-numeric id and a player with no ban.
 */
package com.rennolin.bans;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rennolin.bans.model.Punishment;
import com.rennolin.bans.model.PunishmentType;

import org.junit.jupiter.api.Test;

class RevokeCommandTest extends PluginTest {

    @Test
    void revokingLiftsThePunishmentAndNamesWhoAndWhy() throws Exception {
        start(null);
        // Steve joins as an op, so his /unban below passes the permission check, while Bans and
        // mutes here come from the console.
        run("join Steve 127.0.0.2 op", "join Alex 127.0.0.3", "ban Bob griefing", "mute Alex spam");
        assertTrue(run("cmd Steve /unban Bob appeal").contains(
                "[console] [Bans] Bob was unbanned by Steve: appeal"));
        assertTrue(run("join Bob 127.0.0.4").contains("Bob joined the game"));
        run("unmute Alex");
        assertTrue(run("chat Alex hi").contains("[to Steve] <Alex> hi"));

        Punishment warning = punish(PunishmentType.WARN, "Alex", Punishment.PERMANENT);
        String unwarn = run("unwarn " + warning.id() + " mistake");
        assertTrue(unwarn.contains("[to Alex] [Bans] One of your warnings was removed."));
        assertTrue(unwarn.contains("Warning #" + warning.id() + " of Alex was removed by Console: mistake"));

        // The first unwarn already lifted this warning, so the same id now finds nothing in
        // effect.
        assertTrue(run("unwarn " + warning.id()).contains("There is no warn in effect for " + warning.id()));
        assertTrue(run("unwarn 1").contains("There is no warn in effect for 1."));
        assertTrue(run("unwarn one").contains("Usage: /unwarn <id>"));
        assertTrue(run("unban Alex").contains("There is no ban in effect for Alex."));
    }
}
