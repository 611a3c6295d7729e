/*
 * Loads class powers from the class_powers.json resource into an immutable map keyed by class key,
 * and resolves a class's power from that map. bootstrap must run before lookups find anything;
 * until then, and after any load failure, the map is empty. Each top-level object becomes a
 * ClassPower, whose name and description are replaced by ClassPowerTexts when its id is listed
 * there. toJson writes a power back in the shape parsePower reads.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.TrupeRpg;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class ClassPowerRegistry {

    /**
     * Replaced as a whole by bootstrap, never modified in place. volatile so readers on other
     * threads see the newly published map.
     */
    private static volatile Map<String, ClassPower> byClassKey = Map.of();

    private ClassPowerRegistry() {
    }

    public static void bootstrap() {
        Map<String, ClassPower> parsed = new LinkedHashMap<>();
        // A missing resource and any parse or read error both leave the map empty rather than
        // keeping entries from an earlier load. A single bad value, such as a non-numeric modifier
        // amount, throws out of parsePower and empties the whole registry.
        try (InputStream in = TrupeRpg.class.getResourceAsStream("/assets/truperpg/class_powers.json")) {
            if (in == null) {
                TrupeRpg.LOGGER.warn("class_powers.json ausente — poderes de classe desativados.");
                byClassKey = Map.of();
                return;
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // Non-object values are skipped, and powers without id or name come back null and are
            // dropped. Map.copyOf does not keep the file's key order.
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                if (!e.getValue().isJsonObject()) {
                    continue;
                }
                // parsePower has already run ClassPowerTexts.apply. Running it again gives the
                // same fields, because a table entry maps its id to itself.
                ClassPower power = ClassPowerTexts.apply(parsePower(e.getValue().getAsJsonObject()));
                if (power != null) {
                    parsed.put(e.getKey(), power);
                }
            }
            byClassKey = Map.copyOf(parsed);
            TrupeRpg.LOGGER.info("Poderes de classe carregados: {} entradas.", byClassKey.size());
        } catch (Exception e) {
            TrupeRpg.LOGGER.error("Falha ao carregar poderes de classe.", e);
            byClassKey = Map.of();
        }
    }

    public static Optional<ClassPower> powerForClassKey(String classKey) {
        if (classKey == null || classKey.isBlank()) {
            return Optional.empty();
        }
        return Optional.ofNullable(byClassKey.get(classKey));
    }

    /**
     * A power attached to the class entry takes precedence over the lookup by class key.
     */
    public static Optional<ClassPower> activePower(ClassTreeRegistry.ClassEntry classEntry) {
        if (classEntry == null) {
            return Optional.empty();
        }
        if (classEntry.power() != null) {
            return Optional.of(classEntry.power());
        }
        return powerForClassKey(classEntry.key());
    }

    /**
     * Returns null when id or name is blank. A missing or null aura or passive becomes "".
     * Modifiers without an attribute are skipped, a missing amount is 0.0 and a blank operation
     * becomes add_value. Example: {"attribute":"x"} gives Modifier("x", 0.0, "add_value").
     */
    static ClassPower parsePower(JsonObject o) {
        if (o == null) {
            return null;
        }
        String id = stringVal(o, "id");
        String name = stringVal(o, "name");
        String description = stringVal(o, "description");
        if (id.isBlank() || name.isBlank()) {
            return null;
        }
        String aura = o.has("aura") && !o.get("aura").isJsonNull() ? stringVal(o, "aura") : "";
        String passive = stringVal(o, "passive");
        List<ClassPower.Modifier> modifiers = new ArrayList<>();
        if (o.has("modifiers") && o.get("modifiers").isJsonArray()) {
            for (JsonElement el : o.getAsJsonArray("modifiers")) {
                if (!el.isJsonObject()) {
                    continue;
                }
                JsonObject m = el.getAsJsonObject();
                String attribute = stringVal(m, "attribute");
                if (attribute.isBlank()) {
                    continue;
                }
                double amount = m.has("amount") ? m.get("amount").getAsDouble() : 0.0;
                String operation = stringVal(m, "operation");
                if (operation.isBlank()) {
                    operation = "add_value";
                }
                modifiers.add(new ClassPower.Modifier(attribute, amount, operation));
            }
        }
        return ClassPowerTexts.apply(new ClassPower(id, name, description, aura, List.copyOf(modifiers), passive));
    }

    /**
     * A null power gives an empty object. A blank or null aura or passive is omitted, while
     * modifiers is written in every case, possibly as an empty array.
     */
    public static JsonObject toJson(ClassPower power) {
        JsonObject o = new JsonObject();
        if (power == null) {
            return o;
        }
        o.addProperty("id", power.id());
        o.addProperty("name", power.name());
        o.addProperty("description", power.description());
        if (power.aura() != null && !power.aura().isBlank()) {
            o.addProperty("aura", power.aura());
        }
        if (power.passive() != null && !power.passive().isBlank()) {
            o.addProperty("passive", power.passive());
        }
        JsonArray mods = new JsonArray();
        for (ClassPower.Modifier m : power.modifiers()) {
            JsonObject mo = new JsonObject();
            mo.addProperty("attribute", m.attribute());
            mo.addProperty("amount", m.amount());
            mo.addProperty("operation", m.operation());
            mods.add(mo);
        }
        o.add("modifiers", mods);
        return o;
    }

    /**
     * Unlike the catalog's helper, this one needs a non-null object.
     */
    private static String stringVal(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
