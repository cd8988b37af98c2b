package com.rennolin.bans.command;

import com.rennolin.bans.Bans;
import com.rennolin.bans.gui.AltListGUI;
import com.rennolin.bans.gui.PunishmentListGUI;
import com.rennolin.bans.model.Alt;
import com.rennolin.bans.model.Punishment;
import com.rennolin.bans.model.PunishmentType;
import com.rennolin.bans.service.MessageService;
import com.rennolin.bans.service.PunishmentService.Operator;
import com.rennolin.bans.util.DurationParser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The staff commands: punish, revoke, history, latest punishments, alternate accounts and
 * clear history. Database work runs off the main thread; menus open on it.
 */
public class StaffCommand implements CommandExecutor {

    /** How many entries a history menu loads: a few pages of 45. */
    private static final int HISTORY_LIMIT = 180;

    /** At most 45 alternate accounts, so the heads stay above the bottom row. */
    private static final int ALTS_LIMIT = 45;

    /**
     * Like Runnable but allowed to throw SQLException, so async can catch it in one place.
     */
    private interface DatabaseWork {
        void run() throws SQLException;
    }

    private final Bans plugin;

    public StaffCommand(Bans plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String name = command.getName();
        // Only /history works without a player; every usage is answered here, never by the server.
        if (args.length == 0 && !name.equals("history")) {
            // Usage texts are keyed by command name, for example usage.ban.
            plugin.messages().send(sender, "usage." + name);
            return true;
        }
        switch (name) {
            case "unban", "unmute", "unwarn" -> revoke(sender, name, args);
            case "history" -> history(sender, args);
            // args[0] exists here because an empty argument list was answered above.
            case "alts" -> alts(sender, args[0]);
            case "clearhistory" -> clearHistory(sender, args[0]);
            default -> punish(sender, name, args);
        }
        return true;
    }

    /**
     * {@code /ban, /mute, /warn, /kick <player> [duration] [reason...]}, silent with {@code -s}
     * anywhere.
     */
    private void punish(CommandSender sender, String name, String[] args) {
        PunishmentType type = PunishmentType.of(name);
        List<String> words = new ArrayList<>(Arrays.asList(args));
        // Every -s is removed wherever it stands and in any case; the result is true if at least
        // one was found.
        boolean silent = words.removeIf("-s"::equalsIgnoreCase);
        if (words.isEmpty()) {
            plugin.messages().send(sender, "usage." + name);
            return;
        }
        // The first remaining word is always the target; the rest are duration and reason.
        OfflinePlayer target = Bukkit.getOfflinePlayer(words.remove(0));
        // A second word that reads as a duration is one; otherwise the punishment is permanent
        // and the word begins the reason. A kick reads no duration.
        Long duration = type.supportsDuration() && !words.isEmpty() ? DurationParser.parse(words.get(0)) : null;
        if (duration != null) {
            words.remove(0);
        }
        // A parsed perm stays PERMANENT; any other length becomes an absolute time, for example 2h
        // gives now + 7_200_000.
        long expiresAt = duration == null || duration == Punishment.PERMANENT
                ? Punishment.PERMANENT : System.currentTimeMillis() + duration;
        String reason = reason(words);
        // Built on the calling thread, before the work moves off it.
        Operator operator = Operator.of(sender, plugin.messages().plain("console-name"));

        async(sender, () -> {
            // Only exclusive types refuse a second active entry; warnings and kicks always stack.
            if (type.exclusive() && plugin.database().findActive(target.getUniqueId(), type) != null) {
                plugin.messages().send(sender, "already-punished",
                        MessageService.tag("player", target.getName()),
                        MessageService.tag("type", name));
                return;
            }
            plugin.punishments().apply(type, target.getUniqueId(), target.getName(), operator,
                    expiresAt, reason, silent);
        });
    }

    /** {@code /unban, /unmute <player> [reason...]} and {@code /unwarn <id> [reason...]}. */
    private void revoke(CommandSender sender, String name, String[] args) {
        // Strips "un": unban becomes ban and unwarn becomes warn.
        PunishmentType type = PunishmentType.of(name.substring(2));
        long id;
        try {
            // Only a warning is revoked by id; bans and mutes are looked up by player, and their
            // id stays 0 unused.
            id = type == PunishmentType.WARN ? Long.parseLong(args[0]) : 0;
        } catch (NumberFormatException notNumber) {
            plugin.messages().send(sender, "usage." + name);
            return;
        }
        // args holds at least one word, so subList(1, length) is empty rather than out of range
        // when no reason is given.
        String reason = reason(Arrays.asList(args).subList(1, args.length));
        Operator operator = Operator.of(sender, plugin.messages().plain("console-name"));

        async(sender, () -> {
            Punishment punishment = type == PunishmentType.WARN
                    ? plugin.database().findById(id)
                    : plugin.database().findActive(Bukkit.getOfflinePlayer(args[0]).getUniqueId(), type);
            // An id that is no warning counts as not found.
            if (punishment == null || punishment.type() != type
                    || !plugin.punishments().revoke(punishment, operator, reason)) {
                plugin.messages().send(sender, "not-punished",
                        MessageService.tag("target", args[0]),
                        MessageService.tag("type", type.name().toLowerCase(Locale.ROOT)));
            }
        });
    }

    /** {@code /history <player>}, or {@code /history} for the latest punishments on the server. */
    private void history(CommandSender sender, String[] args) {
        // The answer is a menu, so the console is refused here, including a bare /history.
        if (!(sender instanceof Player player)) {
            plugin.messages().send(sender, "players-only");
            return;
        }
        // No argument means the server-wide list of recent punishments rather than one player's
        // history.
        OfflinePlayer target = args.length > 0 ? Bukkit.getOfflinePlayer(args[0]) : null;
        async(sender, () -> {
            List<Punishment> entries = target == null
                    ? plugin.database().recent(HISTORY_LIMIT)
                    : plugin.database().history(target.getUniqueId(), HISTORY_LIMIT);
            Component title = target == null
                    ? plugin.messages().render("gui.title-recent")
                    : plugin.messages().render("gui.title-history", MessageService.tag("player", target.getName()));
            // The menu is built and opened back on the main thread once the rows are loaded.
            Bukkit.getScheduler().runTask(plugin,
                    () -> new PunishmentListGUI(plugin, title, entries, target == null).open(player));
        });
    }

    /** {@code /alts <player>}. */
    private void alts(CommandSender sender, String name) {
        if (!(sender instanceof Player player)) {
            plugin.messages().send(sender, "players-only");
            return;
        }
        OfflinePlayer target = Bukkit.getOfflinePlayer(name);
        async(sender, () -> {
            List<Alt> alts = plugin.database().alts(target.getUniqueId(), ALTS_LIMIT);
            Component title = plugin.messages().render("alts.title", MessageService.tag("player", target.getName()));
            Bukkit.getScheduler().runTask(plugin, () -> new AltListGUI(plugin, title, alts).open(player));
        });
    }

    /** {@code /clearhistory <player>}: the punishments go, the recorded addresses stay. */
    private void clearHistory(CommandSender sender, String name) {
        OfflinePlayer target = Bukkit.getOfflinePlayer(name);
        async(sender, () -> {
            int deleted = plugin.database().deleteHistory(target.getUniqueId());
            // A mute deleted with the history no longer holds in chat either.
            plugin.punishments().uncache(target.getUniqueId());
            plugin.messages().send(sender, "history-cleared",
                    MessageService.tag("player", target.getName()),
                    MessageService.tag("count", String.valueOf(deleted)));
        });
    }

    private String reason(List<String> words) {
        // With no reason words the configured default text is stored as the reason.
        return words.isEmpty() ? plugin.messages().plain("default-reason") : String.join(" ", words);
    }

    /** Runs database work off the main thread; a failure is logged and the sender told. */
    private void async(CommandSender sender, DatabaseWork work) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                work.run();
            } catch (SQLException exception) {
                // Only SQLException is caught; the sender is told as well as the log, since the
                // work ran off their command.
                plugin.getLogger().severe("Database error: " + exception.getMessage());
                plugin.messages().send(sender, "database-error");
            }
        });
    }
}
