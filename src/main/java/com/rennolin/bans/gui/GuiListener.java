package com.rennolin.bans.gui;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/**
 * Cancels any interaction with a plugin menu and passes clicks inside the menu itself
 * to its holder.
 */
public class GuiListener implements Listener {

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof ClickableGui gui)) {
            return;
        }
        event.setCancelled(true);
        if (event.getClickedInventory() != event.getInventory()) {
            return;
        }
        if (event.getWhoClicked() instanceof Player player) {
            gui.handleClick(event.getRawSlot(), player);
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // A drag can otherwise be used to place items into the menu even though its single
        // clicks are cancelled above.
        if (event.getInventory().getHolder() instanceof ClickableGui) {
            event.setCancelled(true);
        }
    }
}
