// Stand-in for the Paper API, which no registry here serves: only what the plug-in calls.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

/** The meta of a player head: whose head it is. */
public class SkullMeta extends ItemMeta {

    private OfflinePlayer owner;

    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
        return true;
    }
}
