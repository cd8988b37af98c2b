// Stand-in for the Paper API, which no registry here serves: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.inventory.InventoryHolder;

public interface HumanEntity extends InventoryHolder {
}
