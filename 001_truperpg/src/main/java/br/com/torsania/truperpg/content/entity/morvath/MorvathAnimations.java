/*
 * Shares the animation names and builders used by the controllers, plus the pool of actions
 * MorvathAttackGoal chooses from.
 */
package br.com.torsania.truperpg.content.entity.morvath;

import com.geckolib.animation.RawAnimation;

public final class MorvathAnimations {
    public static final RawAnimation IDLE = loop("idle");
    public static final RawAnimation DEATH = play("death");

    /**
     * Name of the controller on which all action animations are triggered and stopped.
     */
    public static final String ACTION_CONTROLLER = "Action";

    /**
     * Leaves out KNOCKBACK and STATUE, which only hurt reactions and the spawn intro trigger;
     * STOMP can also come from melee hits.
     */
    public static final MorvathAction[] COMBAT_ACTIONS = {
            MorvathAction.BEAM,
            MorvathAction.SLASH,
            MorvathAction.CAST,
            MorvathAction.FEL_BREATH,
            MorvathAction.STOMP,
            MorvathAction.SUMMON
    };

    private MorvathAnimations() {
    }

    public static RawAnimation loop(String name) {
        return RawAnimation.begin().thenLoop(name);
    }

    public static RawAnimation play(String name) {
        return RawAnimation.begin().thenPlay(name);
    }
}
