/*
 * Base for GeckoLib-animated boss monsters that run one timed action at a time on the server. The
 * state is mirrored to clients through three synched values. triggerAction stops any running
 * triggered animation, starts a countdown from the action's durationTicks, marks the entity busy,
 * halts navigation and plays the action's animation. tick counts down and calls finishAction,
 * which clears the busy and talking flags. On clients the Move controller reads those flags to
 * choose idle or walk loops, and stays silent while an action or intermission is active. A STATUE
 * pose plays on the first server tick, and a hit from a living attacker breaks it.
 */
package br.com.torsania.truperpg.content.entity.bossdemon;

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

/**
 * GeckoLib-animated boss demon base.
 */
public abstract class AbstractGeckoBossDemon extends Monster implements GeoEntity {

    /**
     * Holds the ordinal of a BossDemonIntermissionPhase; getIntermissionPhase indexes values()
     * with it, so the enum's constant order fixes the meaning of each number.
     */
    private static final EntityDataAccessor<Integer> DATA_INTERMISSION_PHASE = SynchedEntityData.defineId(AbstractGeckoBossDemon.class,
            EntityDataSerializers.INT);
    /**
     * True from triggerAction until finishAction; clients use it to mute the Move controller
     * during an action.
     */
    private static final EntityDataAccessor<Boolean> DATA_ACTION_BUSY = SynchedEntityData.defineId(AbstractGeckoBossDemon.class, EntityDataSerializers.BOOLEAN);
    /**
     * True only while the current action is IDLE_TALKING.
     */
    private static final EntityDataAccessor<Boolean> DATA_TALKING = SynchedEntityData.defineId(AbstractGeckoBossDemon.class, EntityDataSerializers.BOOLEAN);

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Server-side only and null when no action runs; actionTicksLeft is its remaining countdown.
     */
    private BossDemonAction currentAction;
    private int actionTicksLeft;
    private boolean spawnIntroDone;
    /**
     * The previous tick's hurtTime, used to catch the first tick after a fresh hit sets
     * hurtTime to 10.
     */
    private int lastHurtTime;

    protected AbstractGeckoBossDemon(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /**
     * Read from registerGoals, which the Mob constructor calls before subclass fields are
     * initialised, so implementations must not rely on their own instance fields.
     */
    protected abstract double wanderSpeed();

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_INTERMISSION_PHASE, BossDemonIntermissionPhase.NONE.ordinal());
        builder.define(DATA_ACTION_BUSY, false);
        builder.define(DATA_TALKING, false);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take priority, so the intermission goal pre-empts both attack goals, while
        // the talking and look goals share priority 8.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new BossDemonIntermissionGoal(this));
        goalSelector.addGoal(2, new BossDemonMeleeAttackGoal(this));
        goalSelector.addGoal(3, new BossDemonAttackGoal(this));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, wanderSpeed()));
        goalSelector.addGoal(8, new BossDemonTalkingGoal(this));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 10.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        // Rechecks at random about once per 10 ticks, needs line of sight, does not need a
        // reachable path, and has no extra filter.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, null));
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Only a hit that landed, from a live living entity other than itself, ends a STATUE pose
        // and retargets; any other running action keeps going.
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt) {
            Entity attacker = source.getEntity();
            if (attacker instanceof LivingEntity living && living.isAlive() && living != this) {
                cancelActionIf(BossDemonAction.STATUE);
                setTarget(living);
            }
        }
        return hurt;
    }

    @Override
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        // For a 2.8-wide demon and a 0.6-wide player: 7.0 + 0.6 + 2.0 = 9.6 blocks, compared
        // squared (92.16) against the squared distance.
        double limit = this.getBbWidth() * 2.5F + target.getBbWidth() + 2.0D;
        return this.distanceToSqr(target) <= limit * limit;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Death and Action switch with no blend, while Move blends over 5 ticks.
        controllers.add(new AnimationController<>("Death", 0, this::deathController));
        controllers.add(buildActionController());
        controllers.add(new AnimationController<>("Move", 5, this::moveController));
    }

    private AnimationController<AbstractGeckoBossDemon> buildActionController() {
        // Its own state handler always returns STOP, so it plays only triggered animations; each
        // action is registered under its id(), which triggerAction and finishAction must use.
        AnimationController<AbstractGeckoBossDemon> controller = new AnimationController<>(BossDemonAnimations.ACTION_CONTROLLER, 0,
                state -> PlayState.STOP);
        controller.receiveTriggeredAnimations();
        for (BossDemonAction action : BossDemonAction.values()) {
            controller.triggerableAnim(action.id(), action.raw());
        }
        return controller;
    }

    private PlayState deathController(AnimationTest<AbstractGeckoBossDemon> state) {
        if (this.isDeadOrDying()) {
            return state.setAndContinue(BossDemonAnimations.DEATH);
        }
        return PlayState.STOP;
    }

    private PlayState moveController(AnimationTest<AbstractGeckoBossDemon> state) {
        // Action and intermission animations own the model while they run. Otherwise the checks go
        // in order: talking, then combat stance when a target is set, then plain idle or walk.
        if (this.isDeadOrDying() || this.isActionBusy() || this.isInIntermission()) {
            return PlayState.STOP;
        }
        if (this.isTalking()) {
            return state.setAndContinue(BossDemonAnimations.IDLE_TALKING);
        }
        if (this.getTarget() != null) {
            if (state.isMoving()) {
                return state.setAndContinue(BossDemonAnimations.WALK_COMBAT);
            }
            return state.setAndContinue(BossDemonAnimations.IDLE_COMBAT);
        }
        if (state.isMoving()) {
            return state.setAndContinue(BossDemonAnimations.WALK);
        }
        return state.setAndContinue(BossDemonAnimations.IDLE);
    }

    @Override
    public void tick() {
        super.tick();
        // Actions, the hit reaction and the countdown run only on the server.
        if (this.level().isClientSide()) {
            return;
        }

        // A fresh hit sets hurtTime to 10 and the base tick lowers it to 9, so 9 with a lower
        // previous value means a new hit. Each hit gets one 40% roll for a knockback reaction,
        // and only if the demon is not already busy.
        if (this.hurtTime == 9 && this.lastHurtTime < 9 && !this.isDeadOrDying()
                && !this.isActionBusy() && !this.isInIntermission()
                && this.random.nextFloat() < 0.4F) {
            this.triggerAction(BossDemonAction.KNOCKBACK);
        }
        // Stored after the check so the next tick sees 9 as the previous value and does not roll
        // again for the same hit.
        this.lastHurtTime = this.hurtTime;

        // Placed after the hit check, so if both fire on the first tick, STATUE replaces
        // KNOCKBACK.
        if (!this.spawnIntroDone) {
            this.spawnIntroDone = true;
            this.triggerAction(BossDemonAction.STATUE);
        }

        // The decrement also runs on the tick an action starts, so a 20-tick STATUE is cleared on
        // its 20th server tick.
        if (this.actionTicksLeft > 0) {
            this.actionTicksLeft--;
            if (this.actionTicksLeft == 0) {
                this.finishAction();
            }
        }
    }

    public void triggerAction(BossDemonAction action) {
        // Clients and null actions do nothing.
        if (this.level().isClientSide() || action == null) {
            return;
        }
        // A new action cuts off the running one's triggered animation before taking its place.
        if (this.currentAction != null) {
            this.stopTriggeredAnim(BossDemonAnimations.ACTION_CONTROLLER, this.currentAction.id());
        }
        this.currentAction = action;
        this.actionTicksLeft = action.durationTicks();
        this.entityData.set(DATA_ACTION_BUSY, true);
        this.entityData.set(DATA_TALKING, action == BossDemonAction.IDLE_TALKING);
        this.getNavigation().stop();
        this.triggerAnim(BossDemonAnimations.ACTION_CONTROLLER, action.id());
    }

    private void finishAction() {
        if (this.currentAction != null) {
            this.stopTriggeredAnim(BossDemonAnimations.ACTION_CONTROLLER, this.currentAction.id());
        }
        this.currentAction = null;
        this.entityData.set(DATA_ACTION_BUSY, false);
        this.entityData.set(DATA_TALKING, false);
    }

    /**
     * Finishes only when the named action is the one running; otherwise it does nothing.
     */
    void cancelActionIf(BossDemonAction action) {
        if (this.currentAction == action) {
            this.finishAction();
        }
    }

    /**
     * The phase stays ENTERING after the 17-tick ENTER_INTERMISSION action ends, so the Move
     * controller stays silent until the phase is changed again.
     */
    public void beginIntermission() {
        this.setIntermissionPhase(BossDemonIntermissionPhase.ENTERING);
        this.triggerAction(BossDemonAction.ENTER_INTERMISSION);
    }

    /**
     * Clears the phase and cuts off any running action at once; it does not trigger
     * EXIT_INTERMISSION.
     */
    public void endIntermission() {
        this.setIntermissionPhase(BossDemonIntermissionPhase.NONE);
        this.finishAction();
    }

    public void setIntermissionPhase(BossDemonIntermissionPhase phase) {
        this.entityData.set(DATA_INTERMISSION_PHASE, phase.ordinal());
    }

    public BossDemonIntermissionPhase getIntermissionPhase() {
        return BossDemonIntermissionPhase.values()[this.entityData.get(DATA_INTERMISSION_PHASE)];
    }

    public boolean isInIntermission() {
        return this.getIntermissionPhase() != BossDemonIntermissionPhase.NONE;
    }

    public boolean isActionBusy() {
        return this.entityData.get(DATA_ACTION_BUSY);
    }

    public boolean isTalking() {
        return this.entityData.get(DATA_TALKING);
    }

    /**
     * The offset is 4 blocks along the full 3D direction, but only x and z are applied and y is
     * set to the target's. A target 10 blocks east at the same height lands the demon 6 blocks
     * east. A target straight above leaves a zero horizontal offset, so the demon lands on the
     * target's spot.
     */
    public void teleportTowards(LivingEntity target) {
        Vec3 to = new Vec3(target.getX() - this.getX(), target.getY() - this.getY(), target.getZ() - this.getZ()).normalize().scale(4.0D);
        this.teleportTo(target.getX() - to.x, target.getY(), target.getZ() - to.z);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}
