// Stand-in for Minecraft's ItemEntity (net.minecraft.world.entity.item): a dropped stack, synced to clients, with a pick-up delay.
package net.minecraft.world.entity.item;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Dropped stack with pick-up delay; unlike Minecraft, its tick neither moves, merges nor despawns
 * it.
 */
public class ItemEntity extends Entity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Minecraft tosses a new item randomly; here it starts still.
     */
    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(item);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0) {
            pickupDelay--;
        }
    }

    public ItemStack getItem() {
        return entityData.get(DATA_ITEM);
    }

    public void setItem(ItemStack item) {
        entityData.set(DATA_ITEM, item);
    }

    public void setDefaultPickUpDelay() {
        this.pickupDelay = 10;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }
}
