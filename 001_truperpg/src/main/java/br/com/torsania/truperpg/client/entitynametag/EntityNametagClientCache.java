/*
 * Keeps a client-side map from player UUID to headbar info (name, level, protection, class name),
 * filled by JSON sync messages. applySync walks a JSON array: entries with "remove": true drop
 * their UUID, and the others replace it with defaulted, clamped values. resolve prefers the synced
 * entry; for the local player it falls back to RpgPlayerClientCache once that profile is ready,
 * and otherwise it returns defaults. clear empties the map.
 */
package br.com.torsania.truperpg.client.entitynametag;

import br.com.torsania.truperpg.client.rpg.RpgPlayerClientCache;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;

public final class EntityNametagClientCache {

    private static final Map<UUID, PlayerInfo> PLAYERS = new ConcurrentHashMap<>();

    private EntityNametagClientCache() {
    }

    /**
     * protection -1 means unknown, and resolvedProtection then returns the caller's fallback.
     * Synced values are clamped to 0 or more, so -1 appears only when the field is absent.
     */
    public record PlayerInfo(String name, int level, int protection, String className) {

        public int resolvedProtection(int fallback) {
            return protection >= 0 ? protection : fallback;
        }
    }

    public static void applySync(String json) {
        if (json == null || json.isBlank()) {
            return;
        }
        // A root that is not an array, or a bad uuid string, throws and stops the batch; entries
        // already applied stay. Entries that are not objects or lack "uuid" are skipped.
        JsonArray entries = JsonParser.parseString(json).getAsJsonArray();
        for (JsonElement element : entries) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject entry = element.getAsJsonObject();
            if (!entry.has("uuid")) {
                continue;
            }
            UUID uuid = UUID.fromString(entry.get("uuid").getAsString());
            boolean remove = entry.has("remove") && entry.get("remove").getAsBoolean();
            if (remove) {
                PLAYERS.remove(uuid);
                continue;
            }
            // Defaults are name "", level 1, protection -1 and class "Sem classe". A level of 0
            // becomes 1, protection -5 becomes 0, and a blank class also becomes "Sem classe".
            String name = entry.has("name") ? entry.get("name").getAsString() : "";
            int level = entry.has("level") ? entry.get("level").getAsInt() : 1;
            int protection = entry.has("protection")
                    ? Math.max(0, entry.get("protection").getAsInt())
                    : -1;
            String className = entry.has("class_name") ? entry.get("class_name").getAsString() : "Sem classe";
            if (className.isBlank()) {
                className = "Sem classe";
            }
            PLAYERS.put(uuid, new PlayerInfo(name, Math.max(1, level), protection, className));
        }
    }

    public static PlayerInfo resolve(UUID uuid, String fallbackName) {
        PlayerInfo cached = PLAYERS.get(uuid);
        if (cached != null) {
            return cached;
        }

        // The local fallback uses the given name unless it is blank, in which case it uses the
        // game profile name. Protection stays -1 because the local snapshot does not supply it.
        RpgPlayerClientCache.Snapshot local = RpgPlayerClientCache.get();
        if (local.profileReady()) {
            MinecraftLocalPlayer localPlayer = MinecraftLocalPlayer.current();
            if (localPlayer != null && localPlayer.uuid().equals(uuid)) {
                String className = local.className().isBlank() ? "Sem classe" : local.className();
                return new PlayerInfo(
                        fallbackName.isBlank() ? localPlayer.name() : fallbackName,
                        Math.max(1, local.level()),
                        -1,
                        className);
            }
        }

        // Defaults for any other uncached UUID, carrying the caller's name as given.
        return new PlayerInfo(fallbackName, 1, -1, "Sem classe");
    }

    public static void clear() {
        PLAYERS.clear();
    }

    private record MinecraftLocalPlayer(UUID uuid, String name) {

        /**
         * Returns null until the local player exists.
         */
        private static MinecraftLocalPlayer current() {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) {
                return null;
            }
            return new MinecraftLocalPlayer(mc.player.getUUID(), mc.player.getGameProfile().name());
        }
    }
}
