/*
 * Checks that a timed mute blocks chat and listed private-message commands, including a namespaced
 * alias in upper case. Other commands still pass through, and the mute lifts itself once it runs
 * out, telling the player on their next message.
 */
package com.rennolin.bans;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rennolin.bans.model.PunishmentType;

import org.junit.jupiter.api.Test;

class MuteTest extends PluginTest {

    @Test
    void mutedPlayerCannotChatOrUseBlockedCommandsUntilItEnds() throws Exception {
        start(null);
        run("join Steve 127.0.0.2", "join Alex 127.0.0.3");
        // The mute lasts 1900 ms, so the 2000 ms sleep below outlasts it.
        punish(PunishmentType.MUTE, "Steve", 1900);

        String chat = run("chat Steve hello");
        assertTrue(chat.contains("[to Steve] [Bans] You are muted for "));
        assertFalse(chat.contains("<Steve> hello"));
        String blocked = "[to Steve] [Bans] You can't use this command while you are muted.";
        assertTrue(run("cmd Steve /msg Alex hi").contains(blocked));
        assertTrue(run("cmd Steve /minecraft:TELL Alex hi").contains(blocked));
        // /spawn is not blocked by the mute; it reaches the server, which answers it as unknown.
        assertTrue(run("cmd Steve /spawn").contains("[to Steve] Unknown command."));

        Thread.sleep(2000);
        String free = run("chat Steve hello");
        // The first chat after expiry both reports the end of the mute and reaches Alex.
        assertTrue(free.contains("[to Steve] [Bans] Your mute has expired, you can talk again."));
        assertTrue(free.contains("[to Alex] <Steve> hello"));
    }
}
