// Stand-in for Minecraft's ClientboundLevelChunkWithLightPacket (net.minecraft.network.protocol.game): a chunk (and its light) sent to the client.
package net.minecraft.network.protocol.game;

import java.util.BitSet;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

public record ClientboundLevelChunkWithLightPacket(LevelChunk chunk, LevelLightEngine lightEngine, BitSet skyLight, BitSet blockLight)
        implements Packet<ClientGamePacketListener> {
}
