/*
 * Shared GeckoLib animation definitions and builder helpers for the fel boss.
 */
package br.com.torsania.truperpg.content.entity.felboss;

import com.geckolib.animation.RawAnimation;

public final class FelBossAnimations {

    public static final RawAnimation IDLE = loop("idle");
    public static final RawAnimation WALK = loop("walk");
    public static final RawAnimation IDLE_TALKING = loop("idle_talking");
    public static final RawAnimation IDLE_COMBAT = loop("idle_combat");
    public static final RawAnimation WALK_COMBAT = loop("walk_combat");
    public static final RawAnimation DEATH = play("death");

    /**
     * Name of the controller that receives triggered actions; AbstractGeckoFelBoss passes the
     * literal "Action" to triggerAnim, so the two must stay equal.
     */
    public static final String ACTION_CONTROLLER = "Action";

    /**
     * Pool the attack goal draws from evenly, one chance in ten each; ENTER_ARENA, LEAVE_ARENA and
     * STATUE are left out.
     */
    public static final FelBossAction[] COMBAT_ACTIONS = {
            FelBossAction.ATTACK_SWING,
            FelBossAction.ATTACK_SWING_2,
            FelBossAction.ATTACK_SWING_3,
            FelBossAction.DEMONIC_SMASH,
            FelBossAction.BLADE_TOSS,
            FelBossAction.SUMMON_FEL_ELEMENTALS,
            FelBossAction.EYE_BEAM,
            FelBossAction.DASH,
            FelBossAction.FLY_CAST_SPELL_RIGHT,
            FelBossAction.FLY_CAST_SPELL_LEFT
    };

    private FelBossAnimations() {
    }

    public static RawAnimation loop(String name) {
        return RawAnimation.begin().thenLoop(name);
    }

    public static RawAnimation play(String name) {
        return RawAnimation.begin().thenPlay(name);
    }
}
