/*
 * Holds the animations the Death and Move controllers play, the name of the action controller, and
 * the set of actions counted as combat moves. loop and play build repeating and single-run
 * animations.
 */
package br.com.torsania.truperpg.content.entity.bossdemon;

import com.geckolib.animation.RawAnimation;

/**
 * Animation controller and animation names for {@link AbstractGeckoBossDemon}.
 */
public final class BossDemonAnimations {

    /**
     * The Move and Death controllers use these fields directly, while the Action controller builds
     * its animations through BossDemonAction.raw().
     */
    public static final RawAnimation IDLE = loop("idle");
    public static final RawAnimation WALK = loop("walk");
    public static final RawAnimation IDLE_TALKING = loop("idle_talking");
    public static final RawAnimation IDLE_COMBAT = loop("idle_combat");
    public static final RawAnimation WALK_COMBAT = loop("walk_combat");
    public static final RawAnimation ENTER_INTERMISSION = play("enter_intermission");
    public static final RawAnimation INTERMISSION_IDLE = loop("intermission_idle");
    public static final RawAnimation INTERMISSION_CHANNEL = loop("intermission_channel");
    public static final RawAnimation EXIT_INTERMISSION = play("exit_intermission");
    public static final RawAnimation VANISH_TELEPORT = play("vanish_teleport");
    public static final RawAnimation CAST_SPELL = play("cast_spell");
    public static final RawAnimation CAST_SPELL_2 = play("cast_spell_2");
    public static final RawAnimation UNLEASH_FEL = play("unleash_fel");
    public static final RawAnimation SUMMON_FELSPIRITS = loop("summon_felfire_spirits");
    public static final RawAnimation CARRION_SWARM = play("carrion_swarm");
    public static final RawAnimation MEDALLION_BEAM = play("medallion_beam");
    public static final RawAnimation KNOCKBACK = play("knockback");
    public static final RawAnimation FEL_STOMP = play("fel_stomp");
    public static final RawAnimation DEATH = play("death");
    public static final RawAnimation STATUE = loop("statue");

    /**
     * Controller creation, triggerAnim and stopTriggeredAnim must all use this same name to
     * address the action controller.
     */
    public static final String ACTION_CONTROLLER = "Action";

    /**
     * Seven of the actions; it leaves out KNOCKBACK, VANISH_TELEPORT, the intermission steps,
     * IDLE_TALKING and STATUE.
     */
    public static final BossDemonAction[] COMBAT_ACTIONS = {
            BossDemonAction.CAST_SPELL,
            BossDemonAction.CAST_SPELL_2,
            BossDemonAction.UNLEASH_FEL,
            BossDemonAction.SUMMON_FELSPIRITS,
            BossDemonAction.CARRION_SWARM,
            BossDemonAction.MEDALLION_BEAM,
            BossDemonAction.FEL_STOMP,
    };

    private BossDemonAnimations() {
    }

    /**
     * Repeats the named animation until another replaces it.
     */
    public static RawAnimation loop(String name) {
        return RawAnimation.begin().thenLoop(name);
    }

    /**
     * Plays the named animation once.
     */
    public static RawAnimation play(String name) {
        return RawAnimation.begin().thenPlay(name);
    }
}
