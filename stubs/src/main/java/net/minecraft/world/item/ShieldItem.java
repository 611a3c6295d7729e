// Stand-in for Minecraft's ShieldItem (net.minecraft.world.item): the item type of a shield; behaviour is Item's.
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Properties properties) {
        super(properties);
    }
}
