// Stand-in for the Paper API, which no registry here serves: only what the plug-in calls.
package org.bukkit;

public enum Material {
    ARROW, BARRIER, BOOK, LEATHER_BOOTS, PAPER, PLAYER_HEAD
}
