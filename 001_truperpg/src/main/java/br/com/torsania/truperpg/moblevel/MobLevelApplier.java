/*
 * Scales a mob's max health, attack damage and armor by its level using transient attribute
 * modifiers with fixed identifiers. Each step removes the old modifier before adding a new one, so
 * calling again replaces the modifiers instead of stacking them. apply works out the bonuses,
 * passes them through CombatSafety, sets the modifiers, then rebuilds the level traits and adjusts
 * current health unless asked to keep it. hasLevelModifiers lets callers see whether the modifiers
 * have gone missing, and clear removes all three modifiers together with the traits.
 */
package br.com.torsania.truperpg.moblevel;

import br.com.torsania.truperpg.combat.CombatSafety;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Applies custom attribute modifiers to scale mob combat stats.
 *
 * <p>Uses {@code ADD_MULTIPLIED_TOTAL} so the level multiplier stacks on top of
 * the vanilla base value + any modifiers the game already applied (armor piece
 * bonuses, potion effects, etc.).
 *
 * <p>Stats boosted: max health, attack damage, armor.
 */
public final class MobLevelApplier {
    /**
     * The same identifier is used for removal and addition, so each attribute carries at most one
     * level modifier from this class.
     */
    private static final Identifier HEALTH_ID = Identifier.fromNamespaceAndPath("truperpg", "mob_level_health");
    private static final Identifier ATTACK_ID = Identifier.fromNamespaceAndPath("truperpg", "mob_level_attack");
    private static final Identifier ARMOR_ID = Identifier.fromNamespaceAndPath("truperpg", "mob_level_armor");

    private MobLevelApplier() {}

    public static void apply(Mob mob, int level) {
        // A fresh application, so current health is rescaled or refilled afterwards.
        apply(mob, level, false);
    }

    /**
     * @param preserveHealth true when level did not change (attribute refresh only)
     */
    public static void apply(Mob mob, int level, boolean preserveHealth) {
        // A null mob or a negative level leaves any existing modifiers untouched.
        if (mob == null || level < 0) return;

        // Example: level 10 gives 10 × 0.025 = 0.25, which ADD_MULTIPLIED_TOTAL turns into ×1.25
        // on the final value, and armor gets 10 × 0.35 = 3.5 flat.
        double bonus = CombatSafety.sanitizeAttributeBonus(MobLevelConstants.scaledStatBonus(level));
        double armorBonus = CombatSafety.sanitizeAttributeBonus(MobLevelConstants.armorBonus(level));

        // Read before the modifiers change so the old maximum can be used to keep the health
        // fraction.
        float previousMax = mob.getMaxHealth();

        applyMultiplier(mob, Attributes.MAX_HEALTH, HEALTH_ID, bonus);
        applyMultiplier(mob, Attributes.ATTACK_DAMAGE, ATTACK_ID, bonus);
        applyFlat(mob, Attributes.ARMOR, ARMOR_ID, armorBonus);

        // Traits are cleared first so traits from a previous level do not remain.
        MobLevelTraits.clear(mob);
        MobLevelTraits.apply(mob, MobLevelConstants.effectiveLevel(level));

        // On a refresh only, current health is left as it is.
        if (preserveHealth) {
            return;
        }

        float newMax = mob.getMaxHealth();
        // The health fraction is kept, e.g. 15/20 with a new max of 25 gives 0.75 × 25 = 18.75,
        // with at least 1 left. When the max did not change, as at level 0, health is set to the
        // full maximum.
        if (previousMax > 0.01f && Math.abs(newMax - previousMax) > 0.01f) {
            float ratio = mob.getHealth() / previousMax;
            mob.setHealth(Math.max(1.0f, newMax * ratio));
        } else {
            mob.setHealth(newMax);
        }
    }

    /**
     * Only the health modifier is checked and stands as the marker for all three.
     */
    static boolean hasLevelModifiers(Mob mob) {
        if (mob == null) {
            return false;
        }
        AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
        return health != null && health.getModifier(HEALTH_ID) != null;
    }

    /**
     * At level 0 the bonus is 0, so the old modifier is removed and none is added. Transient
     * modifiers are not saved with the entity, so they must be reapplied after a reload.
     */
    private static void applyMultiplier(Mob mob, Holder<Attribute> attribute, Identifier modifierId, double multiplyTotalBonus) {
        AttributeInstance instance = mob.getAttribute(attribute);
        if (instance == null) return;

        instance.removeModifier(modifierId);
        if (multiplyTotalBonus > 0.0001) {
            instance.addTransientModifier(new AttributeModifier(
                    modifierId,
                    multiplyTotalBonus,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /**
     * ADD_VALUE adds the amount to the base before any multiplier modifiers are applied.
     */
    private static void applyFlat(Mob mob, Holder<Attribute> attribute, Identifier modifierId, double amount) {
        AttributeInstance instance = mob.getAttribute(attribute);
        if (instance == null) return;

        instance.removeModifier(modifierId);
        if (amount > 0.0001) {
            instance.addTransientModifier(new AttributeModifier(
                    modifierId,
                    amount,
                    AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Undoes everything apply sets up, so the mob returns to its unleveled stats and traits.
     */
    public static void clear(Mob mob) {
        if (mob == null) return;

        AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            health.removeModifier(HEALTH_ID);
        }

        AttributeInstance attack = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack != null) {
            attack.removeModifier(ATTACK_ID);
        }

        AttributeInstance armor = mob.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            armor.removeModifier(ARMOR_ID);
        }

        MobLevelTraits.clear(mob);
    }
}
