/*
 * Runs the demon's one-off intermission once its health falls to half its maximum or lower. start
 * marks the goal as used and begins the intermission. tick then walks the phase held on the demon
 * through ENTERING, ACTIVE, CHANNELING and EXITING, triggering the matching action at each change.
 * Each phase lasts as many calls to tick as the duration of the action tied to it, counted by
 * phaseTicks. The goal runs while the phase is not NONE, and stop ends the intermission if the
 * goal is cut short.
 */
package br.com.torsania.truperpg.content.entity.bossdemon;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

public class BossDemonIntermissionGoal extends Goal {

    /**
     * Fraction of max health at or below which the intermission can start; with 200 max health
     * that means 100 or less.
     */
    private static final float TRIGGER_HEALTH_RATIO = 0.5F;

    private final AbstractGeckoBossDemon demon;
    private int phaseTicks;
    private boolean triggeredOnce;

    public BossDemonIntermissionGoal(AbstractGeckoBossDemon demon) {
        this.demon = demon;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (triggeredOnce || demon.isDeadOrDying()) {
            return false;
        }
        if (demon.getHealth() > demon.getMaxHealth() * TRIGGER_HEALTH_RATIO) {
            return false;
        }
        // Waits for any running action to finish and for the phase to be NONE, so it never starts
        // over an intermission already under way.
        return !demon.isActionBusy() && demon.getIntermissionPhase() == BossDemonIntermissionPhase.NONE;
    }

    @Override
    public boolean canContinueToUse() {
        return demon.getIntermissionPhase() != BossDemonIntermissionPhase.NONE && !demon.isDeadOrDying();
    }

    @Override
    public void start() {
        triggeredOnce = true;
        demon.beginIntermission();
        phaseTicks = 0;
    }

    @Override
    public void tick() {
        // Incremented before the comparisons, so a phase whose action lasts N ticks switches on
        // the Nth call to tick.
        phaseTicks++;
        BossDemonIntermissionPhase phase = demon.getIntermissionPhase();

        switch (phase) {
            case ENTERING -> {
                if (phaseTicks >= BossDemonAction.ENTER_INTERMISSION.durationTicks()) {
                    demon.setIntermissionPhase(BossDemonIntermissionPhase.ACTIVE);
                    demon.triggerAction(BossDemonAction.INTERMISSION_IDLE);
                    phaseTicks = 0;
                }
            }
            case ACTIVE -> {
                if (phaseTicks >= BossDemonAction.INTERMISSION_IDLE.durationTicks()) {
                    demon.setIntermissionPhase(BossDemonIntermissionPhase.CHANNELING);
                    demon.triggerAction(BossDemonAction.INTERMISSION_CHANNEL);
                    phaseTicks = 0;
                }
            }
            case CHANNELING -> {
                if (phaseTicks >= BossDemonAction.INTERMISSION_CHANNEL.durationTicks()) {
                    demon.setIntermissionPhase(BossDemonIntermissionPhase.EXITING);
                    demon.triggerAction(BossDemonAction.EXIT_INTERMISSION);
                    phaseTicks = 0;
                }
            }
            case EXITING -> {
                if (phaseTicks >= BossDemonAction.EXIT_INTERMISSION.durationTicks()) {
                    demon.endIntermission();
                    phaseTicks = 0;
                }
            }
            default -> {
            }
        }
    }

    @Override
    public void stop() {
        if (demon.getIntermissionPhase() != BossDemonIntermissionPhase.NONE) {
            demon.endIntermission();
        }
    }
}
