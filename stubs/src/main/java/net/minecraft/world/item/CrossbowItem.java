// Stand-in for Minecraft's CrossbowItem (net.minecraft.world.item): the item type of a crossbow; behaviour is Item's.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Properties properties) {
        super(properties);
    }
}
