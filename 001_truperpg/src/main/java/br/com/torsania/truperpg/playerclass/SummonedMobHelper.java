/*
 * Marks mobs as summons of a player and prepares them for combat. Each configure variant writes
 * the owner UUID and an expiry time into the mob's persistent data, applies stat changes, and
 * points the mob at the nearest valid target. ownerOf reads that data back, and isSummonedBy,
 * canAttack and isExpired build on it. canAttack is the one targeting rule used both for the
 * initial target search and for hasValidTarget. Under it a summon never hits itself, its owner or
 * another summon of the same owner.
 */
package br.com.torsania.truperpg.playerclass;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

public final class SummonedMobHelper {
   /**
    * Persistent-data key holding the owner UUID as a string. ownerOf parses it back, so a summon
    * that lacks it counts as ownerless everywhere.
    */
   private static final String SUMMONER_TAG = "truperpg_summoner";
   /**
    * Persistent-data key holding the absolute game time at which the summon expires.
    */
   private static final String EXPIRE_TAG = "truperpg_summon_expire";
   /**
    * Fixed modifier id, so that a repeated bonus replaces the earlier one instead of stacking.
    */
   private static final Identifier SUMMON_DAMAGE_ID = Identifier.fromNamespaceAndPath("truperpg", "summon_magic_damage");
   private static final double SEARCH_RADIUS = 40.0;
   public static final int LIFETIME_TICKS = 200;

   private SummonedMobHelper() {
   }

   public static void configure(Mob mob, UUID ownerId) {
      configure(mob, ownerId, 0.0F);
   }

   /**
    * Does nothing when either argument is null. Otherwise the mob is tagged, its expiry is
    * scheduled, it gets netherite gear and the damage bonus, and it then targets the nearest
    * entity that canAttack allows.
    */
   public static void configure(Mob mob, UUID ownerId, float magicDamageBonus) {
      if (mob != null && ownerId != null) {
         mark(mob, ownerId);
         scheduleExpiry(mob);
         equipNetheriteWarGear(mob);
         applyMagicDamageBonus(mob, magicDamageBonus);
         mob.setAggressive(true);
         assignNearestHostileTarget(mob, ownerId);
      }
   }

   /**
    * Same sequence as configure but without the netherite gear.
    */
   public static void configureBeast(Mob mob, UUID ownerId, float damageBonus) {
      if (mob != null && ownerId != null) {
         mark(mob, ownerId);
         scheduleExpiry(mob);
         applyMagicDamageBonus(mob, damageBonus);
         mob.setAggressive(true);
         assignNearestHostileTarget(mob, ownerId);
      }
   }

   public static void configurePhantom(Mob mob, UUID ownerId, float damageBonus) {
      configureBeast(mob, ownerId, damageBonus);
      // Triples max health after the beast setup, so the health change is the last step.
      applyHealthMultiplier(mob, 3.0);
   }

   private static void applyHealthMultiplier(Mob mob, double multiplier) {
      // Multipliers up to 1.01 are ignored. For example, a base max health of 20 times 3.0 gives
      // 60, and the mob is then set to that full value rather than keeping its old health.
      if (!(multiplier <= 1.01)) {
         AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
         if (health != null) {
            double boosted = health.getBaseValue() * multiplier;
            health.setBaseValue(boosted);
            mob.setHealth((float)health.getValue());
         }
      }
   }

   private static void applyMagicDamageBonus(Mob mob, float magicDamageBonus) {
      // Bonuses at or below 0.01 are skipped, including the 0 passed by the two-argument
      // configure.
      if (!(magicDamageBonus <= 0.01F)) {
         AttributeInstance attack = mob.getAttribute(Attributes.ATTACK_DAMAGE);
         if (attack != null) {
            // Removing the old modifier first means configuring the same mob again replaces the
            // bonus instead of adding a second modifier with the same id.
            attack.removeModifier(SUMMON_DAMAGE_ID);
            attack.addTransientModifier(new AttributeModifier(SUMMON_DAMAGE_ID, magicDamageBonus, AttributeModifier.Operation.ADD_VALUE));
         }
      }
   }

   public static void mark(LivingEntity entity, UUID ownerId) {
      if (entity != null && ownerId != null) {
         CompoundTag data = entity.getPersistentData();
         data.putString("truperpg_summoner", ownerId.toString());
      }
   }

   private static void scheduleExpiry(Mob mob) {
      if (mob.level() instanceof ServerLevel level) {
         // Expiry is the current game time plus 200 ticks. Off a server level no tag is written,
         // and isExpired then always returns false for that mob.
         mob.getPersistentData().putLong("truperpg_summon_expire", level.getGameTime() + 200L);
      }
   }

   private static void equipNetheriteWarGear(Mob mob) {
      mob.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.NETHERITE_HELMET));
      mob.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.NETHERITE_CHESTPLATE));
      mob.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.NETHERITE_LEGGINGS));
      mob.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.NETHERITE_BOOTS));
      mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.NETHERITE_SWORD));
      // Zero drop chance keeps the summon's gear from being dropped. The offhand is included even
      // though no item is placed there.
      mob.setDropChance(EquipmentSlot.HEAD, 0.0F);
      mob.setDropChance(EquipmentSlot.CHEST, 0.0F);
      mob.setDropChance(EquipmentSlot.LEGS, 0.0F);
      mob.setDropChance(EquipmentSlot.FEET, 0.0F);
      mob.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
      mob.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
      mob.setCanPickUpLoot(false);
   }

   /**
    * Only mobs with a readable owner can expire. A summon without an expiry tag never expires.
    */
   public static boolean isExpired(Mob mob) {
      if (mob != null && ownerOf(mob) != null) {
         CompoundTag data = mob.getPersistentData();
         if (!data.contains("truperpg_summon_expire")) {
            return false;
         } else {
            // A tag that is present but not a long falls back to Long.MAX_VALUE, so the mob is
            // treated as never expiring.
            long expireAt = data.getLong("truperpg_summon_expire").orElse(Long.MAX_VALUE);
            return mob.level().getGameTime() >= expireAt;
         }
      } else {
         return false;
      }
   }

   public static UUID ownerOf(LivingEntity entity) {
      if (entity == null) {
         return null;
      } else {
         CompoundTag data = entity.getPersistentData();
         if (!data.contains("truperpg_summoner")) {
            return null;
         } else {
            try {
               String raw = data.getString("truperpg_summoner").orElse("");
               // A blank or malformed UUID string yields null, the same result as having no owner
               // tag.
               return raw.isBlank() ? null : UUID.fromString(raw);
            } catch (IllegalArgumentException ignored) {
               return null;
            }
         }
      }
   }

   public static boolean isSummonedBy(LivingEntity entity, UUID ownerId) {
      if (entity != null && ownerId != null) {
         UUID owner = ownerOf(entity);
         return owner != null && owner.equals(ownerId);
      } else {
         return false;
      }
   }

   /**
    * MONSTER-category entities always count as hostile. Other mobs count only while aggressive and
    * not ambient or water creatures, so an aggressive animal summon of another player qualifies.
    */
   public static boolean isHostileMob(LivingEntity entity) {
      if (entity == null) {
         return false;
      } else {
         MobCategory category = entity.getType().getCategory();
         if (category == MobCategory.MONSTER) {
            return true;
         } else {
            return entity instanceof Mob mob
               ? mob.isAggressive() && category != MobCategory.AMBIENT && category != MobCategory.WATER_AMBIENT && category != MobCategory.WATER_CREATURE
               : false;
         }
      }
   }

   /**
    * Checks run in order: dead or removed, the summon itself, the owner, fellow summons of the
    * same owner, then players in survival or adventure mode, and finally any hostile mob.
    */
   public static boolean canAttack(LivingEntity target, UUID ownerId, Mob self) {
      if (target != null && target.isAlive() && !target.isRemoved()) {
         if (self != null && target == self) {
            return false;
         } else if (ownerId != null && ownerId.equals(target.getUUID())) {
            return false;
         } else if (ownerId != null && isSummonedBy(target, ownerId)) {
            return false;
         } else if (target instanceof Player player) {
            return !player.isCreative() && !player.isSpectator();
         } else {
            return isHostileMob(target);
         }
      } else {
         return false;
      }
   }

   public static boolean hasValidTarget(Mob mob, UUID ownerId) {
      return canAttack(mob.getTarget(), ownerId, mob);
   }

   public static void assignNearestHostileTarget(Mob mob, UUID ownerId) {
      LivingEntity nearest = findNearestHostile(mob, ownerId);
      if (nearest != null) {
         mob.setTarget(nearest);
         mob.setAggressive(true);
      }
   }

   public static LivingEntity findNearestHostile(Mob mob, UUID ownerId) {
      // The box reaches 40 blocks on each axis, so its corners lie further than 40 blocks away.
      AABB area = mob.getBoundingBox().inflate(40.0);
      List<LivingEntity> nearby = mob.level()
         .getEntitiesOfClass(LivingEntity.class, area, candidate -> canAttack(candidate, ownerId, mob));
      LivingEntity best = null;
      // Starting from 1600, which is 40 squared, drops box-corner candidates and limits the search
      // to a 40-block sphere.
      double bestDistance = 1600.0;

      for (LivingEntity candidate : nearby) {
         double distance = mob.distanceToSqr(candidate);
         if (distance < bestDistance) {
            bestDistance = distance;
            best = candidate;
         }
      }

      return best;
   }
}
