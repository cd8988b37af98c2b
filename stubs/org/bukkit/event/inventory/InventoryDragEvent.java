// Stand-in for the Paper API, which no registry here serves: only what the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class InventoryDragEvent extends InventoryInteractEvent {

    public InventoryDragEvent(HumanEntity who, Inventory inventory) {
        super(who, inventory);
    }
}
