package br.com.torsania.truperpg.content.entity.leathern;

import com.geckolib.animation.RawAnimation;

/**
 * GeckoLib animation definitions shared by all Leathern variants.
 */
public final class LeathernAnimations {

    public static final RawAnimation IDLE = loop("idle");
    public static final RawAnimation WALK = loop("walk");
    public static final RawAnimation RUN = loop("run");

    /**
     * Played once; the Death controller keeps setting it for as long as the entity is dead or
     * dying.
     */
    public static final RawAnimation DEATH = play("fall");

    /** Name of the GeckoLib controller that drives one-shot attack/action animations. */
    public static final String ACTION_CONTROLLER = "Action";

    /** Attack animations picked at random by {@link LeathernAttackGoal}. */
    public static final LeathernAction[] COMBAT_ACTIONS = {
            LeathernAction.BREATHFIRE_SHORT,
            LeathernAction.BREATHFIRE_START,
            LeathernAction.BREATHFIRE,
            LeathernAction.JUMPSHORT,
            LeathernAction.JUMP
    };

    private LeathernAnimations() {
    }

    /**
     * Looping variant, used for idle, walk and run. The name is the animation id GeckoLib looks
     * up.
     */
    public static RawAnimation loop(String name) {
        return RawAnimation.begin().thenLoop(name);
    }

    /**
     * One-shot variant, used for death and for every LeathernAction whose loop flag is false.
     */
    public static RawAnimation play(String name) {
        return RawAnimation.begin().thenPlay(name);
    }
}
