// Stand-in for NeoForge's IPayloadContext (net.neoforged.neoforge.network.handling): the side a payload arrived on, its player and main-thread queue.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);
}
