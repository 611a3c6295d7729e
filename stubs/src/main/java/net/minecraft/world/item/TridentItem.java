// Stand-in for Minecraft's TridentItem (net.minecraft.world.item): the item type of a trident; behaviour is Item's.
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }
}
