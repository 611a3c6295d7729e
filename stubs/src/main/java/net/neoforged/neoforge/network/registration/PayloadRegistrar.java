// Stand-in for NeoForge's PayloadRegistrar (net.neoforged.neoforge.network.registration): records each payload type with its codec, direction and handler.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public record Registration<T extends CustomPacketPayload>(boolean toServer,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private final String version;
    private final Map<CustomPacketPayload.Type<?>, Registration<?>> payloads = new LinkedHashMap<>();

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public Map<CustomPacketPayload.Type<?>, Registration<?>> payloads() {
        return payloads;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        return playToClient(type, codec, null);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        // A type registered twice silently replaces the first here, while NeoForge throws on a
        // duplicate payload type.
        payloads.put(type, new Registration<>(false, codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        payloads.put(type, new Registration<>(true, codec, handler));
        return this;
    }
}
