/*
 * Holds one stored punishment and answers time questions about it. An expiresAt of -1 marks it
 * permanent. Otherwise expired, inEffect and remaining compare expiresAt with the current clock on
 * each call, so their answers change as time passes. from reads one row by column name, turning
 * the 0/1 integer columns into booleans.
 */
package com.rennolin.bans.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

public record Punishment(
        long id,
        PunishmentType type,
        UUID target,
        String targetName,
        String reason,
        UUID operator,
        String operatorName,
        long createdAt,
        long expiresAt,
        boolean active,
        String revokedBy,
        long revokedAt,
        String revokeReason,
        boolean silent
) {

    public static final long PERMANENT = -1L;

    public boolean permanent() {
        return expiresAt == PERMANENT;
    }

    public boolean expired() {
        // A punishment whose expiresAt equals the current millisecond already counts as expired.
        return !permanent() && System.currentTimeMillis() >= expiresAt;
    }

    public boolean inEffect() {
        return active && !expired();
    }

    public long remaining() {
        // Returns -1 for a permanent punishment and is never negative otherwise; e.g. expiresAt
        // 5000 read at 7000 gives 0.
        return permanent() ? PERMANENT : Math.max(0, expiresAt - System.currentTimeMillis());
    }

    public static Punishment from(ResultSet rs) throws SQLException {
        String operator = rs.getString("operator_uuid");
        return new Punishment(
                rs.getLong("id"),
                PunishmentType.valueOf(rs.getString("type")),
                UUID.fromString(rs.getString("target_uuid")),
                rs.getString("target_name"),
                rs.getString("reason"),
                operator == null ? null : UUID.fromString(operator),
                rs.getString("operator_name"),
                rs.getLong("created_at"),
                rs.getLong("expires_at"),
                rs.getInt("active") == 1,
                rs.getString("revoked_by"),
                rs.getLong("revoked_at"),
                rs.getString("revoke_reason"),
                rs.getInt("silent") == 1
        );
    }
}
