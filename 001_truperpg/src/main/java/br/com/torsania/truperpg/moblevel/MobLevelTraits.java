/*
 * Scales vanilla mobs by an integer level by attaching transient attribute modifiers under fixed
 * namespaced ids, so that each bonus can later be found and removed by id. apply first adds a set
 * of global bonuses gated by level, then a per-entity-type set chosen from the mob's registry key.
 * The donor and buff entry points add a separate group of modifiers, keyed either to another mob
 * type or to a scaled constant. Every amount passes through CombatSafety.sanitizeAttributeBonus,
 * and results at or below 0.0001 are dropped. clear and clearDonorTraits undo these groups by
 * removing the same ids.
 */
package br.com.torsania.truperpg.moblevel;

import br.com.torsania.truperpg.combat.CombatSafety;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class MobLevelTraits {
    /**
     * Ids for modifiers from the level-wide global traits; they are constant so that clear can
     * remove exactly what was added.
     */
    private static final Identifier SPEED_ID = id("trait_speed");
    private static final Identifier KNOCKBACK_ID = id("trait_knockback");
    private static final Identifier ATTACK_SPEED_ID = id("trait_attack_speed");
    private static final Identifier FOLLOW_RANGE_ID = id("trait_follow_range");
    /**
     * Ids for per-entity-type traits, kept apart from the global ids so that a global and a type
     * knockback or attack speed bonus can sit on the same attribute and stack.
     */
    private static final Identifier TYPE_SPEED_ID = id("trait_type_speed");
    private static final Identifier TYPE_KNOCKBACK_ID = id("trait_type_knockback");
    private static final Identifier TYPE_ATTACK_SPEED_ID = id("trait_type_attack_speed");
    /**
     * Ids for donor traits and the buff variant bonus; clearDonorTraits removes all five together.
     */
    private static final Identifier BUFF_SPEED_ID = id("buff_trait_speed");
    private static final Identifier BUFF_KNOCKBACK_ID = id("buff_trait_knockback");
    private static final Identifier BUFF_ATTACK_SPEED_ID = id("buff_trait_attack_speed");
    private static final Identifier BUFF_HEALTH_ID = id("buff_trait_health");
    private static final Identifier BUFF_ATTACK_ID = id("buff_trait_attack");

    private MobLevelTraits() {}

    /**
     * A non-positive level on a real mob means the mob has no level, so all of this class's
     * modifiers are removed instead; a null mob is ignored.
     */
    public static void apply(Mob mob, int level) {
        if (mob == null || level <= 0) {
            if (mob != null && level <= 0) {
                clear(mob);
            }
            return;
        }
        // Modifiers under the three speed ids are removed before any traits are added, so no speed
        // bonus carries over from earlier calls.
        stripMovementSpeed(mob);
        applyGlobalTraits(mob, level);
        applyTypeTraits(mob, level);
        // Bosses still get global and type traits, but they end with no modifiers under these
        // speed ids.
        if (MobLevelBossCatalog.isBoss(mob)) {
            stripMovementSpeed(mob);
        }
    }

    private static void stripMovementSpeed(Mob mob) {
        remove(mob, Attributes.MOVEMENT_SPEED, SPEED_ID);
        remove(mob, Attributes.MOVEMENT_SPEED, TYPE_SPEED_ID);
        remove(mob, Attributes.MOVEMENT_SPEED, BUFF_SPEED_ID);
    }

    /**
     * Removes the global and type modifiers, then the donor group, so afterwards no modifier under
     * any of this class's ids is left on the mob.
     */
    public static void clear(Mob mob) {
        if (mob == null) {
            return;
        }
        remove(mob, Attributes.MOVEMENT_SPEED, SPEED_ID);
        remove(mob, Attributes.MOVEMENT_SPEED, TYPE_SPEED_ID);
        remove(mob, Attributes.ATTACK_KNOCKBACK, KNOCKBACK_ID);
        remove(mob, Attributes.ATTACK_KNOCKBACK, TYPE_KNOCKBACK_ID);
        remove(mob, Attributes.ATTACK_SPEED, ATTACK_SPEED_ID);
        remove(mob, Attributes.ATTACK_SPEED, TYPE_ATTACK_SPEED_ID);
        remove(mob, Attributes.FOLLOW_RANGE, FOLLOW_RANGE_ID);
        clearDonorTraits(mob);
    }

    public static void clearDonorTraits(Mob mob) {
        if (mob == null) {
            return;
        }
        remove(mob, Attributes.MOVEMENT_SPEED, BUFF_SPEED_ID);
        remove(mob, Attributes.ATTACK_KNOCKBACK, BUFF_KNOCKBACK_ID);
        remove(mob, Attributes.ATTACK_SPEED, BUFF_ATTACK_SPEED_ID);
        remove(mob, Attributes.MAX_HEALTH, BUFF_HEALTH_ID);
        remove(mob, Attributes.ATTACK_DAMAGE, BUFF_ATTACK_ID);
    }

    /**
     * Adds bonuses taken from another mob type, donorTypeId, to this mob; bosses, a null id and
     * non-positive levels get nothing. Unlisted ids, and listed types whose handler is empty, only
     * have the donor speed modifier removed.
     */
    public static void applyDonorTraits(Mob mob, Identifier donorTypeId, int level) {
        if (mob == null || donorTypeId == null || level <= 0 || MobLevelBossCatalog.isBoss(mob)) {
            return;
        }
        remove(mob, Attributes.MOVEMENT_SPEED, BUFF_SPEED_ID);
        switch (donorTypeId.toString()) {
            case "minecraft:zombie",
                    "minecraft:husk",
                    "minecraft:drowned",
                    "minecraft:zombie_villager" -> applyZombieDonorTraits(mob, level);
            case "minecraft:skeleton",
                    "minecraft:stray",
                    "minecraft:bogged",
                    "minecraft:wither_skeleton" -> applySkeletonDonorTraits(mob, level);
            case "minecraft:creeper" -> applyCreeperDonorTraits(mob, level);
            case "minecraft:spider",
                    "minecraft:cave_spider" -> applySpiderDonorTraits(mob, level);
            case "minecraft:enderman" -> applyEndermanDonorTraits(mob, level);
            case "minecraft:blaze" -> applyBlazeDonorTraits(mob, level);
            case "minecraft:witch" -> applyWitchDonorTraits(mob, level);
            case "minecraft:phantom" -> applyPhantomDonorTraits(mob, level);
            case "minecraft:pillager",
                    "minecraft:vindicator",
                    "minecraft:evoker" -> applyIllagerDonorTraits(mob, level);
            default -> {
            }
        }
    }

    /**
     * Multiplies max health and attack damage by (1 + bonus) through ADD_MULTIPLIED_TOTAL; the
     * bonus is sanitized here and once more inside applyMultiplier.
     */
    public static void applyBuffVariantBonus(Mob mob, int level) {
        if (mob == null || level <= 0 || MobLevelBossCatalog.isBoss(mob)) {
            return;
        }
        double bonus = CombatSafety.sanitizeAttributeBonus(MobLevelConstants.scaledBuffVariantBonus(level));
        applyMultiplier(mob, Attributes.MAX_HEALTH, BUFF_HEALTH_ID, bonus);
        applyMultiplier(mob, Attributes.ATTACK_DAMAGE, BUFF_ATTACK_ID, bonus);
    }

    private static void applyZombieDonorTraits(Mob mob, int level) {
        // Flat knockback that grows with level; for example, level 10 gives 0.25 + 10 × 0.030 =
        // 0.55.
        applyFlat(mob, Attributes.ATTACK_KNOCKBACK, BUFF_KNOCKBACK_ID, 0.25D + level * 0.030D);
    }

    private static void applySkeletonDonorTraits(Mob mob, int level) {
        // Attack speed multiplier; for example, level 10 gives 0.04 + 0.05 = 0.09, about ×1.09 on
        // the total.
        applyMultiplier(mob, Attributes.ATTACK_SPEED, BUFF_ATTACK_SPEED_ID, 0.04D + level * 0.005D);
    }

    private static void applyCreeperDonorTraits(Mob mob, int level) {
        // Sem bônus de doador para Creeper.
    }

    private static void applySpiderDonorTraits(Mob mob, int level) {
        applyMultiplier(mob, Attributes.ATTACK_SPEED, BUFF_ATTACK_SPEED_ID, 0.04D + level * 0.005D);
    }

    private static void applyEndermanDonorTraits(Mob mob, int level) {
        // Sem bônus de doador para Enderman.
    }

    private static void applyBlazeDonorTraits(Mob mob, int level) {
        // Level 10 gives 0.03 + 0.04 = 0.07.
        applyMultiplier(mob, Attributes.ATTACK_SPEED, BUFF_ATTACK_SPEED_ID, 0.03D + level * 0.004D);
    }

    private static void applyWitchDonorTraits(Mob mob, int level) {
        // Sem bônus de doador para Witch.
    }

    private static void applyPhantomDonorTraits(Mob mob, int level) {
        // Sem bônus de doador para Phantom.
    }

    private static void applyIllagerDonorTraits(Mob mob, int level) {
        // Level 10 gives 0.20 + 0.25 = 0.45 flat knockback.
        applyFlat(mob, Attributes.ATTACK_KNOCKBACK, BUFF_KNOCKBACK_ID, 0.20D + level * 0.025D);
    }

    /**
     * Each trait unlocks at its own level and then grows linearly. At level 20, knockback is 0.20
     * + 8 × 0.025 = 0.40, the attack speed multiplier is (20 − 14 + 1) × 0.020 = 0.14, and follow
     * range gains 1.5 + 5 × 0.2 = 2.5. Level 12 gives only the 0.20 knockback.
     */
    private static void applyGlobalTraits(Mob mob, int level) {
        if (level >= 12) {
            double knockback = 0.20D + (level - 12) * 0.025D;
            applyFlat(mob, Attributes.ATTACK_KNOCKBACK, KNOCKBACK_ID, knockback);
        }
        if (level >= 14) {
            // The +1 makes level 14 itself give 0.02 rather than zero, which applyMultiplier would
            // drop.
            applyMultiplier(mob, Attributes.ATTACK_SPEED, ATTACK_SPEED_ID, (level - 14 + 1) * 0.020D);
        }
        if (level >= 15) {
            double followBonus = 1.5D + (level - 15) * 0.2D;
            applyFlat(mob, Attributes.FOLLOW_RANGE, FOLLOW_RANGE_ID, followBonus);
        }
    }

    private static void applyTypeTraits(Mob mob, int level) {
        // The type is matched by its registry key string, so only the vanilla ids listed below get
        // type traits; any other type falls through to the empty default.
        Identifier typeId = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        if (typeId == null) {
            return;
        }

        switch (typeId.toString()) {
            case "minecraft:zombie", "minecraft:husk", "minecraft:drowned", "minecraft:zombie_villager" -> applyZombieTraits(mob, level);
            case "minecraft:skeleton", "minecraft:stray", "minecraft:bogged", "minecraft:wither_skeleton" -> applySkeletonTraits(mob, level);
            case "minecraft:creeper" -> applyCreeperTraits(mob, level);
            case "minecraft:spider", "minecraft:cave_spider" -> applySpiderTraits(mob, level);
            case "minecraft:enderman" -> applyEndermanTraits(mob, level);
            case "minecraft:blaze" -> applyBlazeTraits(mob, level);
            case "minecraft:witch" -> applyWitchTraits(mob, level);
            case "minecraft:phantom" -> applyPhantomTraits(mob, level);
            // Ravager shares the illager type trait here, although the donor switch does not list
            // it.
            case "minecraft:pillager", "minecraft:vindicator", "minecraft:evoker", "minecraft:ravager" -> applyIllagerTraits(mob, level);
            case "minecraft:wither" -> applyWitherTraits(mob, level);
            case "minecraft:ender_dragon" -> applyDragonTraits(mob, level);
            case "minecraft:warden" -> applyWardenTraits(mob, level);
            case "minecraft:elder_guardian" -> applyElderGuardianTraits(mob, level);
            default -> {
            }
        }
    }

    /**
     * Boss types each add flat knockback once their level threshold is reached; for example, a
     * warden at level 6 gets 0.35 + 0.12 = 0.47.
     */
    private static void applyWitherTraits(Mob mob, int level) {
        if (level >= 10) {
            applyFlat(mob, Attributes.ATTACK_KNOCKBACK, TYPE_KNOCKBACK_ID, 0.25D + level * 0.020D);
        }
    }

    private static void applyDragonTraits(Mob mob, int level) {
        if (level >= 8) {
            applyFlat(mob, Attributes.ATTACK_KNOCKBACK, TYPE_KNOCKBACK_ID, 0.30D + level * 0.015D);
        }
    }

    private static void applyWardenTraits(Mob mob, int level) {
        if (level >= 6) {
            applyFlat(mob, Attributes.ATTACK_KNOCKBACK, TYPE_KNOCKBACK_ID, 0.35D + level * 0.020D);
        }
    }

    private static void applyElderGuardianTraits(Mob mob, int level) {
        if (level >= 12) {
            // An elder guardian at level 12 gets 0.02 + 0.036 = 0.056 as a multiplier.
            applyMultiplier(mob, Attributes.ATTACK_SPEED, TYPE_ATTACK_SPEED_ID, 0.02D + level * 0.003D);
        }
    }

    private static void applyZombieTraits(Mob mob, int level) {
        if (level >= 6) {
            // The zombie family at level 6 gets 0.20 + 0.15 = 0.35, added on top of any global
            // knockback.
            applyFlat(mob, Attributes.ATTACK_KNOCKBACK, TYPE_KNOCKBACK_ID, 0.20D + level * 0.025D);
        }
    }

    private static void applySkeletonTraits(Mob mob, int level) {
        if (level >= 14) {
            applyMultiplier(mob, Attributes.ATTACK_SPEED, TYPE_ATTACK_SPEED_ID, 0.03D + level * 0.004D);
        }
    }

    private static void applyCreeperTraits(Mob mob, int level) {
        // Sem traço de tipo para Creeper.
    }

    private static void applySpiderTraits(Mob mob, int level) {
        if (level >= 12) {
            // A spider at level 12 gets 0.04 + 0.048 = 0.088 as a multiplier.
            applyMultiplier(mob, Attributes.ATTACK_SPEED, TYPE_ATTACK_SPEED_ID, 0.04D + level * 0.004D);
        }
    }

    private static void applyEndermanTraits(Mob mob, int level) {
        // Sem traço de tipo para Enderman.
    }

    private static void applyBlazeTraits(Mob mob, int level) {
        if (level >= 16) {
            applyMultiplier(mob, Attributes.ATTACK_SPEED, TYPE_ATTACK_SPEED_ID, 0.025D + level * 0.003D);
        }
    }

    private static void applyWitchTraits(Mob mob, int level) {
        // Sem traço de tipo para Witch.
    }

    private static void applyPhantomTraits(Mob mob, int level) {
        // Sem traço de tipo para Phantom.
    }

    private static void applyIllagerTraits(Mob mob, int level) {
        if (level >= 14) {
            // An illager at level 14 gets 0.15 + 0.28 = 0.43.
            applyFlat(mob, Attributes.ATTACK_KNOCKBACK, TYPE_KNOCKBACK_ID, 0.15D + level * 0.020D);
        }
    }

    /**
     * Adds a transient ADD_MULTIPLIED_TOTAL modifier, which scales the attribute's final value by
     * (1 + bonus); a mob lacking the attribute is skipped.
     */
    private static void applyMultiplier(Mob mob, Holder<Attribute> attribute, Identifier modifierId, double multiplyTotalBonus) {
        AttributeInstance instance = mob.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        double bonus = CombatSafety.sanitizeAttributeBonus(multiplyTotalBonus);
        // Values at or below 0.0001 after sanitizing are not added, so levels below a trait's
        // threshold leave no modifier behind.
        if (bonus <= 0.0001D) {
            return;
        }
        instance.addTransientModifier(new AttributeModifier(
                modifierId,
                bonus,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        ));
    }

    /**
     * Flat counterpart: ADD_VALUE adds the amount to the base value before multiplied modifiers
     * apply. Transient modifiers are not written to the mob's saved attribute data.
     */
    private static void applyFlat(Mob mob, Holder<Attribute> attribute, Identifier modifierId, double amount) {
        AttributeInstance instance = mob.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        double bonus = CombatSafety.sanitizeAttributeBonus(amount);
        if (bonus <= 0.0001D) {
            return;
        }
        instance.addTransientModifier(new AttributeModifier(
                modifierId,
                bonus,
                AttributeModifier.Operation.ADD_VALUE
        ));
    }

    /**
     * Removes by id; a mob without this attribute is skipped.
     */
    private static void remove(Mob mob, Holder<Attribute> attribute, Identifier modifierId) {
        AttributeInstance instance = mob.getAttribute(attribute);
        if (instance != null) {
            instance.removeModifier(modifierId);
        }
    }

    /**
     * Every id lives in the truperpg namespace.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("truperpg", path);
    }
}
