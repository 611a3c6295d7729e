/*
 * Each constant pairs an animation name with whether it loops and how many server ticks
 * AbstractGeckoBossDemon keeps itself busy for it. Looping actions still end when that count runs
 * out.
 */
package br.com.torsania.truperpg.content.entity.bossdemon;

import com.geckolib.animation.RawAnimation;

public enum BossDemonAction {
    CAST_SPELL("cast_spell", false, 24),
    CAST_SPELL_2("cast_spell_2", false, 24),
    UNLEASH_FEL("unleash_fel", false, 100),
    SUMMON_FELSPIRITS("summon_felfire_spirits", true, 50),
    CARRION_SWARM("carrion_swarm", false, 38),
    MEDALLION_BEAM("medallion_beam", false, 50),
    KNOCKBACK("knockback", false, 38),
    FEL_STOMP("fel_stomp", false, 40),
    VANISH_TELEPORT("vanish_teleport", false, 24),
    ENTER_INTERMISSION("enter_intermission", false, 17),
    INTERMISSION_IDLE("intermission_idle", true, 40),
    INTERMISSION_CHANNEL("intermission_channel", true, 60),
    EXIT_INTERMISSION("exit_intermission", false, 27),
    IDLE_TALKING("idle_talking", true, 80),
    STATUE("statue", true, 20);

    private final String id;
    private final boolean loop;
    private final int durationTicks;

    BossDemonAction(String id, boolean loop, int durationTicks) {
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
     * Builds a new GeckoLib animation on each call; the action controller calls it once per
     * constant when it registers the triggerable animations.
     */
    public RawAnimation raw() {
        return loop ? BossDemonAnimations.loop(id) : BossDemonAnimations.play(id);
    }
}
