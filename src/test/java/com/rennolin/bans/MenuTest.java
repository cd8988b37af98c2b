/*
 * Checks that a punishment menu cancels every drag and click. A click on slot 58, past the menu's
 * last slot, is cancelled without acting, while slot 49, filled even for an empty list, closes the
 * menu.
 */
package com.rennolin.bans;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rennolin.bans.gui.PunishmentListGUI;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.junit.jupiter.api.Test;

class MenuTest extends PluginTest {

    @Test
    void clicksAndDragsInAMenuAreCancelledAndOnlyItsOwnSlotsReachIt() throws Exception {
        start(null);
        run("join Steve 127.0.0.2");
        new PunishmentListGUI(plugin, Component.text("History"), List.of(), false).open(player("Steve"));

        assertTrue(run("drag Steve").contains("[drag Steve] cancelled"));
        assertTrue(run("click Steve 58").contains("[click Steve] cancelled"));
        assertNotNull(player("Steve").getOpenInventory().getItem(49));
        assertTrue(run("click Steve 49").contains("[click Steve] cancelled"));
        assertNull(player("Steve").getOpenInventory());
    }
}
