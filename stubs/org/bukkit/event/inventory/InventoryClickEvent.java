// Stand-in for the Paper API, which no registry here serves: only what the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

/** Raw slots below the top inventory's size are in it; the rest are in the clicked inventory. */
public class InventoryClickEvent extends InventoryInteractEvent {

    private final Inventory clicked;
    private final int rawSlot;

    public InventoryClickEvent(HumanEntity who, Inventory inventory, Inventory clicked, int rawSlot) {
        super(who, inventory);
        this.clicked = clicked;
        this.rawSlot = rawSlot;
    }

    public Inventory getClickedInventory() {
        return clicked;
    }

    public int getRawSlot() {
        return rawSlot;
    }
}
