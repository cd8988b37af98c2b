package com.rennolin.bans.gui;

import com.rennolin.bans.Bans;
import com.rennolin.bans.model.Alt;
import com.rennolin.bans.service.MessageService;
import com.rennolin.bans.util.TimeFormat;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.jetbrains.annotations.NotNull;

/**
 * Lists the alt accounts of a player as heads, with a close button.
 * Clicks are cancelled and delegated by {@link GuiListener}.
 */
public class AltListGUI implements ClickableGui {

    /** Close button in the bottom row. */
    private static final int CLOSE_SLOT = 49;

    private final Bans plugin;
    private final Inventory inventory;

    public AltListGUI(Bans plugin, Component title, List<Alt> alts) {
        this.plugin = plugin;
        this.inventory = Bukkit.createInventory(this, 54, title);

        for (int i = 0; i < alts.size(); i++) {
            inventory.setItem(i, head(alts.get(i)));
        }
        inventory.setItem(CLOSE_SLOT, close());
    }

    public void open(Player player) {
        player.openInventory(inventory);
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inventory;
    }

    @Override
    public void handleClick(int slot, Player player) {
        if (slot == CLOSE_SLOT) {
            player.closeInventory();
        }
    }

    /**
     * A player head owned by the alt's UUID, with its status, last-seen date and
     * number of shared addresses as lore.
     */
    private ItemStack head(Alt alt) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        meta.setOwningPlayer(Bukkit.getOfflinePlayer(alt.uuid()));
        meta.displayName(clean(plugin.messages().render("alts.entry-name",
                MessageService.tag("alt", alt.name()))));
        meta.lore(List.of(
                clean(plugin.messages().render("alts.entry-status",
                        MessageService.component("status", plugin.messages().render(alt.statusKey())))),
                clean(plugin.messages().render("alts.entry-last-seen",
                        MessageService.tag("date", TimeFormat.date(alt.lastSeen(),
                                plugin.getConfig().getString("date-format", "dd.MM.yyyy HH:mm"))))),
                clean(plugin.messages().render("alts.entry-shared",
                        MessageService.tag("shared", String.valueOf(alt.sharedAddresses()))))
        ));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack close() {
        ItemStack item = new ItemStack(Material.BARRIER);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(clean(plugin.messages().render("gui.close")));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Item names and lore are shown italic unless the text says otherwise; this turns that off.
     */
    private Component clean(Component component) {
        return component.decoration(TextDecoration.ITALIC, false);
    }
}
