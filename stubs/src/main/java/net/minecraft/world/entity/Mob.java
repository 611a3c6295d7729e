// Stand-in for Minecraft's Mob (net.minecraft.world.entity): goals, a target and AI helpers run as plain state.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    private final LookControl lookControl = new LookControl();
    private final PathNavigation navigation = new PathNavigation();
    private final Sensing sensing = new Sensing(this);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    protected int xpReward;
    private LivingEntity target;
    private boolean aggressive;
    private boolean canPickUpLoot;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        registerGoals();
    }

    protected void registerGoals() {
    }

    @Override
    public void tick() {
        super.tick();
        // Unlike Minecraft's AI step, only the two selectors advance here: sensing, navigation and
        // look control are never ticked, and every goal runs each tick.
        if (!noAi && !level().isClientSide() && !isDeadOrDying()) {
            targetSelector.tick();
            goalSelector.tick();
        }
    }

    public LivingEntity getTarget() {
        return target;
    }

    // As the host's: LivingChangeTargetEvent may cancel the change.
    public void setTarget(LivingEntity target) {
        if (!net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent(this, target)).isCanceled()) {
            this.target = target;
        }
    }

    public boolean isAggressive() {
        return aggressive;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    public boolean isNoAi() {
        return noAi;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public Sensing getSensing() {
        return sensing;
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    // A dead mob drops each piece of its equipment with the slot's drop chance (0.085 unless set).
    @Override
    protected void dropEquipment(ServerLevel level) {
        for (EquipmentSlot slot : EquipmentSlot.VALUES) {
            ItemStack stack = getItemBySlot(slot);
            // Unlike Minecraft, the stack drops undamaged whatever the slot's chance.
            if (!stack.isEmpty() && random.nextFloat() < dropChances.getOrDefault(slot, 0.085F)) {
                spawnAtLocation(level, stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        // Unlike Minecraft, which intersects an inflated attack box with the target's hitbox, this
        // stub tests the distance between the two entities.
        double reach = getBbWidth() + target.getBbWidth() / 2.0 + 0.8;
        return distanceToSqr(target) <= reach * reach;
    }

    public boolean doHurtTarget(ServerLevel level, Entity target) {
        return target.hurtServer(level, damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }
}
