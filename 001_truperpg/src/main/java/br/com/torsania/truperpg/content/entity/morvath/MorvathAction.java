/*
 * Catalogues the timed actions, each with an animation id, a loop flag and the number of server
 * ticks AbstractGeckoMorvath stays busy for it. Every entry is play-once, from 20 ticks (STATUE)
 * to 40.
 */
package br.com.torsania.truperpg.content.entity.morvath;

import com.geckolib.animation.RawAnimation;

public enum MorvathAction {
    BEAM("beam", false, 40),
    SLASH("slash", false, 38),
    CAST("cast", false, 40),
    FEL_BREATH("fel_breath", false, 40),
    KNOCKBACK("knockback", false, 38),
    STOMP("stomp", false, 32),
    SUMMON("summon", false, 40),
    STATUE("statue", false, 20);

    private final String id;
    private final boolean loop;
    private final int durationTicks;

    MorvathAction(String id, boolean loop, int durationTicks) {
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

    /**
     * Builds the animation that is registered as triggerable under id(), looping or played once
     * according to the flag.
     */
    public RawAnimation raw() {
        return loop ? MorvathAnimations.loop(id) : MorvathAnimations.play(id);
    }
}
