/*
 * Handles the server side of the evolution screen. openEvolution sends the player a tree snapshot,
 * and handleActionRequest parses a client action packet and dispatches it to open, select, unlock
 * or refund. Unlock and refund first resolve the target stack from a slot key and initialize its
 * level data. They then change the unlocked node set stored on the stack and reapply attributes
 * for the held tool. Every outcome is answered with an EvolutionActionResultPayload. Failures
 * carry success false and an empty snapshot, and successes carry a message and a fresh snapshot
 * for that slot.
 */
package br.com.torsania.truperpg.evolution;

import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.toollevel.ToolLevelCatalog;
import br.com.torsania.truperpg.toollevel.ToolLevelConfig;
import br.com.torsania.truperpg.toollevel.ToolLevelKind;
import br.com.torsania.truperpg.toollevel.ToolLevelStorage;

import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class EvolutionService {
    private EvolutionService() {
    }

    public static void openEvolution(ServerPlayer player) {
        if (player == null) return;
        if (!ToolLevelConfig.enabled()) {
            TrupeNotify.actionBar(player, "Evolucao desativada no servidor.");
            return;
        }
        // Opens with an empty slot key, unlike "select", which builds the snapshot for the slot
        // the client names.
        String snapshot = EvolutionCatalog.buildSnapshot(player, "");
        PacketDistributor.sendToPlayer(player, new TrupePayloads.OpenEvolutionPayload(snapshot));
    }

    public static void handleActionRequest(TrupePayloads.EvolutionActionPayload payload, IPayloadContext context) {
        // Only server players are handled. Any other context player drops the request without a
        // reply.
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (!ToolLevelConfig.enabled()) {
            sendResult(player, false, "Evolucao desativada.", null);
            return;
        }

        // Null fields become empty strings, and action is trimmed and lower-cased, so " Unlock "
        // dispatches to unlock. An amount below 1, such as 0 or -5, is raised to 1.
        String action = payload.action() == null ? "" : payload.action().trim().toLowerCase();
        String slot = payload.slot() == null ? "" : payload.slot().trim();
        String nodeId = payload.nodeId() == null ? "" : payload.nodeId().trim();
        int amount = Math.max(1, payload.amount());

        switch (action) {
            case "open" -> openEvolution(player);
            // select only validates the slot and returns a snapshot for it. It changes no stored
            // data.
            case "select" -> {
                if (slot.isBlank()) {
                    sendResult(player, false, "Item invalido.", null);
                    return;
                }
                ItemStack stack = EvolutionSlot.resolve(player, slot);
                if (stack.isEmpty() || !ToolLevelCatalog.isLevelable(stack)) {
                    sendResult(player, false, "Item invalido.", null);
                    return;
                }
                sendResult(player, true, "", EvolutionCatalog.buildSnapshot(player, slot));
            }
            case "unlock" -> handleUnlock(player, slot, nodeId, amount);
            case "refund" -> handleRefund(player, slot, nodeId, amount);
            default -> sendResult(player, false, "Acao invalida.", null);
        }
    }

    private static void handleUnlock(ServerPlayer player, String slot, String nodeId, int amount) {
        if (slot.isBlank() || nodeId.isBlank()) {
            sendResult(player, false, "Selecione um atributo valido.", null);
            return;
        }
        ItemStack stack = EvolutionSlot.resolve(player, slot);
        if (stack.isEmpty() || !ToolLevelCatalog.isLevelable(stack)) {
            sendResult(player, false, "Item nao encontrado.", null);
            return;
        }
        // Initialization runs before the item kind and the unlock data are read from the stack.
        ToolLevelStorage.ensureInitialized(stack);
        ToolLevelKind kind = ToolLevelCatalog.kindOf(stack);
        if (kind == null) {
            sendResult(player, false, "Item invalido.", null);
            return;
        }

        // Amount is capped: a request for 25 becomes 10 steps (MAX_BULK_STEPS), and a request for
        // 1 takes the single-node path below.
        int steps = amount > 1 ? Math.min(amount, EvolutionTreeBulkOps.MAX_BULK_STEPS) : 1;
        Set<String> unlocked = EvolutionUnlockStorage.unlockedNodes(stack);
        int points = EvolutionUnlockStorage.unspentPoints(stack);

        if (steps > 1) {
            EvolutionTreeBulkOps.Plan unlockPlan = EvolutionTreeBulkOps.planUnlock(kind, nodeId, unlocked, points, steps);
            // Bulk unlock is all or nothing. If only 3 of 5 requested tiers can be planned,
            // nothing is unlocked, and the reply names the full requested count.
            if (unlockPlan.count() < steps) {
                sendResult(player, false, "Pontos insuficientes para +" + steps + " niveis.", null);
                return;
            }
            // Attributes are reapplied only after the stored set has changed, so the held tool
            // picks up the new nodes.
            EvolutionUnlockStorage.unlockBulk(stack, unlockPlan.nodeIds());
            EvolutionAttributeApplier.applyHeldTool(player, stack);
            String bulkLabel = unlockPlan.nodeIds().size() == 1
                    ? labelForNode(kind, unlockPlan.nodeIds().get(0))
                    : "+" + unlockPlan.nodeIds().size() + " niveis aplicados!";
            sendResult(player, true, bulkLabel, EvolutionCatalog.buildSnapshot(player, slot));
            return;
        }

        EvolutionNode node = EvolutionTreeRegistry.node(kind, nodeId);
        if (node == null) {
            sendResult(player, false, "Atributo invalido.", null);
            return;
        }
        // When canUnlock refuses, the reply tells the causes apart: too few unspent points gets
        // one message, and any refusal with enough points is reported as missing prerequisites.
        if (!EvolutionTreeRegistry.canUnlock(stack, node)) {
            if (EvolutionUnlockStorage.unspentPoints(stack) < node.cost()) {
                sendResult(player, false, "Pontos insuficientes. Suba o nivel do item.", null);
            } else {
                sendResult(player, false, "Desbloqueie os pre-requisitos primeiro.", null);
            }
            return;
        }
        // Stores node.id() from the registry rather than the raw id the client sent.
        EvolutionUnlockStorage.unlock(stack, node.id());
        EvolutionAttributeApplier.applyHeldTool(player, stack);
        sendResult(player, true, node.label() + " ativado!", EvolutionCatalog.buildSnapshot(player, slot));
    }

    private static void handleRefund(ServerPlayer player, String slot, String nodeId, int amount) {
        if (slot.isBlank() || nodeId.isBlank()) {
            sendResult(player, false, "Selecione um atributo valido.", null);
            return;
        }
        ItemStack stack = EvolutionSlot.resolve(player, slot);
        if (stack.isEmpty() || !ToolLevelCatalog.isLevelable(stack)) {
            sendResult(player, false, "Item nao encontrado.", null);
            return;
        }
        ToolLevelStorage.ensureInitialized(stack);
        ToolLevelKind kind = ToolLevelCatalog.kindOf(stack);
        if (kind == null) {
            sendResult(player, false, "Item invalido.", null);
            return;
        }

        // Uses the same cap as unlock, but refund is not all or nothing. A plan shorter than
        // requested still succeeds, and only an empty plan fails.
        int steps = amount > 1 ? Math.min(amount, EvolutionTreeBulkOps.MAX_BULK_STEPS) : 1;
        Set<String> unlocked = EvolutionUnlockStorage.unlockedNodes(stack);
        EvolutionTreeBulkOps.Plan refundPlan = EvolutionTreeBulkOps.planRefund(kind, nodeId, unlocked, steps);
        if (refundPlan.count() == 0) {
            sendResult(player, false, "Nada para remover neste ramo.", null);
            return;
        }
        EvolutionUnlockStorage.refund(stack, refundPlan.nodeIds());
        EvolutionAttributeApplier.applyHeldTool(player, stack);
        // The message reports the plan's summed node cost as the points regained. Removing three
        // tiers that cost 1 each reads "+3 pt".
        int refunded = refundPlan.totalCost();
        String msg = refundPlan.count() == 1
                ? labelForNode(kind, refundPlan.nodeIds().get(0)) + " removido (+" + refunded + " pt)."
                : refundPlan.count() + " niveis removidos (+" + refunded + " pt).";
        sendResult(player, true, msg, EvolutionCatalog.buildSnapshot(player, slot));
    }

    /**
     * Falls back to the raw id when the registry has no node for it.
     */
    private static String labelForNode(ToolLevelKind kind, String nodeId) {
        EvolutionNode node = EvolutionTreeRegistry.node(kind, nodeId);
        return node != null ? node.label() : nodeId;
    }

    /**
     * A null message or snapshot becomes an empty string, so the payload never carries null.
     * Failure replies pass a null snapshot here.
     */
    private static void sendResult(ServerPlayer player, boolean success, String message, String snapshotJson) {
        PacketDistributor.sendToPlayer(player, new TrupePayloads.EvolutionActionResultPayload(
                success,
                message == null ? "" : message,
                snapshotJson == null ? "" : snapshotJson
        ));
    }
}
