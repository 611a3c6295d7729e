// Stand-in for Minecraft's DamageTypes (net.minecraft.world.damagesource): keys of the vanilla damage types the mod names.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Only 12 damage-type keys exist in this stub, whereas Minecraft defines many more, such as drown.
 */
public final class DamageTypes {
    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire");
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire");
    public static final ResourceKey<DamageType> LAVA = key("lava");
    public static final ResourceKey<DamageType> HOT_FLOOR = key("hot_floor");
    public static final ResourceKey<DamageType> FALL = key("fall");
    public static final ResourceKey<DamageType> MAGIC = key("magic");
    public static final ResourceKey<DamageType> THORNS = key("thorns");
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob");
    public static final ResourceKey<DamageType> ARROW = key("arrow");
    public static final ResourceKey<DamageType> TRIDENT = key("trident");

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
    }
}
