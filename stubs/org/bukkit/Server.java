// Stand-in for the Paper API, which no registry here serves: only what the plug-in calls.
package org.bukkit;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The stand-in server: it loads the plug-in of plugin.yml, lets players join, talk, type
 * commands and use menus, and prints as plain text every message and screen that anybody gets.
 */
public class Server {

    /** A player who is not online, by the uuid that an offline-mode server gives the name. */
    private record Offline(UUID getUniqueId, String getName) implements OfflinePlayer {
    }

    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Map<String, OfflinePlayer> known = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private JavaPlugin plugin;

    public Server(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    public void print(String line) {
        out.println(line);
    }

    /** Creates the main class of plugin.yml with its data folder under pluginsFolder and enables it. */
    public JavaPlugin load(File pluginsFolder) throws ReflectiveOperationException {
        YamlConfiguration description = YamlConfiguration.loadConfiguration(new InputStreamReader(
                getClass().getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8));
        String name = description.getString("name");
        ConfigurationSection declared = description.getConfigurationSection("commands");
        for (String command : declared == null ? List.<String>of() : declared.getKeys(false)) {
            // Only each command's name and permission are read from plugin.yml, so a declared
            // alias finds no command here, while Bukkit registers aliases too.
            commands.put(command, new PluginCommand(command, declared.getString(command + ".permission")));
        }
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Each record becomes one line of name, level and message, with the exception's
                // toString in place of the stack trace that a real server log prints.
                print("[" + name + "] " + record.getLevel() + ": " + record.getMessage()
                        + (record.getThrown() == null ? "" : " (" + record.getThrown() + ")"));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name), logger, commands);
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    public void shutdown() {
        pluginManager.disablePlugin(plugin);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    public Player getPlayer(UUID uuid) {
        return online.get(uuid);
    }

    public Player getPlayerExact(String name) {
        return online.values().stream().filter(player -> player.getName().equalsIgnoreCase(name))
                .findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayerExact(name);
        if (player != null) {
            return player;
        }
        return known.getOrDefault(name.toLowerCase(Locale.ROOT), new Offline(UUID.nameUUIDFromBytes(
                ("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        return known.values().stream().filter(player -> player.getUniqueId().equals(uuid))
                .findFirst().orElse(new Offline(uuid, null));
    }

    /** Sends the message to every online player and to the console. */
    public void sendMessage(Component message) {
        console.sendMessage(message);
        getOnlinePlayers().forEach(player -> player.sendMessage(message));
    }

    /** The pre-login event, then the player is online unless it refused them. */
    public Player join(String name, String address, boolean op) throws UnknownHostException {
        if (getPlayerExact(name) != null) {
            print(name + " is already online");
            return null;
        }
        UUID uuid = getOfflinePlayer(name).getUniqueId();
        AsyncPlayerPreLoginEvent login = new AsyncPlayerPreLoginEvent(name, InetAddress.getByName(address), uuid);
        // Only the pre-login event is called here; Bukkit also calls PlayerLoginEvent and
        // PlayerJoinEvent before a player is fully online.
        pluginManager.callEvent(login);
        if (login.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            print("[refused " + name + "] " + plain(login.kickMessage()));
            return null;
        }
        Player player = new Player(this, uuid, name, op);
        known.put(name.toLowerCase(Locale.ROOT), new Offline(uuid, name));
        online.put(uuid, player);
        print(name + " joined the game");
        return player;
    }

    public void quit(Player player) {
        if (online.remove(player.getUniqueId()) != null) {
            pluginManager.callEvent(new PlayerQuitEvent(player));
            print(player.getName() + " left the game");
        }
    }

    /** Unless a plug-in cancels it, everybody sees the message. */
    public void chat(Player player, String text) {
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text));
        if (!call(event)) {
            sendMessage(Component.text("<" + player.getName() + "> ").append(event.message()));
        }
    }

    /** A player typing a command: the pre-process event, then the command unless it was cancelled. */
    public void command(Player player, String line) {
        if (!call(new PlayerCommandPreprocessEvent(player, "/" + line))) {
            // The line as typed is dispatched, while Bukkit runs the event's message, which a
            // handler may have rewritten.
            dispatchCommand(player, line);
        }
    }

    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** A click on a raw slot of the open menu; slots past it are in the player's own inventory. */
    public void click(Player player, int slot) {
        Inventory menu = menu(player);
        Inventory clicked = slot < menu.getSize() ? menu : player.getInventory();
        int index = slot < menu.getSize() ? slot : slot - menu.getSize();
        if (call(new InventoryClickEvent(player, menu, clicked, slot))) {
            print("[click " + player.getName() + "] cancelled");
        } else {
            // Nothing stopped the click: the item is taken out of the slot.
            print("[click " + player.getName() + "] took " + describe(clicked.getItem(index)));
            clicked.setItem(index, null);
        }
    }

    public void drag(Player player) {
        // No item moves here, whatever the outcome, while an uncancelled drag in Bukkit spreads
        // the cursor's items over the dragged slots.
        boolean cancelled = call(new InventoryDragEvent(player, menu(player)));
        print("[drag " + player.getName() + "] " + (cancelled ? "cancelled" : "placed"));
    }

    /** Prints the open menu's title and every filled slot. */
    public void view(Player player) {
        Inventory menu = menu(player);
        print("[menu " + player.getName() + "] " + plain(menu.title()));
        for (int slot = 0; slot < menu.getSize(); slot++) {
            if (menu.getItem(slot) != null) {
                print("  " + slot + ": " + describe(menu.getItem(slot)));
            }
        }
    }

    private String describe(ItemStack item) {
        if (item == null) {
            return "nothing";
        }
        StringBuilder text = new StringBuilder(item.getType().name());
        if (item.getItemMeta().displayName() != null) {
            text.append(' ').append(plain(item.getItemMeta().displayName()));
        }
        item.getItemMeta().lore().forEach(line -> text.append(" | ").append(plain(line)));
        return text.toString();
    }

    private Inventory menu(Player player) {
        if (player.getOpenInventory() == null) {
            throw new IllegalStateException(player.getName() + " has no menu open");
        }
        return player.getOpenInventory();
    }

    /** Calls the event; true when a handler cancelled it. */
    private boolean call(Event event) {
        pluginManager.callEvent(event);
        return event instanceof Cancellable cancellable && cancellable.isCancelled();
    }
}
