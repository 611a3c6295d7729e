// Stand-in for Minecraft's FishingRodItem (net.minecraft.world.item): the item type of a fishing rod; behaviour is Item's.
package net.minecraft.world.item;

public class FishingRodItem extends Item {
    public FishingRodItem(Properties properties) {
        super(properties);
    }
}
