/*
 * Base monster for Leathern variants that links vanilla AI goals to GeckoLib animation
 * controllers. The goals and the server tick call triggerAction, which records the action, starts
 * a tick countdown, halts navigation, fires the animation and raises a synced busy flag. tick
 * counts down and finishAction clears the flag. Both attack goals and the move animation
 * controller read that flag, so while an action plays the walk and run animations stop and melee
 * yields. Subclasses supply wanderSpeed for the stroll goal.
 */
package br.com.torsania.truperpg.content.entity.leathern;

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

public abstract class AbstractGeckoLeathern extends Monster implements GeoEntity {

    /**
     * Synced entity data, so a busy flag set on the server reaches clients, where moveController
     * reads it.
     */
    private static final EntityDataAccessor<Boolean> DATA_ACTION_BUSY =
            SynchedEntityData.defineId(AbstractGeckoLeathern.class, EntityDataSerializers.BOOLEAN);

    /**
     * Each entity gets its own GeckoLib cache, which getAnimatableInstanceCache returns.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Null while no action is running; otherwise it holds the action whose triggered animation
     * must be stopped when it ends or is replaced.
     */
    private LeathernAction currentAction;
    private int actionTicksLeft;
    /**
     * hurtTime from the previous server tick, so a rise in hurtTime can be read as a fresh hit.
     */
    private int lastHurtTime;

    protected AbstractGeckoLeathern(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Returns the wander movement speed for this variant.
     */
    protected abstract double wanderSpeed();

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ACTION_BUSY, false);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win when goals compete for flags, so melee at 2 takes precedence over the
        // ranged action goal at 3. Strolling at 7 runs only when neither is active.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new LeathernMeleeAttackGoal(this));
        goalSelector.addGoal(3, new LeathernAttackGoal(this));
        // wanderSpeed is read once here, so changing its return value later does not alter the
        // stroll goal already built.
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, wanderSpeed()));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 10.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        // Target scan with random interval 10, requiring line of sight but not reachability.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, null));
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Retargeting happens only when damage actually landed. This sets the attacker as target
        // at once, on top of HurtByTargetGoal. Self-damage and dead sources are skipped.
        boolean damaged = super.hurtServer(level, source, amount);
        if (damaged) {
            Entity attacker = source.getEntity();
            if (attacker instanceof LivingEntity living && living.isAlive() && living != this) {
                this.setTarget(living);
            }
        }
        return damaged;
    }

    @Override
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        // Squared distance is compared with a squared range, which avoids a square root. Example:
        // own width 1.0 and target width 0.6 give 2.5 + 0.6 + 1.5 = 4.6, so a hit needs
        // distanceToSqr ≤ 21.16.
        double range = this.getBbWidth() * 2.5F + target.getBbWidth() + 1.5D;
        return this.distanceToSqr(target) <= range * range;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>("Death", 0, this::deathController));

        AnimationController<AbstractGeckoLeathern> actionController = buildActionController();
        controllers.add(actionController);

        // A 5-tick transition blends idle, walk and run; the other two controllers switch
        // instantly.
        controllers.add(new AnimationController<>("Move", 5, this::moveController));
    }

    private AnimationController<AbstractGeckoLeathern> buildActionController() {
        // The base state handler always returns STOP, so this controller shows only triggered
        // animations. Every LeathernAction is registered under its id so triggerAnim can find it
        // by name.
        AnimationController<AbstractGeckoLeathern> controller =
                new AnimationController<>(LeathernAnimations.ACTION_CONTROLLER, 0,
                        state -> PlayState.STOP);
        controller.receiveTriggeredAnimations();
        for (LeathernAction action : LeathernAction.values()) {
            controller.triggerableAnim(action.id(), action.raw());
        }
        return controller;
    }

    private PlayState deathController(AnimationTest<AbstractGeckoLeathern> test) {
        if (this.isDeadOrDying()) {
            return test.setAndContinue(LeathernAnimations.DEATH);
        }
        return PlayState.STOP;
    }

    private PlayState moveController(AnimationTest<AbstractGeckoLeathern> test) {
        // Movement animations stop while an action plays, so they do not blend with the one-shot
        // animation.
        if (this.isDeadOrDying() || this.isActionBusy()) {
            return PlayState.STOP;
        }
        if (this.getTarget() != null && test.isMoving()) {
            return test.setAndContinue(LeathernAnimations.RUN);
        }
        if (test.isMoving()) {
            return test.setAndContinue(LeathernAnimations.WALK);
        }
        return test.setAndContinue(LeathernAnimations.IDLE);
    }

    @Override
    public void tick() {
        super.tick();
        // The countdown and flinch logic run only on the server; clients see the result through
        // the synced flag.
        if (level().isClientSide()) {
            return;
        }

        // React to being hit: randomly trigger a sickness flinch.
        if (hurtTime > lastHurtTime && !isDeadOrDying() && !isActionBusy()
                && random.nextFloat() < 0.35F) {
            triggerAction(LeathernAction.SICKNESS);
        }
        lastHurtTime = hurtTime;

        // Example: SICKNESS sets 20, so finishAction runs on the 20th server tick after the
        // trigger.
        if (actionTicksLeft > 0) {
            actionTicksLeft--;
            if (actionTicksLeft == 0) {
                finishAction();
            }
        }
    }

    /**
     * Fires one of the Leathern's GeckoLib action animations and locks movement until it ends.
     */
    public void triggerAction(LeathernAction action) {
        // Client calls and null actions do nothing, because the state and the animation trigger
        // are server-driven.
        if (level().isClientSide() || action == null) {
            return;
        }
        // Replacing a running action stops its animation first; the countdown then restarts with
        // the new action's duration.
        if (currentAction != null) {
            stopTriggeredAnim(LeathernAnimations.ACTION_CONTROLLER, currentAction.id());
        }
        currentAction = action;
        actionTicksLeft = action.durationTicks();
        this.entityData.set(DATA_ACTION_BUSY, true);
        // Navigation is stopped so the mob stands still for the action.
        this.getNavigation().stop();
        triggerAnim(LeathernAnimations.ACTION_CONTROLLER, action.id());
    }

    private void finishAction() {
        if (currentAction != null) {
            stopTriggeredAnim(LeathernAnimations.ACTION_CONTROLLER, currentAction.id());
        }
        currentAction = null;
        this.entityData.set(DATA_ACTION_BUSY, false);
    }

    public boolean isActionBusy() {
        return this.entityData.get(DATA_ACTION_BUSY);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}
