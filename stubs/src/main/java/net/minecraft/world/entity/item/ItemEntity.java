// Stand-in for Minecraft's ItemEntity (net.minecraft.world.entity.item): a dropped stack with a pick-up delay.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = item;
    }

    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0) {
            pickupDelay--;
        }
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public void setDefaultPickUpDelay() {
        this.pickupDelay = 10;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }
}
