package br.com.torsania.truperpg.shop;

import io.netty.buffer.Unpooled;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.dedicated.ServerConsole;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** What a player's client sends the server: the payload through its codec to its registered server handler. */
public final class ClientPayloads {
    private ClientPayloads() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void send(ServerConsole console, String name, CustomPacketPayload payload) {
        console.getServer().runAndWait(() -> {
            PayloadRegistrar.Registration<?> registration = console.getLoader().payloads().get(payload.type());
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), console.getServer().registryAccess());
            StreamCodec codec = registration.codec();
            codec.encode(buf, payload);
            CustomPacketPayload decoded = (CustomPacketPayload) codec.decode(buf);
            ServerPlayer player = console.getServer().getPlayerList().getPlayerByName(name);
            ((IPayloadHandler) registration.handler()).handle(decoded, new IPayloadContext() {
                @Override
                public Player player() {
                    return player;
                }

                @Override
                public CompletableFuture<Void> enqueueWork(Runnable task) {
                    task.run();
                    return CompletableFuture.completedFuture(null);
                }
            });
        });
    }
}
