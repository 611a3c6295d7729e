// Stand-in for Minecraft's MobEffectInstance (net.minecraft.world.effect): an effect with duration, amplifier and flags.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;
    private final boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible,
            boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getAmplifier() {
        return amplifier;
    }

    /**
     * This only counts down and applies no per-tick effect, so -1 ends at once, whereas Minecraft
     * treats -1 as infinite and keeps it.
     */
    public boolean tick() {
        if (duration > 0) {
            duration--;
        }
        return duration > 0;
    }
}
