/*
 * Turns two client requests into server actions. Each handler queues its work through
 * context.enqueueWork and, once that work runs, passes the sending player to ArtefactBootstrap
 * only if the player is a ServerPlayer. The open request uses nothing from its payload, while the
 * select request forwards payload.piece().
 */
package br.com.torsania.truperpg.artefact.network;

import br.com.torsania.truperpg.artefact.ArtefactBootstrap;
import br.com.torsania.truperpg.network.TrupePayloads;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server handlers for the artefact storage requests; ArtefactBootstrap validates the piece.
 */
public final class ArtefactNetworking {
    private ArtefactNetworking() {
    }

    public static void handleOpenRequest(TrupePayloads.ArtefactOpenRequestPayload payload, IPayloadContext context) {
        // The body runs later from the context's work queue rather than inside the handler call,
        // so ArtefactBootstrap is reached outside the packet callback itself.
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                ArtefactBootstrap.open(serverPlayer);
            }
        });
    }

    public static void handleSelectPiece(TrupePayloads.ArtefactSelectPiecePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                ArtefactBootstrap.openPiece(serverPlayer, payload.piece());
            }
        });
    }
}
