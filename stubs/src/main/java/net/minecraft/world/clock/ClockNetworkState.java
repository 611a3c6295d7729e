// Stand-in for Minecraft's ClockNetworkState (net.minecraft.world.clock): a clock's time as sent to clients.
package net.minecraft.world.clock;

public record ClockNetworkState(long totalTicks, float partialTick, float rate) {
}
