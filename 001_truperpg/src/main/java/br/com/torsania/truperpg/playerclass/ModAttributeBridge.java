/*
 * Reads and changes player attribute values by string id for class powers and life steal. Ids
 * become registry holders through a small vanilla alias table first and then the attribute
 * registry, and any missing piece along the way yields 0 or no change. applyPower first strips the
 * owning class's earlier power modifiers by id prefix, then adds one transient modifier per power
 * entry with the id "truperpg:class_power_<key>_<index>", so reapplying a power replaces its
 * modifiers instead of stacking them.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.combat.CombatSafety;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Bridge between class/power modifiers and vanilla/APO/Puffish attributes. */
public final class ModAttributeBridge {
    private ModAttributeBridge() {}

    /** Combined life-steal ratio from supported attribute sources. */
    public static float lifeStealRatio(ServerPlayer player) {
        // Each source adds 0 when its attribute is absent, so a player with only the Puffish
        // attribute at 0.1 gets 0.1; a negative sum is clamped to 0.
        if (player == null) return 0f;
        float total = 0f;
        total += (float) attributeValue(player, "puffish_attributes:life_steal");
        total += (float) attributeValue(player, "apothic_attributes:life_steal");
        return Math.max(0f, total);
    }

    /**
     * Returns the instance's current value with modifiers applied, or 0.0 for a null player, an id
     * that does not resolve, or a player whose attribute map lacks it.
     */
    public static double attributeValue(ServerPlayer player, String attributeId) {
        if (player == null) return 0.0;
        Holder<Attribute> attribute = resolveHolder(attributeId);
        if (attribute == null) return 0.0;
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) return 0.0;
        return instance.getValue();
    }

    private static float attributeValueFloat(ServerPlayer player, String attributeId) {
        return (float) attributeValue(player, attributeId);
    }

    public static void applyTransientModifier(ServerPlayer player,
                                             String attributeId,
                                             Identifier modifierId,
                                             double amount,
                                             AttributeModifier.Operation operation) {
        if (player == null || modifierId == null) return;
        Holder<Attribute> attribute = resolve(attributeId);
        if (attribute == null) return;

        double safe = CombatSafety.sanitizeAttributeBonus(amount);
        // A sanitized amount with magnitude below 0.0001 is dropped, so no modifier that changes
        // nothing gets added.
        if (Math.abs(safe) < 0.0001) return;

        AttributeInstance inst = player.getAttribute(attribute);
        if (inst == null) return;
        inst.addTransientModifier(new AttributeModifier(modifierId, safe, operation));
    }

    public static void clearModifiersWithPrefix(ServerPlayer player, String prefix) {
        if (player == null || prefix == null || prefix.isBlank()) return;
        // This walks every registered attribute. The prefix is compared against the full
        // "namespace:path" text.
        for (Attribute attribute : BuiltInRegistries.ATTRIBUTE) {
            // getAttribute gives null when the player's attribute map does not hold this
            // attribute, and that attribute is skipped.
            AttributeInstance inst = player.getAttribute(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute));
            if (inst == null) continue;
            // Matching ids are collected first and removed after the scan, so the modifier
            // collection is not changed while it is being iterated.
            List<Identifier> remove = new ArrayList<>();
            for (AttributeModifier mod : inst.getModifiers()) {
                Identifier id = mod.id();
                if (id != null && id.toString().startsWith(prefix)) remove.add(id);
            }
            for (Identifier id : remove) inst.removeModifier(id);
        }
    }

    public static void clearPowerModifiers(ServerPlayer player, String ownerClassKey) {
        if (player == null) return;
        // A null owner key becomes "none". The trailing underscore keeps key "mage" from matching
        // ids of key "mage2", and "Dark Knight" gives "truperpg:class_power_dark_knight_".
        String classPrefix = "truperpg:class_power_" + sanitize(ownerClassKey == null ? "none" : ownerClassKey) + "_";
        // Every registered attribute is walked, since applyPower can target any of them.
        clearModifiersWithPrefix(player, classPrefix);
    }

    public static void applyPower(ServerPlayer player, String ownerClassKey, ClassPower power) {
        if (player == null || power == null) return;
        // A blank owner key stops here, before anything is cleared, so earlier modifiers remain.
        if (ownerClassKey == null || ownerClassKey.isBlank()) return;
        // Clearing first removes modifiers left by an earlier call, including those at indexes the
        // new power no longer has, and frees the index-based ids for reuse below.
        clearPowerModifiers(player, ownerClassKey);
        List<ClassPower.Modifier> modifiers = power.modifiers();
        if (modifiers == null || modifiers.isEmpty()) return;
        for (int i = 0; i < modifiers.size(); i++) {
            ClassPower.Modifier mod = modifiers.get(i);
            // Ids are remapped before resolving. Entries that don't resolve or are near zero are
            // skipped but still use up their index i, so each id stays tied to a list position.
            String attributeId = AgilityAttributeReplacement.remapPowerAttribute(mod.attribute());
            Holder<Attribute> attribute = resolveHolder(attributeId);
            if (attribute == null) continue;
            double amount = CombatSafety.sanitizeAttributeBonus(mod.amount());
            if (Math.abs(amount) < 0.0001) continue;
            // For owner "Mage", the third list entry gets the id "truperpg:class_power_mage_2".
            Identifier modId = Identifier.fromNamespaceAndPath("truperpg", "class_power_" + sanitize(ownerClassKey) + "_" + i);
            AttributeInstance inst = player.getAttribute(attribute);
            if (inst == null) continue;
            inst.addTransientModifier(new AttributeModifier(modId, amount, toOperation(mod.operation())));
        }
    }

    /**
     * Resolves an attribute id to a holder. Mobility attributes resolve to nothing,
     * known vanilla ids use the built-in holders and everything else goes through
     * the attribute registry.
     */
    public static Holder<Attribute> resolveHolder(String attributeId) {
        if (attributeId == null || attributeId.isBlank()) return null;
        // The vanilla table is checked before parsing, so legacy "generic." ids that are not
        // registry keys still resolve.
        if (AgilityAttributeReplacement.isMobilityAttribute(attributeId)) return null;
        Holder<Attribute> vanilla = vanillaFallback(attributeId);
        if (vanilla != null) return vanilla;
        final Identifier id = Identifier.tryParse(attributeId);
        // tryParse gives null for malformed text. The containsKey check makes an unknown id return
        // null before getValue is called.
        if (id == null || !BuiltInRegistries.ATTRIBUTE.containsKey(id)) return null;
        final Attribute attribute = BuiltInRegistries.ATTRIBUTE.getValue(id);
        if (attribute == null) return null;
        return BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute);
    }

    private static Holder<Attribute> resolve(String attributeId) {
        return resolveHolder(attributeId);
    }

    /**
     * Most entries accept both the legacy "generic." form and the namespaced form. Mining
     * efficiency accepts only "minecraft:mining_efficiency".
     */
    private static Holder<Attribute> vanillaFallback(String id) {
        return switch (id) {
            case "generic.max_health", "minecraft:max_health" -> Attributes.MAX_HEALTH;
            case "generic.attack_damage", "minecraft:attack_damage" -> Attributes.ATTACK_DAMAGE;
            case "generic.attack_speed", "minecraft:attack_speed" -> Attributes.ATTACK_SPEED;
            case "generic.luck", "minecraft:luck" -> Attributes.LUCK;
            case "minecraft:mining_efficiency" -> Attributes.MINING_EFFICIENCY;
            case "generic.armor", "minecraft:armor" -> Attributes.ARMOR;
            case "generic.armor_toughness", "minecraft:armor_toughness" -> Attributes.ARMOR_TOUGHNESS;
            case "generic.max_absorption", "minecraft:max_absorption" -> Attributes.MAX_ABSORPTION;
            case "generic.attack_knockback", "minecraft:attack_knockback" -> Attributes.ATTACK_KNOCKBACK;
            default -> null;
        };
    }

    /**
     * Matching ignores case, so "MULTIPLY_BASE" gives ADD_MULTIPLIED_BASE. Null or any
     * unrecognized key falls back to ADD_VALUE.
     */
    private static AttributeModifier.Operation toOperation(String key) {
        if (key == null) return AttributeModifier.Operation.ADD_VALUE;
        return switch (key.toLowerCase()) {
            case "multiply_base", "add_multiplied_base" -> AttributeModifier.Operation.ADD_MULTIPLIED_BASE;
            case "multiply_total", "add_multiplied_total" -> AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;
            default -> AttributeModifier.Operation.ADD_VALUE;
        };
    }

    private static String sanitize(String raw) {
        // Lowercases and turns each character outside a-z, 0-9 and underscore into an underscore,
        // so "Dark-Knight" becomes "dark_knight" and fits an identifier path. raw must not be
        // null.
        return raw.toLowerCase().replaceAll("[^a-z0-9_]", "_");
    }
}
