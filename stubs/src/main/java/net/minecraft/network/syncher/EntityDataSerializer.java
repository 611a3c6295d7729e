// Stand-in for Minecraft's EntityDataSerializer (net.minecraft.network.syncher): how one kind of synced entity value is written to the wire.
package net.minecraft.network.syncher;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record EntityDataSerializer<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
}
