/*
 * Picks a small share of eligible non-boss mobs to receive the traits of another mob type, and
 * marks them with an iron chestplate. rollDonor decides at spawn using BUFF_VARIANT_SPAWN_CHANCE
 * and chooses a donor from a cached list that leaves out the mob's own type and any bosses. apply
 * then clears old donor traits, adds the donor's traits and the variant bonus, and equips the
 * marker chestplate if it is missing. The chestplate is what hasBuffGearEquipped checks, and
 * MobLevelHandler reapplies a variant when the chestplate is gone.
 */
package br.com.torsania.truperpg.moblevel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Rare donor-trait spawns marked by buff gear (iron chestplate) —
 * not a separate mob type.
 */
public final class MobLevelBuffVariants {
    /** Mob types whose traits can be donated to a buff variant. */
    private static final List<String> DONOR_TYPE_IDS = List.of(
            "minecraft:zombie",
            "minecraft:skeleton",
            "minecraft:creeper",
            "minecraft:spider",
            "minecraft:cave_spider",
            "minecraft:enderman",
            "minecraft:blaze",
            "minecraft:witch",
            "minecraft:phantom",
            "minecraft:pillager",
            "minecraft:vindicator",
            "minecraft:husk",
            "minecraft:stray",
            "minecraft:drowned");

    /**
     * Keyed by the receiving mob's type id and filled lazily by donorsFor, so each list is built
     * only once.
     */
    private static final Map<String, String[]> DONORS_BY_TYPE = new HashMap<>();

    private MobLevelBuffVariants() {}

    /**
     * Bosses pass isEligible but are excluded here.
     */
    public static boolean canReceive(Mob mob) {
        return MobLevelHandler.isEligible(mob) && !MobLevelBossCatalog.isBoss(mob);
    }

    /**
     * A mob with no attachment yet has no variant.
     */
    public static boolean hasBuffVariant(Mob mob) {
        if (mob == null || !mob.hasData(MobLevelAttachments.MOB_LEVEL)) {
            return false;
        }
        return mob.getData(MobLevelAttachments.MOB_LEVEL).hasBuffVariant();
    }

    /**
     * Any iron chestplate counts, not only the one equipped by equipVariantMarker.
     */
    public static boolean hasBuffGearEquipped(Mob mob) {
        if (mob == null) {
            return false;
        }
        return mob.getItemBySlot(EquipmentSlot.CHEST).is(Items.IRON_CHESTPLATE);
    }

    public static Optional<String> rollDonor(Mob mob) {
        if (!canReceive(mob)) {
            return Optional.empty();
        }
        // nextFloat returns values in [0, 1), so with 0.04 about 4 rolls in 100 go on to choose a
        // donor.
        if (mob.getRandom().nextFloat() >= MobLevelConstants.BUFF_VARIANT_SPAWN_CHANCE) {
            return Optional.empty();
        }
        Identifier selfId = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        // An empty key matches no donor, so an unregistered type can draw from all 14. A zombie
        // draws from the other 13.
        String selfKey = selfId == null ? "" : selfId.toString();
        String[] candidates = donorsFor(selfKey);
        if (candidates.length == 0) {
            return Optional.empty();
        }
        return Optional.of(candidates[mob.getRandom().nextInt(candidates.length)]);
    }

    public static void apply(Mob mob, int level, String buffSourceId) {
        // Donor traits are cleared before any checks, so a blank or unparseable id leaves the mob
        // with no donor traits.
        MobLevelTraits.clearDonorTraits(mob);
        if (mob == null || buffSourceId == null || buffSourceId.isBlank()) {
            return;
        }
        Identifier donorId = Identifier.tryParse(buffSourceId);
        if (donorId == null) {
            return;
        }
        // The floor is 3, so a level-1 variant gets traits as at level 3, while level 10 stays at
        // 10.
        int traitLevel = MobLevelConstants.effectiveLevel(Math.max(
                level,
                MobLevelConstants.BUFF_VARIANT_MIN_TRAIT_LEVEL));
        MobLevelTraits.applyDonorTraits(mob, donorId, traitLevel);
        MobLevelTraits.applyBuffVariantBonus(mob, traitLevel);
        // A mob already wearing an iron chestplate keeps its own item and drop chance.
        if (!hasBuffGearEquipped(mob)) {
            equipVariantMarker(mob);
        }
    }

    /**
     * A zero drop chance and no loot pickup keep the marker from being dropped or swapped for
     * picked-up gear.
     */
    public static void equipVariantMarker(Mob mob) {
        if (mob == null) {
            return;
        }
        mob.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        mob.setDropChance(EquipmentSlot.CHEST, 0f);
        mob.setCanPickUpLoot(false);
    }

    public static boolean isBuffVariantGear(ItemStack stack) {
        return stack != null && !stack.isEmpty() && stack.is(Items.IRON_CHESTPLATE);
    }

    /**
     * The first pass counts the matches and the second fills an array of exactly that size.
     */
    private static String[] donorsFor(String selfKey) {
        return DONORS_BY_TYPE.computeIfAbsent(selfKey, key -> {
            int count = 0;
            for (String donorId : DONOR_TYPE_IDS) {
                if (!donorId.equals(key) && !MobLevelBossCatalog.isBossId(donorId)) {
                    count++;
                }
            }
            if (count == 0) {
                return new String[0];
            }
            String[] donors = new String[count];
            int index = 0;
            for (String donorId : DONOR_TYPE_IDS) {
                if (!donorId.equals(key) && !MobLevelBossCatalog.isBossId(donorId)) {
                    donors[index++] = donorId;
                }
            }
            return donors;
        });
    }
}
