/*
 * Server-side handlers for the power manager screen. open builds the catalog JSON from the
 * player's active power and sends it to that player. handleSave applies the enabled-power choices
 * sent back, resyncs class progress and reports success or failure to the client.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.rpg.RpgService;

import com.google.gson.JsonObject;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ClassPowerManagerService {

    private ClassPowerManagerService() {
    }

    public static void open(ServerPlayer player) {
        if (player == null) {
            return;
        }
        ClassPower active = ClassPowerCache.activePower(player);
        JsonObject json = ClassPowerManagerCatalog.buildOpenJson(player, active);
        PacketDistributor.sendToPlayer(player, new TrupePayloads.OpenClassFeaturePayload(json.toString()));
    }

    public static void handleSave(TrupePayloads.ClassFeatureSavePayload payload, IPayloadContext context) {
        // The work runs through enqueueWork, and a context whose player is not a ServerPlayer is
        // ignored. An exception in parsing, applying or syncing sends a failure result instead of
        // the success result and action bar message.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer sp)) {
                return;
            }
            try {
                ClassAbilityEnabledService.applyEnabled(sp, ClassAbilityEnabledService.parsePayload(payload.json()));
                RpgService.syncClassProgress(sp);
                ClassFeatureService.sendResult(sp, true, "Poderes atualizados.");
                TrupeNotify.actionBar(sp, "Poderes atualizados!");
            } catch (Exception e) {
                ClassFeatureService.sendResult(sp, false, "Falha ao salvar poderes.");
            }
        });
    }

    public static void syncToPlayer(ServerPlayer player) {
        ClassAbilityEnabledService.hydrate(player);
    }
}
