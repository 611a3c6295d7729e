// Stand-in for Minecraft's SpawnEggItem (net.minecraft.world.item): an item that spawns the entity type set by Properties.spawnEgg.
package net.minecraft.world.item;

public class SpawnEggItem extends Item {
    public SpawnEggItem(Properties properties) {
        super(properties);
    }
}
