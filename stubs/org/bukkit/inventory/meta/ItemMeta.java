// Stand-in for the Paper API, which no registry here serves: only what the plug-in calls.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

/** An item's display name and lore. */
public class ItemMeta {

    private Component displayName;
    /**
     * No lore reads as empty here; Paper returns null.
     */
    private List<Component> lore = List.of();

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public List<Component> lore() {
        return lore;
    }

    public void lore(List<Component> lore) {
        this.lore = List.copyOf(lore);
    }
}
