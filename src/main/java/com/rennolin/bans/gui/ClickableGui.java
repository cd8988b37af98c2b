package com.rennolin.bans.gui;

import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;

/**
 * A plugin menu that handles clicks in its own inventory; {@link GuiListener} passes them on.
 */
public interface ClickableGui extends InventoryHolder {

    void handleClick(int slot, Player player);
}
