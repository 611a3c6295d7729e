/*
 * Decides whether a mob counts as a boss by looking up its entity type's registry key and checking
 * it against a fixed set of four ids. isBoss and isBossType both end up in isBossId.
 */
package br.com.torsania.truperpg.moblevel;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/**
 * Entity types that use boss-style level rules.
 */
public final class MobLevelBossCatalog {
    /**
     * Ids use the "namespace:path" form that Identifier.toString produces, so the strings must
     * match it exactly.
     */
    private static final Set<String> BOSS_TYPE_IDS = Set.of(
            "minecraft:wither",
            "minecraft:ender_dragon",
            "minecraft:warden",
            "minecraft:elder_guardian");

    private MobLevelBossCatalog() {}

    public static boolean isBoss(Mob mob) {
        if (mob == null) {
            return false;
        }
        return isBossType(mob.getType());
    }

    public static boolean isBossType(EntityType<?> entityType) {
        if (entityType == null) {
            return false;
        }
        // A type with no registry key gives null and counts as not a boss.
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entityType);
        return id != null && isBossId(id.toString());
    }

    public static boolean isBossId(String typeId) {
        return typeId != null && BOSS_TYPE_IDS.contains(typeId);
    }
}
