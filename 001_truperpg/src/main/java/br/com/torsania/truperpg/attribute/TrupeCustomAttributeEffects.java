/*
 * Holds the per-tick gameplay effects for the custom attributes and the attribute modifiers they
 * manage. immobilizeRadius freezes nearby living entities on each tick it runs. solarNoonPower
 * turns the overworld time into one flat bonus applied to attack damage, armor and armor toughness
 * under three fixed modifier ids. Those ids are the state the methods share: applySolarModifier
 * replaces a modifier only when its amount changes, and clearSolarModifiers removes all three.
 */
package br.com.torsania.truperpg.attribute;

import br.com.torsania.truperpg.TrupeRpg;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class TrupeCustomAttributeEffects {
    /**
     * Fixed ids let each tick find, compare and remove the modifier added on an earlier tick, so
     * the bonus is replaced rather than added a second time.
     */
    private static final Identifier SOLAR_ATTACK_MODIFIER = TrupeRpg.id("solar_cycle_attack");
    private static final Identifier SOLAR_ARMOR_MODIFIER = TrupeRpg.id("solar_cycle_armor");
    private static final Identifier SOLAR_PROTECTION_MODIFIER = TrupeRpg.id("solar_cycle_protection");

    private TrupeCustomAttributeEffects() {
    }

    public static void immobilizeRadius(ServerPlayer owner, double radius) {
        // Radii under 0.25, including the default of 0, do nothing.
        if (owner.level().isClientSide() || radius < 0.25D) {
            return;
        }

        double radiusSqr = radius * radius;
        // The inflated box is a cube whose corners reach past the radius. The squared-distance
        // check below keeps only entities within the sphere; for example, radius 4 admits a
        // squared distance of up to 16.
        AABB box = owner.getBoundingBox().inflate(radius);
        ServerLevel level = owner.level();
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box, LivingEntity::isAlive)) {
            if (target == owner || !shouldImmobilize(target)) {
                continue;
            }
            if (target.distanceToSqr(owner) > radiusSqr) {
                continue;
            }
            immobilize(target);
        }
    }

    public static void solarNoonPower(ServerPlayer player, double noonMaxBonus) {
        if (player.level().isClientSide()) {
            return;
        }
        // Values under 0.001 clear the bonus. Any larger value yields at least the 20-point
        // midnight floor, since bonusAtFactor never returns less.
        if (noonMaxBonus < 1.0E-3D) {
            clearSolarModifiers(player);
            return;
        }

        ServerLevel level = player.level();
        double factor = SolarCycleHelper.noonProximityFactor(level.getOverworldClockTime());
        // The bonus is rounded to whole points, so together with the tolerance in
        // applySolarModifier the modifiers change only when the bonus moves by at least one point.
        double bonus = Math.round(SolarCycleHelper.bonusAtFactor(noonMaxBonus, factor));

        applySolarModifier(player, Attributes.ATTACK_DAMAGE, SOLAR_ATTACK_MODIFIER, bonus);
        applySolarModifier(player, Attributes.ARMOR, SOLAR_ARMOR_MODIFIER, bonus);
        applySolarModifier(player, Attributes.ARMOR_TOUGHNESS, SOLAR_PROTECTION_MODIFIER, bonus);
    }

    public static void clearSolarModifiers(ServerPlayer player) {
        removeSolarModifier(player, Attributes.ATTACK_DAMAGE, SOLAR_ATTACK_MODIFIER);
        removeSolarModifier(player, Attributes.ARMOR, SOLAR_ARMOR_MODIFIER);
        removeSolarModifier(player, Attributes.ARMOR_TOUGHNESS, SOLAR_PROTECTION_MODIFIER);
    }

    private static void applySolarModifier(ServerPlayer player, Holder<Attribute> attribute, Identifier modifierId, double amount) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return;
        }

        AttributeModifier existing = instance.getModifier(modifierId);
        // Skipping an unchanged amount avoids removing and re-adding the modifier every tick. An
        // existing 60 against a new 60 returns here; a new 61 differs by 1, which is not under the
        // tolerance of 1, so the modifier is replaced.
        double tolerance = Math.max(1.0D, amount * 0.0001D);
        if (existing != null && Math.abs(existing.amount() - amount) < tolerance) {
            return;
        }

        instance.removeModifier(modifierId);
        if (amount > 1.0E-3D) {
            // Transient modifiers are not saved with the player, so the bonus exists only while
            // the ticks keep applying it.
            instance.addTransientModifier(new AttributeModifier(modifierId, amount, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static void removeSolarModifier(ServerPlayer player, Holder<Attribute> attribute, Identifier modifierId) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance != null) {
            instance.removeModifier(modifierId);
        }
    }

    private static boolean shouldImmobilize(LivingEntity target) {
        if (target.isSpectator()) {
            return false;
        }
        // Spectators and creative players are exempt; other players and every non-player entity
        // qualify.
        return !(target instanceof Player player) || !player.isCreative();
    }

    private static void immobilize(LivingEntity entity) {
        entity.setDeltaMovement(Vec3.ZERO);
        entity.setJumping(false);
        // hurtMarked makes the server send the zeroed velocity to the client. Resetting
        // fallDistance drops any fall built up so far, and stopping a mob's navigation keeps its
        // pathfinding from moving it again.
        entity.hurtMarked = true;
        entity.fallDistance = 0.0F;
        if (entity instanceof Mob mob) {
            mob.getNavigation().stop();
        }
    }
}
