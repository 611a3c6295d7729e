// Stand-in for Minecraft's BowItem (net.minecraft.world.item): the item type of a bow; behaviour is Item's.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Properties properties) {
        super(properties);
    }
}
