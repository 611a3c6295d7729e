/*
 * Handles the dwarf stature feature on the server. openPanel loads the stored settings and sends
 * the client a panel JSON with the fixed preset list. handleSave checks the race, persists the
 * client's settings, applies the scale and syncs it back. syncToPlayer reapplies and resends the
 * stored value. Persistence goes through DwarfStatureStore, and the actual resizing goes through
 * DwarfStatureApplier.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.network.TrupePayloads;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.sql.SQLException;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class DwarfStatureService {
    private DwarfStatureService() {}

    /**
     * Loading can fail with SQLException; the player then gets a denial message and no panel.
     */
    public static void openPanel(ServerPlayer player, ClassPower power) {
        if (player == null) {
            return;
        }
        try {
            DwarfStatureSettings settings = DwarfStatureStore.load(player.getUUID());
            PacketDistributor.sendToPlayer(player, new TrupePayloads.OpenClassFeaturePayload(
                    buildOpenJson(player, power, settings).toString()
            ), new CustomPacketPayload[0]);
        } catch (SQLException error) {
            ClassFeatureService.sendDenied(player, "Erro ao carregar estatura ancestral.");
        }
    }

    public static void handleSave(TrupePayloads.ClassFeatureSavePayload payload, IPayloadContext context) {
        // The work is queued onto the game thread, so that saving and changing attributes do not
        // run on the network thread.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer player)) {
                return;
            }
            // The race is rechecked on the server, so a save packet from a non-dwarf is refused
            // even if the client sent it.
            if (!ClassFeatureService.isDwarf(player)) {
                ClassFeatureService.sendResult(player, false, "Apenas anoes podem usar estatura ancestral.");
                return;
            }
            try {
                // fromJson never throws and clamps the scale, so a bad payload becomes the default
                // or a scale within 0.55 to 1.0.
                DwarfStatureSettings settings = DwarfStatureSettings.fromJson(payload.json());
                // Saving comes first. If the store throws, for instance because no RPG row exists,
                // the scale is not applied and the failure result is sent instead.
                DwarfStatureStore.save(player.getUUID(), settings);
                DwarfStatureApplier.apply(player, settings);
                PacketDistributor.sendToPlayer(player, new TrupePayloads.DwarfStatureSyncPayload(settings.toJsonString()),
                        new CustomPacketPayload[0]);
                ClassFeatureService.sendResult(player, true, "Estatura ancestral salva.");
                TrupeNotify.actionBar(player, "Estatura atualizada!");
            } catch (Exception error) {
                ClassFeatureService.sendResult(player, false, "Falha ao salvar estatura.");
            }
        });
    }

    /**
     * Non-dwarfs are skipped entirely, so their scale is not reset here.
     */
    public static void syncToPlayer(ServerPlayer player) {
        if (player == null || !ClassFeatureService.isDwarf(player)) {
            return;
        }
        try {
            // On a load error nothing is applied or synced, and the player keeps its current scale.
            DwarfStatureSettings settings = DwarfStatureStore.load(player.getUUID());
            DwarfStatureApplier.apply(player, settings);
            PacketDistributor.sendToPlayer(player, new TrupePayloads.DwarfStatureSyncPayload(settings.toJsonString()),
                    new CustomPacketPayload[0]);
        } catch (SQLException error) {
            ClassFeatureService.sendDenied(player, "Erro ao carregar estatura ancestral.");
        }
    }

    /**
     * When power is null, built-in name and description texts are used. The "feature" id tells the
     * client which panel to open.
     */
    public static JsonObject buildOpenJson(ServerPlayer player, ClassPower power, DwarfStatureSettings settings) {
        JsonObject root = new JsonObject();
        root.addProperty("feature", ClassFeatureKind.DWARF_STATURE.id());
        root.addProperty("player_name", player.getGameProfile().name());
        root.addProperty("race_name", "Anoes");
        root.addProperty("power_name", power == null ? "Estatura Ancestral" : power.name());
        root.addProperty("power_description", power == null
                ? "Controle voluntario do tamanho do seu anao."
                : power.description());
        root.add("settings", settings.toJson());
        root.add("presets", presets());
        return root;
    }

    /**
     * There are five presets. "Minimo" uses 0.55, which equals MIN_SCALE. "Normal" is inactive, so
     * its effective scale is 1.0, while it still carries 0.72 for when the feature is re-enabled.
     */
    private static JsonArray presets() {
        JsonArray presets = new JsonArray();
        addPreset(presets, new DwarfStatureSettings(true, 0.55f), "Minimo");
        addPreset(presets, new DwarfStatureSettings(true, 0.65f), "Compacto");
        addPreset(presets, new DwarfStatureSettings(true, DwarfStatureSettings.DEFAULT_SMALL), "Anao");
        addPreset(presets, new DwarfStatureSettings(true, 0.85f), "Baixo");
        addPreset(presets, new DwarfStatureSettings(false, DwarfStatureSettings.DEFAULT_SMALL), "Normal");
        return presets;
    }

    /**
     * The label is written into the settings object itself, which matches how
     * DwarfStatureCatalog.Preset.fromJson reads both from one object.
     */
    private static void addPreset(JsonArray presets, DwarfStatureSettings settings, String label) {
        JsonObject entry = settings.toJson();
        entry.addProperty("label", label);
        presets.add(entry);
    }
}
