// Stand-in for Minecraft's ClientboundSetTimePacket (net.minecraft.network.protocol.game): game time plus world clock states.
package net.minecraft.network.protocol.game;

import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.clock.ClockNetworkState;
import net.minecraft.world.clock.WorldClock;

public record ClientboundSetTimePacket(long gameTime, Map<Holder<WorldClock>, ClockNetworkState> clockUpdates)
        implements Packet<ClientGamePacketListener> {
}
