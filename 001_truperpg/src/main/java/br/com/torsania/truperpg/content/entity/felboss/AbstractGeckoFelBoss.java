/*
 * Base for GeckoLib-animated fel boss monsters that play one timed action at a time. On the
 * server, triggerAction starts a FelBossAction and sets a synced busy flag and a tick countdown.
 * tick clears both when the countdown reaches zero, and meanwhile the goals and the Move animation
 * controller read isActionBusy and hold back. On its first server tick the boss enters STATUE,
 * which a hit from a living attacker cancels, and each fresh hit may be answered with
 * DEMONIC_SMASH.
 */
package br.com.torsania.truperpg.content.entity.felboss;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.object.PlayState;
import com.geckolib.animation.state.AnimationTest;
import com.geckolib.util.GeckoLibUtil;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractGeckoFelBoss extends Monster implements GeoEntity {

    /**
     * Synced to clients so the Move controller, which animates client-side, can see whether an
     * action is playing.
     */
    private static final EntityDataAccessor<Boolean> DATA_ACTION_BUSY =
            SynchedEntityData.defineId(AbstractGeckoFelBoss.class, EntityDataSerializers.BOOLEAN);

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    private FelBossAction currentAction;
    /**
     * Server-side ticks left in currentAction; finishAction runs on the tick it drops from 1 to 0.
     */
    private int actionTicksLeft;
    private boolean spawnIntroDone;
    private int lastHurtTime;

    protected AbstractGeckoFelBoss(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /**
     * Strolling speed for the wander goal. registerGoals runs from the Mob constructor, so an
     * implementation should not rely on its own instance fields, which are not yet set at that
     * point.
     */
    protected abstract double wanderSpeed();

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ACTION_BUSY, false);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Lower numbers win: melee at 2 takes precedence over the spell goal at 3 for the shared
        // MOVE and LOOK flags.
        this.goalSelector.addGoal(2, new FelBossMeleeAttackGoal(this));
        this.goalSelector.addGoal(3, new FelBossAttackGoal(this));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, wanderSpeed()));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        // Targets the nearest player it can see; the 12 sets how often the search is attempted.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 12, true, false, null));
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        // Only successful damage from another living entity counts: it wakes the boss from STATUE
        // and makes that attacker the target.
        if (hurt) {
            Entity attacker = source.getEntity();
            if (attacker instanceof LivingEntity livingAttacker && livingAttacker.isAlive() && livingAttacker != this) {
                cancelActionIf(FelBossAction.STATUE);
                setTarget(livingAttacker);
            }
        }
        return hurt;
    }

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        // Example: a boss 2 blocks wide against a player 0.6 wide gives 2*2.5 + 0.6 + 2 = 7.6
        // blocks, compared squared (57.76) with distanceToSqr.
        double reach = getBbWidth() * 2.5F + target.getBbWidth() + 2.0D;
        return this.distanceToSqr(target) <= reach * reach;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>("Death", 0, this::deathController));
        controllers.add(buildActionController());
        controllers.add(new AnimationController<>("Move", 5, this::moveController));
    }

    private AnimationController<AbstractGeckoFelBoss> buildActionController() {
        AnimationController<AbstractGeckoFelBoss> controller = new AnimationController<>(
                FelBossAnimations.ACTION_CONTROLLER, 0, state -> PlayState.STOP);
        controller.receiveTriggeredAnimations();
        for (FelBossAction action : FelBossAction.values()) {
            // Each action is registered under its id, the same name that triggerAction and
            // finishAction pass to triggerAnim and stopTriggeredAnim.
            controller.triggerableAnim(action.id(), action.raw());
        }
        return controller;
    }

    private PlayState deathController(AnimationTest<AbstractGeckoFelBoss> test) {
        if (this.isDeadOrDying()) {
            return test.setAndContinue(FelBossAnimations.DEATH);
        }
        return PlayState.STOP;
    }

    private PlayState moveController(AnimationTest<AbstractGeckoFelBoss> test) {
        // Stops while an action plays so that walking or idling does not mix with the triggered
        // animation.
        if (this.isDeadOrDying() || this.isActionBusy()) {
            return PlayState.STOP;
        }
        if (this.getTarget() != null) {
            if (test.isMoving()) {
                return test.setAndContinue(FelBossAnimations.WALK_COMBAT);
            }
            return test.setAndContinue(FelBossAnimations.IDLE_COMBAT);
        }
        if (test.isMoving()) {
            return test.setAndContinue(FelBossAnimations.WALK);
        }
        return test.setAndContinue(FelBossAnimations.IDLE);
    }

    @Override
    public void tick() {
        super.tick();
        // Action timing, the intro and the hurt reaction run only on the server; clients read only
        // the synced busy flag.
        if (this.level().isClientSide()) {
            return;
        }
        // Reacts only on the tick hurtTime rises above its previous value, so each hit gets a
        // single 35% roll for DEMONIC_SMASH.
        if (this.hurtTime > this.lastHurtTime && !this.isDeadOrDying() && !this.isActionBusy()
                && this.random.nextFloat() < 0.35F) {
            triggerAction(FelBossAction.DEMONIC_SMASH);
        }
        this.lastHurtTime = this.hurtTime;
        if (!spawnIntroDone) {
            spawnIntroDone = true;
            triggerAction(FelBossAction.STATUE);
        }
        // An action triggered earlier in this tick, including by goals during super.tick(), is
        // counted down once here, so a 10-tick STATUE ends on its tenth tick, counting the tick it
        // started.
        if (actionTicksLeft > 0) {
            actionTicksLeft--;
            if (actionTicksLeft == 0) {
                finishAction();
            }
        }
    }

    public void triggerAction(FelBossAction action) {
        if (this.level().isClientSide() || action == null) {
            return;
        }
        if (currentAction != null) {
            // A new action replaces a running one: the old animation is stopped and its countdown
            // is overwritten.
            this.stopTriggeredAnim("Action", currentAction.id());
        }
        currentAction = action;
        actionTicksLeft = action.durationTicks();
        this.entityData.set(DATA_ACTION_BUSY, true);
        this.getNavigation().stop();
        this.triggerAnim("Action", action.id());
    }

    private void finishAction() {
        if (currentAction != null) {
            this.stopTriggeredAnim("Action", currentAction.id());
        }
        currentAction = null;
        this.entityData.set(DATA_ACTION_BUSY, false);
    }

    void cancelActionIf(FelBossAction action) {
        // Ends the current action only when it is the given one, and leaves any other action to
        // run out.
        if (this.currentAction == action) {
            finishAction();
        }
    }

    public boolean isActionBusy() {
        return this.entityData.get(DATA_ACTION_BUSY);
    }

    public void teleportTowards(LivingEntity target) {
        // Unit vector from boss to target, scaled to 4 blocks; the boss lands that far short of
        // the target, at the target's Y. With both at the same height, a boss at x 0 and a target
        // at x 10 land the boss at x 6.
        Vec3 offset = new Vec3(target.getX() - this.getX(), target.getY() - this.getY(), target.getZ() - this.getZ())
                .normalize()
                .scale(4.0);
        this.teleportTo(target.getX() - offset.x, target.getY(), target.getZ() - offset.z);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}
