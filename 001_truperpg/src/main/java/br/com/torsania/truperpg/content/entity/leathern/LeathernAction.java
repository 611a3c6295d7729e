package br.com.torsania.truperpg.content.entity.leathern;

import com.geckolib.animation.RawAnimation;

/**
 * One-shot GeckoLib animations a Leathern can perform, triggerable from the server and mirrored
 * on every tracking client.
 */
public enum LeathernAction {

    /**
     * Durations are in ticks and alone decide how long the busy flag stays set, independent of the
     * animation's real length.
     */
    BREATHFIRE_SHORT("breathfireshort", false, 80),
    BREATHFIRE_START("breathfirestart", false, 25),
    BREATHFIRE("breathfire", false, 90),
    BREATHFIRE_END("breathfireend", false, 13),
    JUMP("jump", false, 10),
    JUMPSHORT("jumpshort", false, 30),
    SICKNESS("sickness", false, 20);

    private final String id;
    private final boolean loop;
    private final int durationTicks;

    LeathernAction(String id, boolean loop, int durationTicks) {
        this.id = id;
        this.loop = loop;
        this.durationTicks = durationTicks;
    }

    public String id() {
        return id;
    }

    /**
     * How long the animation lasts before the Leathern regains control.
     */
    public int durationTicks() {
        return durationTicks;
    }

    public RawAnimation raw() {
        return loop ? LeathernAnimations.loop(id) : LeathernAnimations.play(id);
    }
}
