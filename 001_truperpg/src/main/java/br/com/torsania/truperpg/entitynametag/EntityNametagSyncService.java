/*
 * Keeps each client's nametag data (level, protection and class display name) current by sending
 * JSON arrays of per-player entries in EntityNametagSyncPayload. On join, the newcomer gets one
 * bulk array built from the online player list, and then its own entry is broadcast to everyone.
 * Later changes go through syncPlayer, which broadcasts only when the new snapshot differs from
 * the last one sent. On leave, the cached snapshot is dropped and a removal entry is broadcast.
 * LAST_SENT is the state that all these paths share.
 */
package br.com.torsania.truperpg.entitynametag;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.playerclass.ClassTreeRegistry;
import br.com.torsania.truperpg.rpg.PlayerRpgLocalStore;
import br.com.torsania.truperpg.rpg.PlayerRpgRowCache;
import br.com.torsania.truperpg.rpg.RpgConfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Sincroniza entradas de nametag ({@link TrupePayloads.EntityNametagSyncPayload}) para o cliente.
 */
public final class EntityNametagSyncService {

    /**
     * Holds the last snapshot broadcast for each player UUID and is used to skip unchanged
     * broadcasts; an entry stays until onPlayerLeave removes it.
     */
    private static final Map<UUID, Snapshot> LAST_SENT = new ConcurrentHashMap<>();

    private EntityNametagSyncService() {}

    public static void onPlayerJoin(ServerPlayer joining) {
        if (joining == null || joining.level() == null) {
            return;
        }
        MinecraftServer server = joining.level().getServer();
        if (server == null) {
            return;
        }

        // The bulk entries are built straight from fresh snapshots and never read or write
        // LAST_SENT, so the newcomer sees everyone's current data whatever was last broadcast.
        JsonArray bulk = new JsonArray();
        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            bulk.add(toEntry(online));
        }
        if (!bulk.isEmpty()) {
            PacketDistributor.sendToPlayer(
                    joining,
                    new TrupePayloads.EntityNametagSyncPayload(bulk.toString()),
                    new CustomPacketPayload[0]
            );
        }

        // Tells existing players about the newcomer; this is skipped only if LAST_SENT already
        // holds an equal snapshot for that UUID.
        broadcastEntry(joining);
    }

    public static void onPlayerLeave(ServerPlayer leaving) {
        if (leaving == null) {
            return;
        }
        // Dropping the snapshot means that a later rejoin broadcasts again, even when nothing has
        // changed.
        LAST_SENT.remove(leaving.getUUID());

        JsonObject entry = new JsonObject();
        entry.addProperty("uuid", leaving.getUUID().toString());
        entry.addProperty("remove", true);
        // The removal uses the same one-element array shape as other payloads, in the form
        // [{"uuid":"…","remove":true}].
        PacketDistributor.sendToAllPlayers(
                new TrupePayloads.EntityNametagSyncPayload("[" + entry + "]"),
                new CustomPacketPayload[0]
        );
    }

    public static void syncPlayer(ServerPlayer player) {
        if (player == null) {
            return;
        }
        broadcastEntry(player);
    }

    private static void broadcastEntry(ServerPlayer player) {
        Snapshot snapshot = resolveSnapshot(player);
        // put stores the new snapshot before the comparison, so LAST_SENT always holds the latest
        // value even when the send is skipped; record equality compares level, protection and
        // className.
        Snapshot previous = LAST_SENT.put(player.getUUID(), snapshot);
        if (previous != null && previous.equals(snapshot)) {
            return;
        }

        JsonArray payload = new JsonArray();
        payload.add(toEntry(player, snapshot));
        PacketDistributor.sendToAllPlayers(
                new TrupePayloads.EntityNametagSyncPayload(payload.toString()),
                new CustomPacketPayload[0]
        );
    }

    private static JsonObject toEntry(ServerPlayer player) {
        return toEntry(player, resolveSnapshot(player));
    }

    private static JsonObject toEntry(ServerPlayer player, Snapshot snapshot) {
        JsonObject entry = new JsonObject();
        entry.addProperty("uuid", player.getUUID().toString());
        entry.addProperty("name", player.getGameProfile().name());
        entry.addProperty("level", snapshot.level());
        entry.addProperty("protection", snapshot.protection());
        entry.addProperty("class_name", snapshot.className());
        return entry;
    }

    /**
     * Any missing data or thrown exception falls back to level 1 and "Sem classe", while
     * protection is always computed live from the player.
     */
    private static Snapshot resolveSnapshot(ServerPlayer player) {
        if (!RpgConfig.enabled()) {
            return new Snapshot(1, EntityHeadbarProtection.resolve(player), "Sem classe");
        }

        try {
            // The cached row is tried first, and the local store is read only when the cache has
            // nothing.
            JsonObject row = PlayerRpgRowCache.get(player.getUUID());
            if (row == null) {
                row = PlayerRpgLocalStore.loadRowForClass(player.getUUID());
            }
            if (row == null) {
                return new Snapshot(1, EntityHeadbarProtection.resolve(player), "Sem classe");
            }

            // A missing level defaults to 1, and the Math.max below also lifts a stored 0 or a
            // negative level to 1.
            int level = row.has("level") ? row.get("level").getAsInt() : 1;
            String raceId = stringVal(row, "class_race_id");
            String lineId = stringVal(row, "class_line_id");
            String classKey = stringVal(row, "class_key");
            int classTier = row.has("class_tier") ? row.get("class_tier").getAsInt() : 0;
            String className = ClassTreeRegistry.resolveDisplayName(raceId, lineId, classKey, classTier);
            // A blank display name from the registry is replaced with the same fallback text used
            // elsewhere.
            if (className.isBlank()) {
                className = "Sem classe";
            }

            return new Snapshot(Math.max(1, level), EntityHeadbarProtection.resolve(player), className);
        } catch (Exception error) {
            TrupeRpg.LOGGER.debug("Nametag sync ignorado para {}", player.getGameProfile().name(), error);
            return new Snapshot(1, EntityHeadbarProtection.resolve(player), "Sem classe");
        }
    }

    private static String stringVal(JsonObject row, String key) {
        // An absent or JSON-null field becomes an empty string, and that empty string is what
        // resolveDisplayName receives.
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }

    /**
     * The value record whose equality decides whether broadcastEntry sends anything.
     */
    record Snapshot(int level, int protection, String className) {}
}
