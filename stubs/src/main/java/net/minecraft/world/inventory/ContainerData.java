// Stand-in for Minecraft's ContainerData (net.minecraft.world.inventory): indexed ints a menu keeps in sync.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
