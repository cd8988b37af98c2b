// Stand-in for the Paper API, which no registry here serves: only what the plug-in calls.
package org.bukkit;

import java.util.UUID;

/** A player known by uuid and name, online or not. */
public interface OfflinePlayer {

    UUID getUniqueId();

    String getName();
}
