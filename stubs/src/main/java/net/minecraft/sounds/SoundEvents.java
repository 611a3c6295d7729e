// Stand-in for Minecraft's SoundEvents (net.minecraft.sounds): the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final Holder<SoundEvent> ARMOR_EQUIP_NETHERITE = Holder.direct(create("item.armor.equip_netherite"));
    public static final SoundEvent BEACON_ACTIVATE = create("block.beacon.activate");
    public static final SoundEvent BLAZE_SHOOT = create("entity.blaze.shoot");
    public static final SoundEvent BONE_MEAL_USE = create("item.bone_meal.use");
    public static final SoundEvent EVOKER_CAST_SPELL = create("entity.evoker.cast_spell");
    public static final SoundEvent GENERIC_EXPLODE = create("entity.generic.explode");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = create("entity.lightning_bolt.thunder");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = create("entity.player.attack.sweep");
    public static final SoundEvent PORTAL_TRIGGER = create("block.portal.trigger");
    public static final Holder<SoundEvent> WIND_CHARGE_BURST = Holder.direct(create("entity.wind_charge.wind_burst"));
    public static final SoundEvent WITHER_DEATH = create("entity.wither.death");
    public static final SoundEvent WITHER_SHOOT = create("entity.wither.shoot");

    private SoundEvents() {
    }

    /**
     * Built without registering, unlike Minecraft, which registers each sound in the sound event
     * registry.
     */
    private static SoundEvent create(String name) {
        return new SoundEvent(Identifier.withDefaultNamespace(name));
    }
}
