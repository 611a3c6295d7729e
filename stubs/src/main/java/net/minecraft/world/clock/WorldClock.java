// Stand-in for Minecraft's WorldClock (net.minecraft.world.clock): a registered clock; the mod only names it.
package net.minecraft.world.clock;

public class WorldClock {
}
