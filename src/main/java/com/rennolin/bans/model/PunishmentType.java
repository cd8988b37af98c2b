/*
 * Lists the punishment kinds, each with an icon material and whether it can carry a duration. of
 * looks a type up by name ignoring case and returns null when nothing matches.
 */
package com.rennolin.bans.model;

import org.bukkit.Material;

public enum PunishmentType {

    BAN(Material.BARRIER, true),
    MUTE(Material.BOOK, true),
    WARN(Material.PAPER, true),

    /**
     * The only type that cannot carry a duration.
     */
    KICK(Material.LEATHER_BOOTS, false);

    private final Material icon;
    private final boolean supportsDuration;

    PunishmentType(Material icon, boolean supportsDuration) {
        this.icon = icon;
        this.supportsDuration = supportsDuration;
    }

    public Material icon() {
        return icon;
    }

    public boolean supportsDuration() {
        return supportsDuration;
    }

    public boolean exclusive() {
        return this == BAN || this == MUTE;
    }

    public static PunishmentType of(String name) {
        for (PunishmentType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
