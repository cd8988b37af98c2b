package com.rennolin.bans.gui;

import com.rennolin.bans.Bans;
import com.rennolin.bans.model.Punishment;
import com.rennolin.bans.model.PunishmentType;
import com.rennolin.bans.service.MessageService;
import com.rennolin.bans.util.TimeFormat;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

/**
 * Browses punishment entries one 45-entry page at a time, with previous, next and close
 * buttons in the bottom row.
 */
public class PunishmentListGUI implements ClickableGui {

    private static final int PAGE_SIZE = 45;
    private static final int PREVIOUS_SLOT = 45;
    private static final int CLOSE_SLOT = 49;
    private static final int NEXT_SLOT = 53;

    private final Bans plugin;
    private final List<Punishment> entries;
    private final boolean showTarget;
    private final Inventory inventory;
    private int page;

    public PunishmentListGUI(Bans plugin, Component title, List<Punishment> entries, boolean showTarget) {
        this.plugin = plugin;
        this.entries = entries;
        this.showTarget = showTarget;
        this.inventory = Bukkit.createInventory(this, 54, title);
        render();
    }

    public void open(Player player) {
        player.openInventory(inventory);
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inventory;
    }

    /** Handles navigation slots; entries are display-only. */
    @Override
    public void handleClick(int slot, Player player) {
        switch (slot) {
            case PREVIOUS_SLOT -> {
                if (page > 0) {
                    page--;
                    render();
                }
            }
            case NEXT_SLOT -> {
                if ((page + 1) * PAGE_SIZE < entries.size()) {
                    page++;
                    render();
                }
            }
            case CLOSE_SLOT -> player.closeInventory();
            default -> {
            }
        }
    }

    private void render() {
        inventory.clear();
        int from = page * PAGE_SIZE;
        int to = Math.min(from + PAGE_SIZE, entries.size());
        for (int i = from; i < to; i++) {
            inventory.setItem(i - from, item(entries.get(i)));
        }

        int pages = Math.max(1, (entries.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        Component pageLine = plugin.messages().render("gui.page",
                MessageService.tag("page", String.valueOf(page + 1)),
                MessageService.tag("pages", String.valueOf(pages)));

        if (page > 0) {
            inventory.setItem(PREVIOUS_SLOT, button(Material.ARROW, "gui.previous", pageLine));
        }
        if (to < entries.size()) {
            inventory.setItem(NEXT_SLOT, button(Material.ARROW, "gui.next", pageLine));
        }
        inventory.setItem(CLOSE_SLOT, button(Material.BARRIER, "gui.close", pageLine));
    }

    private ItemStack button(Material material, String nameKey, Component pageLine) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(clean(plugin.messages().render(nameKey)));
        meta.lore(List.of(clean(pageLine)));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack item(Punishment punishment) {
        ItemStack item = new ItemStack(punishment.type().icon());
        ItemMeta meta = item.getItemMeta();
        meta.displayName(clean(line("gui.entry-name", punishment)));

        List<Component> lore = new ArrayList<>();
        if (showTarget) {
            lore.add(clean(line("gui.entry-target", punishment)));
        }
        lore.add(clean(line("gui.entry-reason", punishment)));
        lore.add(clean(line("gui.entry-operator", punishment)));
        lore.add(clean(line("gui.entry-date", punishment)));
        if (punishment.type().supportsDuration() && !punishment.permanent()) {
            lore.add(clean(line("gui.entry-duration", punishment,
                    MessageService.tag("duration",
                            TimeFormat.duration(punishment.expiresAt() - punishment.createdAt())))));
        }
        lore.add(clean(status(punishment)));

        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private Component status(Punishment punishment) {
        if (!punishment.active()) {
            return line("gui.entry-status-revoked", punishment,
                    MessageService.tag("operator", punishment.revokedBy()),
                    MessageService.tag("reason", punishment.revokeReason()));
        }
        if (punishment.type() == PunishmentType.KICK) {
            // Kicks carry no time window, so they are neither active nor expired.
            return line("gui.entry-status-executed", punishment);
        }
        if (punishment.expired()) {
            return line("gui.entry-status-expired", punishment);
        }
        return line(punishment.permanent() ? "gui.entry-status-permanent" : "gui.entry-status-active", punishment);
    }

    /**
     * Renders a line with the punishment's own tags plus any one-off ones. Extra tags come
     * first, ahead of the punishment's tags.
     */
    private Component line(String key, Punishment punishment, TagResolver... extra) {
        TagResolver[] tags = plugin.punishments().tags(punishment);
        TagResolver[] all = new TagResolver[extra.length + tags.length];
        System.arraycopy(extra, 0, all, 0, extra.length);
        System.arraycopy(tags, 0, all, extra.length, tags.length);
        return plugin.messages().render(key, all);
    }

    /**
     * Item names and lore are shown italic unless the text says otherwise; this turns that off.
     */
    private Component clean(Component component) {
        return component.decoration(TextDecoration.ITALIC, false);
    }
}
