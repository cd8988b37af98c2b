// Stand-in for the Paper API, which no registry here serves: only what the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/** An interaction with the open inventory (the top one of the view). */
public abstract class InventoryInteractEvent extends Event implements Cancellable {

    private final HumanEntity who;
    private final Inventory inventory;

    protected InventoryInteractEvent(HumanEntity who, Inventory inventory) {
        this.who = who;
        this.inventory = inventory;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
