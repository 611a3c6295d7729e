// Stand-in for Minecraft's MaceItem (net.minecraft.world.item): the item type of a mace; behaviour is Item's.
package net.minecraft.world.item;

public class MaceItem extends Item {
    public MaceItem(Properties properties) {
        super(properties);
    }
}
