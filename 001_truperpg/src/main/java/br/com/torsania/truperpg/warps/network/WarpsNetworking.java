package br.com.torsania.truperpg.warps.network;

import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.warps.WarpDefinition;
import br.com.torsania.truperpg.warps.WarpService;
import br.com.torsania.truperpg.warps.WarpsMenu;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class WarpsNetworking {
    private WarpsNetworking() {
    }

    public static void handleOpenRequest(TrupePayloads.WarpsOpenRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                WarpService.get().openMenu(serverPlayer);
            }
        });
    }

    /**
     * Only honoured while the warps menu is open. The slot maps to a warp through the catalog; an
     * empty slot does nothing.
     */
    public static void handleTeleport(TrupePayloads.WarpTeleportPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (!(player instanceof ServerPlayer serverPlayer)) return;
            if (!(serverPlayer.containerMenu instanceof WarpsMenu)) return;
            WarpDefinition warp = WarpService.get().catalog().bySlot(payload.slot()).orElse(null);
            if (warp == null) return;
            // A command warp may have opened another menu; only the warps menu is closed.
            if (WarpService.get().useWarp(serverPlayer, warp) && warp.closeOnUse()
                    && serverPlayer.containerMenu instanceof WarpsMenu) {
                serverPlayer.closeContainer();
            }
        });
    }
}
