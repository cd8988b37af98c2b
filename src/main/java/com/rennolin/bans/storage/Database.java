package com.rennolin.bans.storage;

import com.rennolin.bans.Bans;
import com.rennolin.bans.model.Alt;
import com.rennolin.bans.model.Punishment;
import com.rennolin.bans.model.PunishmentType;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;

public class Database {

    private final Bans plugin;
    private HikariDataSource source;
    private boolean mysql;

    public Database(Bans plugin) {
        this.plugin = plugin;
    }

    public void init() throws SQLException {
        FileConfiguration config = plugin.getConfig();
        // Any value other than MYSQL, in any case, selects SQLite.
        mysql = config.getString("storage.type", "SQLITE").equalsIgnoreCase("MYSQL");

        HikariConfig hikari = new HikariConfig();
        hikari.setPoolName("Bans");
        if (mysql) {
            // The properties string is appended after a '?' as the JDBC URL query, for example
            // useSSL=false.
            String properties = config.getString("storage.mysql.properties", "");
            hikari.setJdbcUrl("jdbc:mysql://" + config.getString("storage.mysql.host", "localhost")
                    + ":" + config.getInt("storage.mysql.port", 3306)
                    + "/" + config.getString("storage.mysql.database", "bans")
                    + (properties.isEmpty() ? "" : "?" + properties));
            hikari.setUsername(config.getString("storage.mysql.username", "root"));
            hikari.setPassword(config.getString("storage.mysql.password", ""));
            hikari.setMaximumPoolSize(config.getInt("storage.mysql.pool-size", 6));
        } else {
            // The exists check comes first because mkdirs returns false for a folder that already
            // exists.
            if (!plugin.getDataFolder().exists() && !plugin.getDataFolder().mkdirs()) {
                throw new SQLException("Could not create the plugin data folder");
            }
            hikari.setJdbcUrl("jdbc:sqlite:" + new File(plugin.getDataFolder(), "bans.db"));
            // SQLite writes one at a time; a single connection avoids lock contention.
            hikari.setMaximumPoolSize(1);
        }

        source = new HikariDataSource(hikari);
        // The schema is created on every start. IF NOT EXISTS makes this a no-op for existing
        // tables and indexes.
        createTables();
    }

    private void createTables() throws SQLException {
        // Only the auto-increment id syntax differs between MySQL and SQLite; the rest of the DDL
        // is shared.
        String id = mysql
                ? "id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY"
                : "id INTEGER PRIMARY KEY AUTOINCREMENT";
        try (Connection connection = source.getConnection();
             Statement statement = connection.createStatement()) {
            // type holds enum names, so no new type may exceed 8 characters. active and silent are
            // 0/1 integers, as Punishment.from compares them with 1. revoked_at is 0 until
            // revoked, and expires_at is -1 when permanent.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS bans_punishments (\n"
                    + "    %s,\n".formatted(id)
                    + "    type VARCHAR(8) NOT NULL,\n"
                    + "    target_uuid VARCHAR(36) NOT NULL,\n"
                    + "    target_name VARCHAR(32) NOT NULL,\n"
                    + "    reason VARCHAR(255) NOT NULL,\n"
                    + "    operator_uuid VARCHAR(36),\n"
                    + "    operator_name VARCHAR(32) NOT NULL,\n"
                    + "    created_at BIGINT NOT NULL,\n"
                    + "    expires_at BIGINT NOT NULL,\n"
                    + "    active INT NOT NULL,\n"
                    + "    revoked_by VARCHAR(32),\n"
                    + "    revoked_at BIGINT NOT NULL,\n"
                    + "    revoke_reason VARCHAR(255),\n"
                    + "    silent INT NOT NULL\n"
                    + ")");
            // Most queries go by target; indexing it keeps lookups fast for players with
            // a long history.
            statement.executeUpdate("CREATE INDEX IF NOT EXISTS idx_bans_target "
                    + "ON bans_punishments (target_uuid)");
            // This index serves the filters on type and active used by the in-effect queries.
            statement.executeUpdate("CREATE INDEX IF NOT EXISTS idx_bans_active "
                    + "ON bans_punishments (type, active)");

            // Every seen account+address pair — the source of "alternate accounts"
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS bans_players (\n"
                    + "    uuid VARCHAR(36) NOT NULL,\n"
                    + "    name VARCHAR(32) NOT NULL,\n"
                    + "    ip VARCHAR(45) NOT NULL,\n"
                    + "    first_seen BIGINT NOT NULL,\n"
                    + "    last_seen BIGINT NOT NULL,\n"
                    + "    PRIMARY KEY (uuid, ip)\n"
                    + ")");
            // alts joins bans_players to itself on ip, which this index serves.
            statement.executeUpdate("CREATE INDEX IF NOT EXISTS idx_bans_players_ip "
                    + "ON bans_players (ip)");
        }
    }

    public void close() {
        // source is null if init never reached pool creation, so close is safe to call after a
        // failed start.
        if (source != null) {
            source.close();
        }
    }

    /**
     * Saves a punishment and returns a copy of it with the database-assigned {@code id}.
     * The stored row is always {@code active = 1}.
     *
     * @param punishment punishment to save; its {@code id} is ignored
     * @return the stored punishment with its new {@code id}
     * @throws SQLException if the write fails
     */
    public Punishment insert(Punishment punishment) throws SQLException {
        // active, revoked_by, revoked_at and revoke_reason are fixed in the SQL; those fields of
        // the argument are ignored.
        String sql = "INSERT INTO bans_punishments\n"
                + "(type, target_uuid, target_name, reason, operator_uuid, operator_name,\n"
                + " created_at, expires_at, active, revoked_by, revoked_at, revoke_reason, silent)\n"
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, 1, NULL, 0, NULL, ?)";
        try (Connection connection = source.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            statement.setString(1, punishment.type().name());
            statement.setString(2, punishment.target().toString());
            statement.setString(3, punishment.targetName());
            statement.setString(4, punishment.reason());
            statement.setString(5, punishment.operator() == null ? null : punishment.operator().toString());
            statement.setString(6, punishment.operatorName());
            statement.setLong(7, punishment.createdAt());
            statement.setLong(8, punishment.expiresAt());
            statement.setInt(9, punishment.silent() ? 1 : 0);
            statement.executeUpdate();

            try (ResultSet keys = statement.getGeneratedKeys()) {
                // If the driver returns no generated key, the id falls back to 0.
                long id = keys.next() ? keys.getLong(1) : 0;
                // The result is rebuilt from the argument, not read back from the row.
                return new Punishment(id, punishment.type(), punishment.target(),
                        punishment.targetName(), punishment.reason(),
                        punishment.operator(), punishment.operatorName(),
                        punishment.createdAt(), punishment.expiresAt(),
                        true, null, 0, null, punishment.silent());
            }
        }
    }

    /**
     * The most recent punishment of the given {@code type} that is currently in effect:
     * it has not been revoked and has not expired.
     *
     * @param target player uuid
     * @param type   the punishment type to look for
     * @return the active punishment of this type, or {@code null}
     * @throws SQLException if the query fails
     */
    public Punishment findActive(UUID target, PunishmentType type) throws SQLException {
        // This matches Punishment.inEffect: active, and either permanent or expiring after now.
        // Ties go to the highest id, which is the newest row.
        String sql = "SELECT * FROM bans_punishments\n"
                + "WHERE target_uuid = ? AND type = ? AND active = 1\n"
                + "  AND (expires_at = -1 OR expires_at > ?)\n"
                + "ORDER BY id DESC LIMIT 1";
        try (Connection connection = source.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, target.toString());
            statement.setString(2, type.name());
            // The cutoff uses the application clock, not the database clock, so it agrees with the
            // Java-side expired() checks.
            statement.setLong(3, System.currentTimeMillis());
            try (ResultSet rs = statement.executeQuery()) {
                return rs.next() ? Punishment.from(rs) : null;
            }
        }
    }

    /**
     * Returns a punishment by its {@code id}, or {@code null} if it does not exist.
     *
     * @param id punishment id
     * @return the punishment, or {@code null}
     * @throws SQLException if the query fails
     */
    public Punishment findById(long id) throws SQLException {
        try (Connection connection = source.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT * FROM bans_punishments WHERE id = ?")) {
            statement.setLong(1, id);
            try (ResultSet rs = statement.executeQuery()) {
                return rs.next() ? Punishment.from(rs) : null;
            }
        }
    }

    /**
     * How many punishments of the given type the target has in effect right now.
     * Expired or revoked ones are not counted.
     *
     * @param target player uuid
     * @param type   the punishment type to count
     * @return the number of punishments in effect
     * @throws SQLException if the query fails
     */
    public int countActive(UUID target, PunishmentType type) throws SQLException {
        String sql = "SELECT COUNT(*) FROM bans_punishments\n"
                + "WHERE target_uuid = ? AND type = ? AND active = 1\n"
                + "  AND (expires_at = -1 OR expires_at > ?)";
        try (Connection connection = source.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, target.toString());
            statement.setString(2, type.name());
            statement.setLong(3, System.currentTimeMillis());
            try (ResultSet rs = statement.executeQuery()) {
                // COUNT(*) always returns one row, so the 0 fallback is never reached in practice.
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    /**
     * The target's punishment history (all types, including inactive ones), most recent
     * first.
     *
     * @param target player uuid
     * @param limit  at most how many entries to return
     * @return newest-first list of that player's punishments
     * @throws SQLException if the query fails
     */
    public List<Punishment> history(UUID target, int limit) throws SQLException {
        try (Connection connection = source.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT * FROM bans_punishments WHERE target_uuid = ? ORDER BY id DESC LIMIT ?")) {
            statement.setString(1, target.toString());
            statement.setInt(2, limit);
            return collect(statement);
        }
    }

    /**
     * The latest punishments on the server, most recent first.
     *
     * @param limit at most how many entries to return
     * @return newest-first list of all punishments
     * @throws SQLException if the query fails
     */
    public List<Punishment> recent(int limit) throws SQLException {
        try (Connection connection = source.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT * FROM bans_punishments ORDER BY id DESC LIMIT ?")) {
            statement.setInt(1, limit);
            return collect(statement);
        }
    }

    /**
     * Executes the query and collects the rows into a list of punishments.
     */
    private List<Punishment> collect(PreparedStatement statement) throws SQLException {
        List<Punishment> out = new ArrayList<>();
        try (ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                out.add(Punishment.from(rs));
            }
        }
        return out;
    }

    /**
     * Records a connection of an account from an address. Renames every row of the
     * {@code uuid} to the current name, updates {@code last_seen} of an already known
     * pair, or inserts a new pair.
     *
     * @param uuid player uuid
     * @param name current nickname
     * @param ip   address from which it is connected
     * @throws SQLException if the write fails
     */
    public void touch(UUID uuid, String name, String ip) throws SQLException {
        long now = System.currentTimeMillis();
        // The three statements share one connection and run in order: rename, refresh, then insert
        // only if the refresh matched nothing.
        try (Connection connection = source.getConnection()) {
            try (PreparedStatement rename = connection.prepareStatement(
                    "UPDATE bans_players SET name = ? WHERE uuid = ? AND name <> ?")) {
                rename.setString(1, name);
                rename.setString(2, uuid.toString());
                rename.setString(3, name);
                rename.executeUpdate();
            }

            try (PreparedStatement seen = connection.prepareStatement(
                    "UPDATE bans_players SET last_seen = ? WHERE uuid = ? AND ip = ?")) {
                seen.setLong(1, now);
                seen.setString(2, uuid.toString());
                seen.setString(3, ip);
                // A known uuid and ip pair only needs last_seen refreshed; the primary key allows
                // one row per pair.
                if (seen.executeUpdate() > 0) {
                    return;
                }
            }

            try (PreparedStatement insert = connection.prepareStatement(
                    "INSERT INTO bans_players (uuid, name, ip, first_seen, last_seen)"
                            + " VALUES (?, ?, ?, ?, ?)")) {
                insert.setString(1, uuid.toString());
                insert.setString(2, name);
                insert.setString(3, ip);
                insert.setLong(4, now);
                insert.setLong(5, now);
                insert.executeUpdate();
            }
        }
    }

    /**
     * Other seen accounts that connected from any address the target used, with their
     * active ban and mute status. Sorted by the latest seen one.
     *
     * @param target player uuid
     * @param limit  at most how many entries to return
     * @return the target's alternate accounts, most recently seen first
     * @throws SQLException if the query fails
     */
    public List<Alt> alts(UUID target, int limit) throws SQLException {
        // DISTINCT is needed because the LEFT JOIN repeats each address row once per matching
        // punishment. For example, an alternate account that shares addresses A and B and has one
        // active ban yields 2 rows, giving shared = 2 and banned = 1. The LEFT JOIN keeps accounts
        // with no punishments, where banned and muted are 0.
        String sql = "SELECT other.uuid AS uuid, other.name AS name,\n"
                + "       MAX(other.last_seen) AS last_seen,\n"
                + "       COUNT(DISTINCT other.ip) AS shared,\n"
                + "       MAX(CASE WHEN p.type = 'BAN' THEN 1 ELSE 0 END) AS banned,\n"
                + "       MAX(CASE WHEN p.type = 'MUTE' THEN 1 ELSE 0 END) AS muted\n"
                + "FROM bans_players self\n"
                + "JOIN bans_players other ON other.ip = self.ip AND other.uuid <> self.uuid\n"
                + "LEFT JOIN bans_punishments p ON p.target_uuid = other.uuid AND p.active = 1\n"
                + "     AND p.type IN ('BAN', 'MUTE') AND (p.expires_at = -1 OR p.expires_at > ?)\n"
                + "WHERE self.uuid = ?\n"
                + "GROUP BY other.uuid, other.name\n"
                + "ORDER BY last_seen DESC\n"
                + "LIMIT ?";
        List<Alt> out = new ArrayList<>();
        try (Connection connection = source.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            // Parameters follow placeholder order: the expiry cutoff in the join, then the target,
            // then the limit.
            statement.setLong(1, System.currentTimeMillis());
            statement.setString(2, target.toString());
            statement.setInt(3, limit);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    // banned and muted are MAX over 0/1 cases, so any single active ban or mute
                    // sets the flag.
                    out.add(new Alt(
                            UUID.fromString(rs.getString("uuid")),
                            rs.getString("name"),
                            rs.getLong("last_seen"),
                            rs.getInt("shared"),
                            rs.getInt("banned") == 1,
                            rs.getInt("muted") == 1));
                }
            }
        }
        return out;
    }

    /**
     * Deletes all of the target's punishments, active ones included. Returns how many
     * rows were deleted.
     *
     * @param target player uuid
     * @return how many rows were deleted
     * @throws SQLException if the query fails
     */
    public int deleteHistory(UUID target) throws SQLException {
        // Only punishment rows are removed; bans_players, and with it alternate-account data, is
        // untouched.
        try (Connection connection = source.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "DELETE FROM bans_punishments WHERE target_uuid = ?")) {
            statement.setString(1, target.toString());
            return statement.executeUpdate();
        }
    }

    /**
     * Revokes the punishment — the row is marked inactive, not deleted: the history
     * retains both the punishment itself and the reason for its revocation.
     *
     * @param id        punishment id
     * @param revokedBy who is revoking (console name too)
     * @param reason    free-form reason
     * @throws SQLException if the write fails
     */
    public void revoke(long id, String revokedBy, String reason) throws SQLException {
        // The update does not check the row's current state; callers check inEffect first. An
        // unknown id updates nothing and raises no error.
        try (Connection connection = source.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "UPDATE bans_punishments\n"
                             + "SET active = 0, revoked_by = ?, revoked_at = ?, revoke_reason = ?\n"
                             + "WHERE id = ?")) {
            statement.setString(1, revokedBy);
            statement.setLong(2, System.currentTimeMillis());
            statement.setString(3, reason);
            statement.setLong(4, id);
            statement.executeUpdate();
        }
    }
}
