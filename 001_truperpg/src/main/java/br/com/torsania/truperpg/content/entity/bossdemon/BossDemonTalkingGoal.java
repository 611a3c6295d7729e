/*
 * Makes the demon play its idle talking action now and then when players are nearby and it has no
 * combat target. canUse requires no target, no running action or intermission, and an expired
 * cooldown. It then needs at least one living player in sight within 12 blocks of its box, plus a
 * 1-in-5 roll. start fires IDLE_TALKING with a 200-tick cooldown, and the goal lasts while the
 * demon reports that it is talking. It claims only LOOK, so movement goals can still run.
 */
package br.com.torsania.truperpg.content.entity.bossdemon;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public class BossDemonTalkingGoal extends Goal {

    private final AbstractGeckoBossDemon demon;
    private int cooldown;
    private int lastCountTick;

    public BossDemonTalkingGoal(AbstractGeckoBossDemon demon) {
        this.demon = demon;
        this.setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // tick() only runs while the goal is active, so the cooldown also has to run down here
        countDownCooldown();
        if (demon.getTarget() != null || demon.isActionBusy() || demon.isInIntermission()) {
            return false;
        }
        if (cooldown > 0) {
            return false;
        }
        List<Player> players = demon.level().getEntitiesOfClass(Player.class,
                demon.getBoundingBox().inflate(12.0),
                player -> player.isAlive() && demon.getSensing().hasLineOfSight(player));
        return !players.isEmpty() && demon.getRandom().nextInt(5) == 0;
    }

    @Override
    public boolean canContinueToUse() {
        return demon.isTalking();
    }

    @Override
    public void start() {
        demon.triggerAction(BossDemonAction.IDLE_TALKING);
        cooldown = 200;
        lastCountTick = demon.tickCount;
    }

    @Override
    public void tick() {
        countDownCooldown();
    }

    private void countDownCooldown() {
        int elapsed = demon.tickCount - lastCountTick;
        lastCountTick = demon.tickCount;
        if (cooldown > 0) {
            cooldown = Math.max(0, cooldown - elapsed);
        }
    }
}
