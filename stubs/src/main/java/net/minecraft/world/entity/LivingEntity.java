// Stand-in for Minecraft's LivingEntity (net.minecraft.world.entity): health, attributes, effects and equipment as plain state.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes = new AttributeMap();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    private LivingEntity lastHurtByMob;
    protected boolean dead;
    protected boolean jumping;
    public int hurtTime;
    public int deathTime;
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier defaults = DefaultAttributes.getSupplier(type);
        if (defaults != null) {
            defaults.applyBaseValues(attributes);
        }
        this.health = getMaxHealth();
    }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) {
            hurtTime--;
        }
        // Expired effects are dropped with no event or cleanup, whereas Minecraft also removes
        // their attribute modifiers and NeoForge fires MobEffectEvent.Expired.
        activeEffects.values().removeIf(effect -> !effect.tick());
        // An item in use is used a tick more, until its use runs out or it leaves the hand.
        if (isUsingItem() && (getItemInHand(usedHand) != useItem || --useItemRemaining <= 0)) {
            stopUsingItem();
        }
        if (!level().isClientSide()) {
            detectEquipmentUpdates();
        }
        // The death animation: 20 ticks after its health reached 0 a dead entity is removed (a player waits for respawn).
        if (isDeadOrDying() && ++deathTime >= 20 && !level().isClientSide() && !(this instanceof Player)) {
            discard();
        }
    }

    // Each tick, a slot whose stack changed fires LivingEquipmentChangeEvent and swaps the old item's attribute
    // modifiers for the new one's (those of the slot's group).
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.VALUES) {
            ItemStack previous = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack current = getItemBySlot(slot);
            if (ItemStack.matches(previous, current)) {
                continue;
            }
            lastEquipment.put(slot, current.copy());
            NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot));
            forEachModifier(previous, slot, (attribute, modifier) -> getAttribute(attribute).removeModifier(modifier.id()));
            forEachModifier(current, slot, (attribute, modifier) -> {
                getAttribute(attribute).removeModifier(modifier.id());
                getAttribute(attribute).addTransientModifier(modifier);
            });
        }
    }

    private static void forEachModifier(ItemStack stack, EquipmentSlot slot,
            java.util.function.BiConsumer<Holder<Attribute>, net.minecraft.world.entity.ai.attributes.AttributeModifier> action) {
        ItemAttributeModifiers modifiers = stack.isEmpty() ? null : stack.get(DataComponents.ATTRIBUTE_MODIFIERS);
        if (modifiers == null) {
            return;
        }
        for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
            // Only ANY and the group with the same name match here, whereas Minecraft's groups
            // also include HAND and ARMOR, each covering several slots.
            if (entry.slot() == EquipmentSlotGroup.ANY || entry.slot().name().equals(slot.name())) {
                action.accept(entry.attribute(), entry.modifier());
            }
        }
    }

    public AttributeMap getAttributes() {
        return attributes;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public int getArmorValue() {
        return (int) Math.floor(getAttributeValue(Attributes.ARMOR));
    }

    // Inside a wall when the block at the eyes is not air (the level has no collision shapes).
    public boolean isInWall() {
        return !noPhysics && !level().getBlockState(net.minecraft.core.BlockPos.containing(getX(), getY() + getEyeHeight(), getZ())).isAir();
    }

    // How visible this entity is to the one looking: less when sneaking or invisible.
    public double getVisibilityPercent(Entity lookingEntity) {
        double visibility = 1.0D;
        if (isShiftKeyDown()) {
            visibility *= 0.8D;
        }
        if (isInvisible()) {
            // Invisibility costs a flat 0.7 here, whereas Minecraft multiplies by 0.7 times the
            // worn-armour share (at least 0.1), so invisibility with no armour gives 0.07 there.
            visibility *= 0.7D;
        }
        return visibility;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        // As EventHooks.onLivingHeal: LivingHealEvent may change or cancel the amount.
        net.neoforged.neoforge.event.entity.living.LivingHealEvent event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingHealEvent(this, amount));
        amount = event.isCanceled() ? 0.0F : event.getAmount();
        if (amount > 0.0F && getHealth() > 0.0F) {
            setHealth(getHealth() + amount);
        }
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        // This is only clamped at 0 here, whereas Minecraft also caps it at the MAX_ABSORPTION
        // attribute.
        this.absorptionAmount = Math.max(0.0F, amount);
    }

    // As the host's: LivingIncomingDamageEvent may change or cancel the damage; a hit that leaves no health kills.
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerable() || isDeadOrDying()) {
            return false;
        }
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, new DamageContainer(source, amount)));
        if (incoming.isCanceled()) {
            return false;
        }
        amount = incoming.getAmount();
        // No armour, Resistance or invulnerable-time reduction applies here, so a 6-damage hit
        // with 2 absorption takes 2 from absorption and 4 from health.
        float absorbed = Math.min(absorptionAmount, amount);
        setAbsorptionAmount(absorptionAmount - absorbed);
        setHealth(getHealth() - (amount - absorbed));
        hurtTime = 10;
        if (source.getEntity() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
        }
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    // As the host's: LivingDeathEvent (a cancelled one leaves the entity as it is), then the death loot, caught into
    // LivingDropsEvent, whose drops join the level unless it is cancelled.
    public void die(DamageSource source) {
        if (dead || NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        dead = true;
        if (level() instanceof ServerLevel serverLevel) {
            capturedDrops = new ArrayList<>();
            // Only equipment drops here, whereas Minecraft's death loot also rolls the loot table
            // and drops experience.
            dropEquipment(serverLevel);
            List<ItemEntity> drops = capturedDrops;
            capturedDrops = null;
            if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops)).isCanceled()) {
                drops.forEach(level()::addFreshEntity);
            }
        }
    }

    protected void dropEquipment(ServerLevel level) {
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
    }

    public void knockback(double strength, double x, double z) {
        double length = Math.sqrt(x * x + z * z);
        if (strength <= 0.0 || length < 1.0E-5) {
            return;
        }
        Vec3 motion = getDeltaMovement();
        // Vertical motion is kept, and knockback resistance and LivingKnockBackEvent are skipped,
        // so strength 0.4 toward x=3, z=4 (length 5) from rest gives (-0.24, y, -0.32).
        setDeltaMovement(motion.x / 2.0 - x / length * strength, motion.y, motion.z / 2.0 - z / length * strength);
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    public boolean isInvertedHealAndHarm() {
        return false;
    }

    public boolean addEffect(MobEffectInstance effect) {
        // Any instance of the same effect is replaced outright and true is always returned,
        // whereas Minecraft merges with a running instance, keeping the stronger or longer one,
        // and may refuse it.
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    @Override
    public boolean isInvisible() {
        return hasEffect(MobEffects.INVISIBILITY);
    }

    @Override
    public boolean isCurrentlyGlowing() {
        return super.isCurrentlyGlowing() || hasEffect(MobEffects.GLOWING);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand.asEquipmentSlot());
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand.asEquipmentSlot(), stack);
    }

    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        return equippable != null ? equippable.slot() : EquipmentSlot.MAINHAND;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            useItem = stack;
            usedHand = hand;
            // No LivingEntityUseItemEvent.Start is fired here, so the duration is the item's own,
            // whereas NeoForge lets that event change it.
            useItemRemaining = stack.getItem().getUseDuration(stack, this);
        }
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public InteractionHand getUsedItemHand() {
        return usedHand;
    }

    // Letting go of the item in use: its releaseUsing, with the ticks its use had left.
    public void releaseUsingItem() {
        if (isUsingItem() && getItemInHand(usedHand) == useItem) {
            useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
        }
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    /**
     * This does nothing here, whereas Minecraft starts the swing animation and sends it to
     * clients.
     */
    public void swing(InteractionHand hand) {
    }
}
