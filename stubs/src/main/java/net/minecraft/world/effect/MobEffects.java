// Stand-in for Minecraft's MobEffects (net.minecraft.world.effect): the vanilla effects the mod names, as keyed holders.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class MobEffects {
    public static final Holder<MobEffect> ABSORPTION = register("absorption");
    public static final Holder<MobEffect> BLINDNESS = register("blindness");
    public static final Holder<MobEffect> DARKNESS = register("darkness");
    public static final Holder<MobEffect> DOLPHINS_GRACE = register("dolphins_grace");
    public static final Holder<MobEffect> GLOWING = register("glowing");
    public static final Holder<MobEffect> HASTE = register("haste");
    public static final Holder<MobEffect> HEALTH_BOOST = register("health_boost");
    public static final Holder<MobEffect> HUNGER = register("hunger");
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility");
    public static final Holder<MobEffect> JUMP_BOOST = register("jump_boost");
    public static final Holder<MobEffect> LEVITATION = register("levitation");
    public static final Holder<MobEffect> LUCK = register("luck");
    public static final Holder<MobEffect> MINING_FATIGUE = register("mining_fatigue");
    public static final Holder<MobEffect> NAUSEA = register("nausea");
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision");
    public static final Holder<MobEffect> POISON = register("poison");
    public static final Holder<MobEffect> REGENERATION = register("regeneration");
    public static final Holder<MobEffect> RESISTANCE = register("resistance");
    public static final Holder<MobEffect> SLOWNESS = register("slowness");
    public static final Holder<MobEffect> STRENGTH = register("strength");
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing");
    public static final Holder<MobEffect> WEAKNESS = register("weakness");
    public static final Holder<MobEffect> WITHER = register("wither");

    private MobEffects() {
    }

    /**
     * Each effect here is a new holder that is registered nowhere and carries only a description
     * id, whereas Minecraft's registered effects also have a category and a colour.
     */
    private static Holder<MobEffect> register(String name) {
        ResourceKey<MobEffect> key = ResourceKey.create(Registries.MOB_EFFECT, Identifier.withDefaultNamespace(name));
        return new Holder.Reference<>(key, new MobEffect("effect.minecraft." + name));
    }
}
