/*
 * Builds the Buff records that artefact definitions list; each record pairs an attribute holder
 * with an amount and a modifier operation. Holders come from three sources. Vanilla Attributes
 * constants are passed in directly. Apothic paths are looked up under the apothic_attributes
 * namespace in the attribute registry. Trupe custom types are resolved through
 * TrupeCustomAttributes. The require-style lookups throw IllegalStateException for unregistered
 * attributes, while the try-style ones return an empty Optional. The class also fixes, once at
 * class load, the list of attributes shown in tooltips.
 */
package br.com.torsania.truperpg.artefact;

import br.com.torsania.truperpg.attribute.TrupeCustomAttributeType;
import br.com.torsania.truperpg.attribute.TrupeCustomAttributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Atributos para {@link ArtefactDefinitions} — use {@link ArtefactAttributes#add} etc.
 * com {@link Holder}s de {@link Attributes} (vanilla), {@link #apothic(String)} (Apothic Attributes)
 * ou {@link #trupe(TrupeCustomAttributeType)} (atributos Trupe).
 */
public final class ArtefactAttributes {
    /**
     * Namespace that every apothic* helper prefixes to the given path before the registry lookup.
     */
    public static final String APOTHIC_NAMESPACE = "apothic_attributes";

    /**
     * Paths dos atributos Apothic exibidos na tooltip quando registrados.
     */
    public static final List<String> APOTHIC_ATTRIBUTE_PATHS = List.of(
            "armor_pierce", "armor_shred", "arrow_damage", "arrow_velocity", "cold_damage",
            "cooldown_reduction", "crit_chance", "crit_damage", "current_hp_damage", "dodge_chance",
            "draw_speed", "elytra_flight", "experience_gained", "fire_damage", "ghost_health",
            "healing_received", "life_steal", "overheal", "projectile_damage", "prot_pierce",
            "prot_shred");

    private ArtefactAttributes() {
    }

    /**
     * ADD_VALUE adds the amount as is; for example, 2.0 on armor gives +2 armor.
     */
    public static ArtefactDefinitions.Buff add(Holder<Attribute> attribute, double amount) {
        return buff(attribute, amount, AttributeModifier.Operation.ADD_VALUE);
    }

    /**
     * ADD_MULTIPLIED_BASE adds base × amount; for example, 0.1 on a base of 20 adds 2.
     */
    public static ArtefactDefinitions.Buff multiplyBase(Holder<Attribute> attribute,
            double amount) {
        return buff(attribute, amount, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
    }

    /**
     * ADD_MULTIPLIED_TOTAL scales the running total by (1 + amount); for example, 0.1 lifts 30 to
     * 33.
     */
    public static ArtefactDefinitions.Buff multiplyTotal(Holder<Attribute> attribute,
            double amount) {
        return buff(attribute, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    public static ArtefactDefinitions.Buff buff(Holder<Attribute> attribute, double amount,
            AttributeModifier.Operation operation) {
        return new ArtefactDefinitions.Buff(attribute, amount, operation);
    }

    /**
     * Throws, with the explanatory message from require, when the path is not registered, so any
     * apothic* helper fails instead of dropping the buff.
     */
    public static Holder<Attribute> apothic(String path) {
        return require(APOTHIC_NAMESPACE, path);
    }

    public static Optional<Holder<Attribute>> tryApothic(String path) {
        return tryGet(APOTHIC_NAMESPACE, path);
    }

    public static ArtefactDefinitions.Buff apothicAdd(String path, double amount) {
        return add(apothic(path), amount);
    }

    public static ArtefactDefinitions.Buff apothicMultiplyBase(String path, double amount) {
        return multiplyBase(apothic(path), amount);
    }

    public static ArtefactDefinitions.Buff apothicMultiplyTotal(String path, double amount) {
        return multiplyTotal(apothic(path), amount);
    }

    /**
     * Atributo customizado Trupe; falha se ainda nao estiver registrado.
     */
    public static Holder<Attribute> trupe(TrupeCustomAttributeType type) {
        Holder<Attribute> holder = TrupeCustomAttributes.holder(type);
        if (holder == null) {
            throw new IllegalStateException("Atributo Trupe nao registrado: "
                    + type.attributeId());
        }
        return holder;
    }

    /**
     * Null-tolerant counterpart of trupe, used while building the tooltip list so unregistered
     * types are left out.
     */
    public static Optional<Holder<Attribute>> tryTrupe(TrupeCustomAttributeType type) {
        return Optional.ofNullable(TrupeCustomAttributes.holder(type));
    }

    public static ArtefactDefinitions.Buff trupeAdd(TrupeCustomAttributeType type, double amount) {
        return add(trupe(type), amount);
    }

    public static ArtefactDefinitions.Buff trupeMultiplyBase(TrupeCustomAttributeType type,
            double amount) {
        return multiplyBase(trupe(type), amount);
    }

    public static ArtefactDefinitions.Buff trupeMultiplyTotal(TrupeCustomAttributeType type,
            double amount) {
        return multiplyTotal(trupe(type), amount);
    }

    /**
     * On a miss, checks whether the same path exists under minecraft so the error can point to the
     * vanilla constant. For example, require("apothic_attributes", "armor") reports that
     * minecraft:armor exists and should be used through Attributes.
     */
    public static Holder<Attribute> require(String namespace, String path) {
        return tryGet(namespace, path).orElseThrow(() -> {
            if (tryGet("minecraft", path).isPresent()) {
                return new IllegalStateException("Atributo " + namespace + ":" + path
                        + " nao existe. Esse atributo e do Minecraft (minecraft:" + path
                        + ") — use ArtefactAttributes.add/multiply* com Attributes.*");
            }
            return new IllegalStateException("Atributo nao encontrado: " + namespace + ":" + path
                    + " (mod instalado e carregado?)");
        });
    }

    public static Optional<Holder<Attribute>> tryGet(String namespace, String path) {
        Identifier id = Identifier.fromNamespaceAndPath(namespace, path);
        // Checks containsKey first, so only registered ids are fetched and wrapped.
        if (!BuiltInRegistries.ATTRIBUTE.containsKey(id)) {
            return Optional.empty();
        }
        return Optional.of(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(
                BuiltInRegistries.ATTRIBUTE.getValue(id)));
    }

    /**
     * Splits the key's identifier into namespace and path and reuses the string lookup, so an
     * unregistered key fails with the same messages.
     */
    public static Holder<Attribute> require(ResourceKey<Attribute> key) {
        return require(key.identifier().getNamespace(), key.identifier().getPath());
    }

    /**
     * Atributos exibidos na tooltip.
     */
    public static List<Holder<Attribute>> tooltipAttributes() {
        return TOOLTIP_ATTRIBUTES;
    }

    /**
     * Initialized after APOTHIC_ATTRIBUTE_PATHS in textual order, so that list is already set when
     * the builder runs. Because the list is built only once, attributes registered after this
     * class first loads never appear in it.
     */
    private static final List<Holder<Attribute>> TOOLTIP_ATTRIBUTES = buildTooltipAttributes();

    /**
     * Order is vanilla first, then apothic entries in APOTHIC_ATTRIBUTE_PATHS order, then Trupe
     * types in enum order. The returned list is unmodifiable.
     */
    private static List<Holder<Attribute>> buildTooltipAttributes() {
        List<Holder<Attribute>> list = new ArrayList<>();
        addVanilla(list, Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS, Attributes.KNOCKBACK_RESISTANCE,
                Attributes.ATTACK_DAMAGE, Attributes.ATTACK_KNOCKBACK, Attributes.ATTACK_SPEED,
                Attributes.MAX_HEALTH, Attributes.MAX_ABSORPTION, Attributes.MOVEMENT_SPEED,
                Attributes.LUCK, Attributes.BLOCK_BREAK_SPEED, Attributes.BLOCK_INTERACTION_RANGE,
                Attributes.ENTITY_INTERACTION_RANGE, Attributes.FALL_DAMAGE_MULTIPLIER,
                Attributes.FLYING_SPEED, Attributes.FOLLOW_RANGE, Attributes.GRAVITY,
                Attributes.JUMP_STRENGTH, Attributes.SCALE, Attributes.SNEAKING_SPEED,
                Attributes.STEP_HEIGHT, Attributes.SUBMERGED_MINING_SPEED, Attributes.SWEEPING_DAMAGE_RATIO,
                Attributes.WATER_MOVEMENT_EFFICIENCY);
        for (String path : APOTHIC_ATTRIBUTE_PATHS) {
            tryApothic(path).ifPresent(list::add);
        }
        for (TrupeCustomAttributeType type : TrupeCustomAttributeType.values()) {
            tryTrupe(type).ifPresent(list::add);
        }
        return Collections.unmodifiableList(list);
    }

    @SafeVarargs
    private static void addVanilla(List<Holder<Attribute>> list, Holder<Attribute>... attrs) {
        Collections.addAll(list, attrs);
    }

}
