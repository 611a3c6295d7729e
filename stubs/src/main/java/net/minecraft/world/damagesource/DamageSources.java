// Stand-in for Minecraft's DamageSources (net.minecraft.world.damagesource): builds the damage sources the mod asks for.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;

public class DamageSources {
    private static DamageSource create(ResourceKey<DamageType> key, Entity direct, Entity causing, Set<TagKey<DamageType>> tags) {
        // Each call builds a new holder whose DamageType carries only the key's path as its
        // message id, whereas Minecraft takes the registered type from the level's registry.
        return new DamageSource(new Holder.Reference<>(key, new DamageType(key.identifier().getPath())), direct, causing, tags);
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return create(key, null, null, Set.of());
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC);
    }

    public DamageSource magic() {
        return source(DamageTypes.MAGIC);
    }

    public DamageSource onFire() {
        return source(DamageTypes.ON_FIRE);
    }

    public DamageSource thorns(Entity attacker) {
        return create(DamageTypes.THORNS, attacker, attacker, Set.of());
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return create(DamageTypes.MOB_ATTACK, mob, mob, Set.of());
    }

    public DamageSource playerAttack(Player player) {
        return create(DamageTypes.PLAYER_ATTACK, player, player, Set.of(DamageTypeTags.IS_PLAYER_ATTACK));
    }

    public DamageSource arrow(AbstractArrow arrow, Entity owner) {
        return create(DamageTypes.ARROW, arrow, owner, Set.of());
    }

    public DamageSource trident(Entity trident, Entity owner) {
        return create(DamageTypes.TRIDENT, trident, owner, Set.of());
    }
}
