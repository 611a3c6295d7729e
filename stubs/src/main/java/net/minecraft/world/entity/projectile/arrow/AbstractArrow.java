// Stand-in for Minecraft's AbstractArrow (net.minecraft.world.entity.projectile.arrow): a projectile fired from a weapon.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class AbstractArrow extends Projectile {
    private ItemStack weapon = ItemStack.EMPTY;

    public AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    public ItemStack getWeaponItem() {
        return weapon;
    }

    // Nothing here moves an arrow into a block.
    protected boolean isInGround() {
        return false;
    }
}
