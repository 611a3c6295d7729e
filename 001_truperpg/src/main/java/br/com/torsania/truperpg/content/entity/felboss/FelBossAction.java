/*
 * Every timed action the fel boss can play: each constant pairs a GeckoLib animation name with a
 * loop flag and a duration in ticks. The duration drives the boss's busy countdown and, in the
 * attack goal, the cooldown.
 */
package br.com.torsania.truperpg.content.entity.felboss;

import com.geckolib.animation.RawAnimation;

public enum FelBossAction {
    ATTACK_SWING("attack_swing", false, 20),
    ATTACK_SWING_2("attack_swing_2", false, 16),
    ATTACK_SWING_3("attack_swing_3", false, 20),
    DEMONIC_SMASH("demonic_smash", false, 18),
    BLADE_TOSS("blade_toss", false, 32),
    SUMMON_FEL_ELEMENTALS("summon_fel_elementals", false, 90),
    EYE_BEAM("eye_beam", false, 54),
    DASH("dash", false, 20),
    ENTER_ARENA("enter_arena", false, 18),
    LEAVE_ARENA("leave_arena", false, 16),
    FLY_CAST_SPELL_RIGHT("fly_cast_spell_right", false, 18),
    FLY_CAST_SPELL_LEFT("fly_cast_spell_left", false, 18),
    STATUE("statue", false, 10);

    private final String id;
    private final boolean loop;
    private final int durationTicks;

    FelBossAction(String id, boolean loop, int durationTicks) {
        this.id = id;
        this.loop = loop;
        this.durationTicks = durationTicks;
    }

    public String id() {
        return id;
    }

    public int durationTicks() {
        return durationTicks;
    }

    public RawAnimation raw() {
        // Every constant has loop set to false, so each one is built to play once.
        return loop ? FelBossAnimations.loop(id) : FelBossAnimations.play(id);
    }
}
