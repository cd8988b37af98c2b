package com.rennolin.bans.service;

import com.rennolin.bans.Bans;
import com.rennolin.bans.model.Punishment;
import com.rennolin.bans.model.PunishmentType;
import com.rennolin.bans.util.DurationParser;
import com.rennolin.bans.util.TimeFormat;

import java.sql.SQLException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class PunishmentService {

    /**
     * Who issued or revoked a punishment.
     *
     * @param uuid   operator uuid; {@code null} for console.
     * @param name   operator name as it should be shown anywhere; the console name for console
     */
    public record Operator(UUID uuid, String name) {

        /**
         * Anything that is not a Player maps to a null uuid under the given console name.
         */
        public static Operator of(CommandSender sender, String consoleName) {
            return sender instanceof Player player
                    ? new Operator(player.getUniqueId(), player.getName())
                    : new Operator(null, consoleName);
        }
    }

    private final Bans plugin;

    /**
     * Cached mutes by player uuid, so chat checks it from the cache instead of hammering
     * the database. Expired entries are dropped when they are next checked.
     */
    private final Map<UUID, Punishment> mutes = new ConcurrentHashMap<>();

    public PunishmentService(Bans plugin) {
        this.plugin = plugin;
    }

    /** Stores a mute in the chat cache, or removes the entry if {@code mute} is {@code null}. */
    public void cache(UUID uuid, Punishment mute) {
        if (mute == null) {
            mutes.remove(uuid);
        } else {
            mutes.put(uuid, mute);
        }
    }

    public void uncache(UUID uuid) {
        mutes.remove(uuid);
    }

    /**
     * Returns the player's active mute, or {@code null} if they can talk. If a cached mute
     * has expired in the meantime, the cache self-heals and tells the player they are free.
     *
     * @param player the sender
     * @return the active mute if present, {@code null} otherwise
     */
    public Punishment activeMute(Player player) {
        Punishment mute = mutes.get(player.getUniqueId());
        if (mute == null) {
            return null;
        }
        // Expiry is checked lazily here. A mute that expires while the player is silent stays in
        // the map until their next message.
        if (mute.expired()) {
            mutes.remove(player.getUniqueId());
            player.sendMessage(plugin.messages().prefix().append(plugin.messages().render("mute-expired")));
            return null;
        }
        return mute;
    }

    /**
     * Creates a punishment and enforces it on an online target: a BAN kicks the
     * player with the ban screen, a KICK throws them out, a MUTE is cached for chat, a WARN
     * just prints — and a warning can escalate into another punishment on the spot.
     *
     * @param type       punishment type
     * @param target     target uuid
     * @param targetName last known target name (for offline targets too)
     * @param operator   who issued it
     * @param expiresAt  absolute expiry in millis, or {@link Punishment#PERMANENT}
     * @param reason     free-form reason
     * @param silent     whether the broadcast stays between staff
     * @return the stored punishment, with its database-assigned id
     * @throws SQLException if the database write fails
     */
    public Punishment apply(PunishmentType type, UUID target, String targetName,
                            Operator operator, long expiresAt, String reason, boolean silent)
            throws SQLException {
        // The id 0 is a placeholder that insert ignores. Types without a duration are forced to
        // PERMANENT, so a KICK never reaches the _TEMP keys or a date in its tags.
        Punishment stored = plugin.database().insert(new Punishment(
                0, type, target, targetName, reason,
                operator.uuid(), operator.name(),
                System.currentTimeMillis(),
                type.supportsDuration() ? expiresAt : Punishment.PERMANENT,
                true, null, 0, null, silent));

        // The rest is Bukkit API — which has to be touched on the main thread.
        Bukkit.getScheduler().runTask(plugin, () -> {
            // Enforcement runs before the broadcast, so a banned or kicked player is already gone
            // when the announcement goes out.
            enforce(stored);
            announce(broadcastKey(stored), stored, silent);
        });

        // This runs on the calling thread after the insert, so countActive already includes the
        // new warning. It may run before the scheduled task above.
        if (type == PunishmentType.WARN) {
            escalate(target, targetName);
        }
        return stored;
    }

    /**
     * Applies the punishment to an online target the moment it is issued: throws the player
     * out for a ban or a kick, caches a mute so chat enforces it, and confirms a warning in
     * their chat.
     */
    private void enforce(Punishment punishment) {
        // An offline target gets nothing here; in particular, an offline player's mute is not
        // cached.
        Player player = Bukkit.getPlayer(punishment.target());
        if (player == null) {
            return;
        }
        switch (punishment.type()) {
            case BAN -> player.kick(plugin.messages().renderLines(
                    punishment.permanent() ? "screen.BAN" : "screen.BAN_TEMP", tags(punishment)));
            case KICK -> player.kick(plugin.messages().renderLines("screen.KICK", tags(punishment)));
            case MUTE -> {
                cache(punishment.target(), punishment);
                player.sendMessage(plugin.messages().prefix().append(plugin.messages().render(
                        punishment.permanent() ? "muted" : "muted-temp", tags(punishment))));
            }
            case WARN -> player.sendMessage(plugin.messages().prefix()
                    .append(plugin.messages().render("warned", tags(punishment))));
        }
    }

    /**
     * Revokes a punishment: marks the row inactive, lifts a cached mute, tells an online
     * player their warning was removed, and announces the revocation.
     *
     * @param punishment the one to revoke; may be {@code null} (returns false)
     * @param operator   who revokes it
     * @param reason     free-form reason, as with the punishment itself
     * @return {@code true} if the punishment was in effect and got revoked; {@code false}
     *         if it does not exist or is no longer in effect
     * @throws SQLException if the database write fails
     */
    public boolean revoke(Punishment punishment, Operator operator, String reason) throws SQLException {
        // Rows that are still marked active but have expired return false and are left unchanged
        // in the database.
        if (punishment == null || !punishment.inEffect()) {
            return false;
        }
        // The database write comes first. If it throws, nothing is scheduled and no in-game state
        // changes.
        plugin.database().revoke(punishment.id(), operator.name(), reason);

        Bukkit.getScheduler().runTask(plugin, () -> {
            // The cache entry is dropped by uuid whether or not the player is online.
            if (punishment.type() == PunishmentType.MUTE) {
                uncache(punishment.target());
            }
            Player player = Bukkit.getPlayer(punishment.target());
            if (player != null && punishment.type() == PunishmentType.WARN) {
                player.sendMessage(plugin.messages().prefix().append(plugin.messages().render("unwarned")));
            }
            // The revoking operator and reason share tag names with the punishment's own tags.
            // announce puts these extra tags first so their values are resolved ahead of the
            // originals.
            announce("revoke." + punishment.type().name(), punishment, punishment.silent(),
                    TagResolver.resolver(
                            MessageService.tag("operator", operator.name()),
                            MessageService.tag("reason", reason)));
        });
        return true;
    }

    /**
     * Applies the automatic ladder from config: reaching N active warnings issues the
     * configured punishment. If the player already has that punishment active, nothing is
     * stacked on top of it. Broken rules are reported in the log.
     */
    private void escalate(UUID target, String targetName) {
        // When the key is absent, escalation is on by default.
        if (!plugin.getConfig().getBoolean("escalation.enabled", true)) {
            return;
        }
        ConfigurationSection levels = plugin.getConfig().getConfigurationSection("escalation.levels");
        if (levels == null) {
            return;
        }
        try {
            // The rule is looked up by the exact count. With a rule under key "3", it fires when
            // the count is exactly 3, not again at 4.
            int warnings = plugin.database().countActive(target, PunishmentType.WARN);
            String rule = levels.getString(String.valueOf(warnings));
            if (rule == null) {
                return;
            }

            // Rule format: "<type> <duration> [reason]"
            String[] parts = rule.split(" ", 3);
            // split always yields at least one element; an empty rule gives [""], which of() turns
            // into null.
            PunishmentType type = parts.length > 0 ? PunishmentType.of(parts[0]) : null;
            Long duration = parts.length > 1 ? DurationParser.parse(parts[1]) : null;

            // WARN is refused so that an escalation can never issue another warning and recurse
            // into itself.
            if (type == null || type == PunishmentType.WARN || duration == null) {
                plugin.getLogger().warning("Invalid escalation rule for " + warnings
                        + " warnings: " + rule);
                return;
            }
            // An existing active punishment of the same type blocks escalation, so nothing is
            // stacked.
            if (plugin.database().findActive(target, type) != null) {
                return;
            }

            // A relative duration becomes an absolute time. For example, 3600000 ms gives now plus
            // one hour.
            long expiresAt = duration == Punishment.PERMANENT
                    ? Punishment.PERMANENT : System.currentTimeMillis() + duration;
            String reason = parts.length > 2 ? parts[2] : "Reached " + warnings + " warnings";

            // Escalations are always issued by the console and are never silent.
            apply(type, target, targetName,
                    new Operator(null, plugin.messages().plain("console-name")),
                    expiresAt, reason, false);
        } catch (SQLException exception) {
            // Failures are only logged. The warning that triggered escalation stays stored, and
            // apply still returns it.
            plugin.getLogger().severe("Escalation failed for " + targetName + ": " + exception.getMessage());
        }
    }

    /**
     * Announces the action: publicly to everyone, or with the silent suffix only to
     * console and people with {@code bans.notify}.
     */
    private void announce(String key, Punishment punishment, boolean silent, TagResolver... extra) {
        TagResolver[] tags = tags(punishment);
        TagResolver[] all = new TagResolver[extra.length + tags.length];
        System.arraycopy(extra, 0, all, 0, extra.length);
        System.arraycopy(tags, 0, all, extra.length, tags.length);

        Component message = plugin.messages().prefix().append(plugin.messages().render(key, all));
        // The silent flag and broadcast.public = false both restrict the message to staff; public
        // defaults to true.
        boolean staffOnly = silent || !plugin.getConfig().getBoolean("broadcast.public", true);

        if (staffOnly) {
            // Only the staff copy gets the silent suffix. The console always receives it.
            Component staffMessage = message.append(plugin.messages().render("silent-suffix"));
            Bukkit.getConsoleSender().sendMessage(staffMessage);
            for (Player online : Bukkit.getOnlinePlayers()) {
                if (online.hasPermission("bans.notify")) {
                    online.sendMessage(staffMessage);
                }
            }
        } else {
            // The server audience covers every online player and the console.
            Bukkit.getServer().sendMessage(message);
        }
    }

    /**
     * Message key for the announcement of a new punishment: temporary punishments get the
     * {@code _TEMP} variant, permanent ones and kicks the plain key.
     *
     * @param punishment the punishment being announced
     * @return the key in the {@code broadcast} message section
     */
    private String broadcastKey(Punishment punishment) {
        // A KICK never gets _TEMP because it does not support a duration. For example, a temporary
        // BAN uses broadcast.BAN_TEMP and a permanent one uses broadcast.BAN.
        return punishment.type().supportsDuration() && !punishment.permanent()
                ? "broadcast." + punishment.type().name() + "_TEMP"
                : "broadcast." + punishment.type().name();
    }

    /**
     * The placeholder tags of a punishment, used in messages and in kick and ban screens.
     * For a permanent punishment both the duration and the expiry date are replaced by
     * the {@code permanent} message.
     */
    public TagResolver[] tags(Punishment punishment) {
        // Values are computed at call time, so duration shows the time remaining at the moment of
        // rendering, not the original length.
        String permanent = plugin.messages().plain("permanent");
        String dateFormat = plugin.getConfig().getString("date-format", "dd.MM.yyyy HH:mm");
        return new TagResolver[]{
                MessageService.tag("player", punishment.targetName()),
                MessageService.tag("operator", punishment.operatorName()),
                MessageService.tag("reason", punishment.reason()),
                MessageService.tag("duration", punishment.permanent()
                        ? permanent
                        : TimeFormat.duration(punishment.remaining())),
                MessageService.tag("expires", punishment.permanent()
                        ? permanent
                        : TimeFormat.date(punishment.expiresAt(), dateFormat)),
                MessageService.tag("date", TimeFormat.date(punishment.createdAt(), dateFormat)),
                MessageService.tag("type", punishment.type().name()),
                MessageService.tag("id", String.valueOf(punishment.id()))
        };
    }
}
