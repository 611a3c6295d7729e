/*
 * Base monster that runs one timed action at a time and gates its AI and animations on it.
 * triggerAction records the action, starts a tick countdown from its duration, raises a synced
 * busy flag, halts navigation and fires the matching triggered animation; tick counts down on the
 * server and finishAction clears everything. While busy, the move animation stops and both attack
 * goals stay idle, except that the spell goal keeps running until the action ends. Server ticks
 * also play STATUE once per instance and sometimes KNOCKBACK after a hit, and damage from a living
 * attacker cancels STATUE and retargets.
 */
package br.com.torsania.truperpg.content.entity.morvath;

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

public abstract class AbstractGeckoMorvath extends Monster implements GeoEntity {
    /**
     * Synced entity data, so clients see the busy state set on the server; moveController and both
     * goals read it through isActionBusy.
     */
    private static final EntityDataAccessor<Boolean> DATA_ACTION_BUSY =
            SynchedEntityData.defineId(AbstractGeckoMorvath.class, EntityDataSerializers.BOOLEAN);

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Null when no action is running.
     */
    private MorvathAction currentAction;
    private int actionTicksLeft;
    private boolean spawnIntroDone;
    /**
     * The hurtTime seen on the previous server tick; a larger current value means a new hit
     * landed.
     */
    private int lastHurtTime;

    protected AbstractGeckoMorvath(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    protected abstract double wanderSpeed();

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ACTION_BUSY, false);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MorvathMeleeAttackGoal(this));
        goalSelector.addGoal(3, new MorvathAttackGoal(this));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, wanderSpeed()));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 12.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        // Interval 12 throttles how often a new player target is looked for; the target must be
        // visible.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 12, true, false, null));
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt) {
            Entity attacker = source.getEntity();
            // Ignores self-damage and attackers that are already dead.
            if (attacker instanceof LivingEntity livingAttacker && livingAttacker.isAlive() && livingAttacker != this) {
                // A hit ends the spawn statue early; any other running action keeps playing.
                cancelActionIf(MorvathAction.STATUE);
                setTarget(livingAttacker);
            }
        }
        return hurt;
    }

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        // Reach grows with both hitboxes; for a width of 2.0 and a target width of 0.6 it is 5 +
        // 0.6 + 2 = 7.6, compared squared (57.76) against the squared distance, so no square root
        // is taken.
        double reach = (this.getBbWidth() * 2.5F) + target.getBbWidth() + 2.0D;
        return this.distanceToSqr(target) <= reach * reach;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>("Death", 0, this::deathController));
        controllers.add(buildActionController());
        // Five-tick blend into idle, which plays only while alive and not busy.
        controllers.add(new AnimationController<>("Move", 5, this::moveController));
    }

    private AnimationController<AbstractGeckoMorvath> buildActionController() {
        AnimationController<AbstractGeckoMorvath> controller =
                new AnimationController<>(MorvathAnimations.ACTION_CONTROLLER, 0, test -> PlayState.STOP);
        controller.receiveTriggeredAnimations();
        // Registers every action under its id so triggerAction and stopTriggeredAnim can address
        // it by name.
        for (MorvathAction action : MorvathAction.values()) {
            controller.triggerableAnim(action.id(), action.raw());
        }
        return controller;
    }

    private PlayState deathController(AnimationTest<AbstractGeckoMorvath> test) {
        if (this.isDeadOrDying()) {
            return test.setAndContinue(MorvathAnimations.DEATH);
        }
        return PlayState.STOP;
    }

    private PlayState moveController(AnimationTest<AbstractGeckoMorvath> test) {
        if (this.isDeadOrDying() || isActionBusy()) {
            return PlayState.STOP;
        }
        return test.setAndContinue(MorvathAnimations.IDLE);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            return;
        }

        // hurtTime only rises on the tick a hit lands, so this fires at most once per hit, with a
        // 40% chance, and never interrupts a running action.
        if (this.hurtTime > lastHurtTime && !this.isDeadOrDying() && !isActionBusy()
                && this.random.nextFloat() < 0.4F) {
            triggerAction(MorvathAction.KNOCKBACK);
        }
        lastHurtTime = this.hurtTime;

        // Runs on the first server tick of this instance; spawnIntroDone is not written to saved
        // data here.
        if (!spawnIntroDone) {
            spawnIntroDone = true;
            triggerAction(MorvathAction.STATUE);
        }

        // Triggers from goals and from this method happen earlier in the same tick, so that tick
        // counts: STATUE at 20 ends on its 20th tick.
        if (actionTicksLeft > 0) {
            actionTicksLeft--;
            if (actionTicksLeft == 0) {
                finishAction();
            }
        }
    }

    /**
     * Client calls and null are ignored. A new action replaces a running one: its animation is
     * stopped first and the countdown restarts.
     */
    public void triggerAction(MorvathAction action) {
        if (this.level().isClientSide() || action == null) {
            return;
        }
        if (currentAction != null) {
            stopTriggeredAnim(MorvathAnimations.ACTION_CONTROLLER, currentAction.id());
        }
        currentAction = action;
        actionTicksLeft = action.durationTicks();
        entityData.set(DATA_ACTION_BUSY, true);
        // Stops pathing so the mob stands still while the action plays.
        this.getNavigation().stop();
        triggerAnim(MorvathAnimations.ACTION_CONTROLLER, action.id());
    }

    private void finishAction() {
        if (currentAction != null) {
            stopTriggeredAnim(MorvathAnimations.ACTION_CONTROLLER, currentAction.id());
        }
        currentAction = null;
        entityData.set(DATA_ACTION_BUSY, false);
    }

    /**
     * Ends the current action only if it is the given one, e.g. STATUE on damage.
     */
    void cancelActionIf(MorvathAction action) {
        if (currentAction == action) {
            finishAction();
        }
    }

    public boolean isActionBusy() {
        return entityData.get(DATA_ACTION_BUSY);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}
