/*
 * Builds the JSON sent to a client when a player opens the class power manager, and parses that
 * same JSON back into records. buildOpenJson reads the player's cached RPG row and derives class
 * progress and the set of enabled ability ids. It writes the player, race, line and class names,
 * the active power and a powers array whose entries gain toggleable and enabled flags. parse turns
 * such a string into Data with one PowerEntry per object in powers. Both sides use the same
 * snake_case keys, and parsing falls back to Data.empty() instead of throwing.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.rpg.PlayerRpgRowCache;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

public final class ClassPowerManagerCatalog {

    private ClassPowerManagerCatalog() {
    }

    public record PowerEntry(
            String id,
            String name,
            String description,
            int manaCost,
            int purchaseCost,
            boolean locked,
            boolean purchasable,
            boolean owned,
            boolean passive,
            boolean toggleable,
            boolean enabled
    ) {
        /**
         * A null object gives a placeholder with blank texts and zero costs that is locked and has
         * every other flag off. Otherwise a missing string key becomes "", a missing cost 0 and a
         * missing flag false. getAsInt and getAsBoolean throw on values of the wrong type; parse
         * catches that.
         */
        public static PowerEntry fromJson(JsonObject o) {
            if (o == null) {
                return new PowerEntry("", "", "", 0, 0, true, false, false, false, false, false);
            }
            return new PowerEntry(
                    stringVal(o, "id"),
                    stringVal(o, "name"),
                    stringVal(o, "description"),
                    o.has("mana_cost") ? o.get("mana_cost").getAsInt() : 0,
                    o.has("purchase_cost") ? o.get("purchase_cost").getAsInt() : 0,
                    o.has("locked") && o.get("locked").getAsBoolean(),
                    o.has("purchasable") && o.get("purchasable").getAsBoolean(),
                    o.has("owned") && o.get("owned").getAsBoolean(),
                    o.has("passive") && o.get("passive").getAsBoolean(),
                    o.has("toggleable") && o.get("toggleable").getAsBoolean(),
                    o.has("enabled") && o.get("enabled").getAsBoolean()
            );
        }
    }

    public record Data(
            String playerName,
            String raceName,
            String lineName,
            String className,
            String powerName,
            String powerDescription,
            boolean hasAura,
            List<PowerEntry> powers
    ) {
        /**
         * Returned by parse for blank or unreadable input, so callers get an object with an empty
         * powers list instead of null.
         */
        public static Data empty() {
            return new Data("", "", "", "", "", "", false, List.of());
        }
    }

    /**
     * Any exception yields Data.empty() and discards fields already read: malformed text, a root
     * that is not an object, or a powers value that is not an array. A missing powers key makes
     * getAsJsonArray return null, which parsePowers turns into an empty list.
     */
    public static Data parse(String json) {
        if (json == null || json.isBlank()) {
            return Data.empty();
        }
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            return new Data(
                    stringVal(root, "player_name"),
                    stringVal(root, "race_name"),
                    stringVal(root, "line_name"),
                    stringVal(root, "class_name"),
                    stringVal(root, "power_name"),
                    stringVal(root, "power_description"),
                    root.has("has_aura") && root.get("has_aura").getAsBoolean(),
                    parsePowers(root.getAsJsonArray("powers"))
            );
        } catch (Exception e) {
            return Data.empty();
        }
    }

    /**
     * Without a cached row, progress is an empty object, so the names resolve from blank ids and
     * the powers array stays empty. Ability ids are lowercased before checking enabledIds, so only
     * lowercase entries in that set match.
     */
    public static JsonObject buildOpenJson(ServerPlayer player, ClassPower activePower) {
        JsonObject payload = PlayerRpgRowCache.get(player.getUUID());
        JsonObject progress = payload == null ? new JsonObject() : PlayerClassLocalStore.buildClassProgress(payload, player.getUUID(), false);
        Set<String> enabledIds = ClassAbilityEnabledStore.loadOrEmpty(player.getUUID());

        JsonObject out = new JsonObject();
        out.addProperty("feature", ClassFeatureKind.POWER_MANAGER.id());
        out.addProperty("player_name", player.getGameProfile().name());
        out.addProperty("race_name", resolveRaceName(progress));
        out.addProperty("line_name", resolveLineName(progress));
        out.addProperty("class_name", resolveClassName(progress));

        // With no active power, power_name and power_description are left out, and parse then
        // reads them as "".
        if (activePower != null) {
            out.addProperty("power_name", activePower.name());
            out.addProperty("power_description", activePower.description());
            out.addProperty("has_aura", activePower.hasAura());
        } else {
            out.addProperty("has_aura", false);
        }

        JsonArray powers = new JsonArray();
        if (progress.has("class_abilities") && progress.get("class_abilities").isJsonArray()) {
            // Line id and tier come from the raw row, not from progress. A missing class_tier
            // counts as tier 0. Both feed canEnable.
            String lineId = stringVal(payload == null ? new JsonObject() : payload, "class_line_id");
            int tier = payload != null && payload.has("class_tier") ? payload.get("class_tier").getAsInt() : 0;
            for (var el : progress.getAsJsonArray("class_abilities")) {
                if (!el.isJsonObject()) {
                    continue;
                }
                JsonObject a = el.getAsJsonObject();
                String id = stringVal(a, "id");
                boolean locked = a.has("locked") && a.get("locked").getAsBoolean();
                boolean purchasable = a.has("purchasable") && a.get("purchasable").getAsBoolean();
                // Abilities that are not purchasable count as owned. Example: purchasable true
                // with no owned key gives ownedFlag false, so the entry is forced to locked below.
                // With purchasable false, locked stays as progress sent it.
                boolean ownedFlag = !purchasable || (a.has("owned") && a.get("owned").getAsBoolean());
                boolean toggleable = payload != null && ClassAbilityEnabledStore.canEnable(payload, lineId, tier, id);
                // These properties are written onto the ability objects inside progress itself,
                // and those same objects are added to the output array.
                a.addProperty("toggleable", toggleable);
                a.addProperty("enabled", enabledIds.contains(id.toLowerCase()));
                if (purchasable && !ownedFlag) {
                    a.addProperty("locked", true);
                }
                powers.add(a);
            }
        }
        out.add("powers", powers);
        return out;
    }

    /**
     * Elements that are not objects are skipped, so the list can be shorter than the array.
     */
    private static List<PowerEntry> parsePowers(JsonArray arr) {
        List<PowerEntry> list = new ArrayList<>();
        if (arr == null) {
            return list;
        }
        for (var el : arr) {
            if (el.isJsonObject()) {
                list.add(PowerEntry.fromJson(el.getAsJsonObject()));
            }
        }
        return list;
    }

    /**
     * Prefers name inside an active_class object, then the raw class_key, and gives "" if neither
     * exists.
     */
    private static String resolveClassName(JsonObject progress) {
        if (progress.has("active_class") && progress.get("active_class").isJsonObject()) {
            JsonObject active = progress.getAsJsonObject("active_class");
            if (active.has("name")) {
                return active.get("name").getAsString();
            }
        }
        return stringVal(progress, "class_key");
    }

    /**
     * Falls back to the raw race id when the registry has no entry for it.
     */
    private static String resolveRaceName(JsonObject progress) {
        String raceId = stringVal(progress, "race_id");
        return ClassTreeRegistry.race(raceId).map(ClassTreeRegistry.RaceEntry::name).orElse(raceId);
    }

    /**
     * Looks up the line under its race and falls back to the raw line id.
     */
    private static String resolveLineName(JsonObject progress) {
        String raceId = stringVal(progress, "race_id");
        String lineId = stringVal(progress, "line_id");
        return ClassTreeRegistry.line(raceId, lineId).map(ClassTreeRegistry.LineEntry::name).orElse(lineId);
    }

    /**
     * Gives "" for a null object, a missing key or a JSON null. getAsString still throws on a
     * nested object.
     */
    private static String stringVal(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
