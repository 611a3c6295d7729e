/*
 * Routes a player's class menu request to the panel that fits their RPG record, and offers helpers
 * to sync, clear and message class features. A network request is moved onto the main thread, then
 * openMenu asks resolveKind, which reads the player's row from PlayerRpgRowCache or, failing that,
 * from PlayerRpgLocalStore. A missing row, or one that still needs class setup, gives NONE and
 * ends in a red denial chat message. syncToPlayer and clearForPlayer fan out to the dwarf, aura
 * and power-manager services so the client follows the record.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.rpg.PlayerRpgLocalStore;
import br.com.torsania.truperpg.rpg.PlayerRpgRowCache;

import com.google.gson.JsonObject;

import java.sql.SQLException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Facade que decide qual painel da classe abrir. */
public final class ClassFeatureService {
    private ClassFeatureService() {
    }

    public static void openMenu(ServerPlayer player) {
        if (player == null) {
            return;
        }
        ClassFeatureKind kind = resolveKind(player);
        switch (kind) {
            case DWARF_STATURE -> DwarfStatureService.openPanel(player, ClassPowerCache.activePower(player));
            case POWER_MANAGER -> ClassPowerManagerService.open(player);
            case AURA -> AuraService.openCustomizer(player);
            case CLASS_PANEL -> openClassPanel(player);
            // Reached for NONE and for any kind without its own branch, so no panel opens.
            default -> sendDenied(player, "Configure sua raca e linhagem no RPG antes de usar este menu.");
        }
    }

    public static void handleOpenRequest(TrupePayloads.ClassFeatureOpenRequestPayload payload, IPayloadContext context) {
        // enqueueWork runs the body on the main game thread, where player and world state may be
        // touched, and a context player that is not a ServerPlayer is ignored.
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                openMenu(serverPlayer);
            }
        });
    }

    /**
     * Order matters: a row that needs setup is NONE before any race check, and a dwarf gets the
     * stature panel whatever its class_tier. Other players need class_tier above 0, and a missing
     * or null tier counts as 0.
     */
    public static ClassFeatureKind resolveKind(ServerPlayer player) {
        JsonObject row = resolveRow(player);
        if (row == null || ClassTierRules.needsClassSetup(row)) {
            return ClassFeatureKind.NONE;
        }
        if (isDwarf(row)) {
            return ClassFeatureKind.DWARF_STATURE;
        }
        return intVal(row, "class_tier", 0) > 0 ? ClassFeatureKind.POWER_MANAGER : ClassFeatureKind.NONE;
    }

    public static boolean hasAuraCustomization(ServerPlayer player) {
        ClassPower power = ClassPowerCache.activePower(player);
        return power != null && power.hasAura();
    }

    public static boolean isDwarf(ServerPlayer player) {
        JsonObject row = resolveRow(player);
        return row != null && isDwarf(row);
    }

    public static boolean isDwarf(JsonObject row) {
        // The match ignores case, and a missing or null race reads as an empty string, which is
        // never a dwarf.
        return "anoes".equalsIgnoreCase(stringVal(row, "class_race_id"));
    }

    public static void syncToPlayer(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // Dwarf stature sync and aura sync exclude each other, while the power manager state is
        // sent in every case.
        ClassFeatureKind kind = resolveKind(player);
        if (kind == ClassFeatureKind.DWARF_STATURE) {
            DwarfStatureService.syncToPlayer(player);
        } else if (kind == ClassFeatureKind.AURA || hasAuraCustomization(player)) {
            AuraService.syncToPlayer(player);
        }
        ClassPowerManagerService.syncToPlayer(player);
    }

    public static void clearForPlayer(ServerPlayer player) {
        if (player == null) {
            return;
        }
        DwarfStatureApplier.clear(player);
        AuraCustomizationStore.invalidate(player.getUUID());
        ClassAbilityEnabledStore.invalidate(player.getUUID());
        // Drops the selection and lets each passive handler end its effect.
        ClassAbilitySelectionService.setSelected(player, "");
        ClassAuraOutlineHandler.refresh(player);
    }

    public static void sendDenied(ServerPlayer player, String message) {
        // §c and §f are Minecraft formatting codes, so the prefix shows red and the message white.
        player.sendSystemMessage(Component.literal("§c[Classe] §f" + message));
    }

    public static void sendResult(ServerPlayer player, boolean ok, String message) {
        // Unlike sendDenied, this goes to the client UI as a payload, and a null message is sent
        // as an empty string.
        PacketDistributor.sendToPlayer(player,
                new TrupePayloads.ClassFeatureResultPayload(ok, message == null ? "" : message));
    }

    private static void openClassPanel(ServerPlayer player) {
        JsonObject row = resolveRow(player);
        if (row == null) {
            sendDenied(player, "Nao foi possivel carregar seus dados de classe.");
            return;
        }
        ClassPower power = ClassPowerCache.activePower(player);
        // power may be null when the class tree is not loaded or no power resolves; the built JSON
        // travels as a string.
        JsonObject payload = ClassFeaturePanelCatalog.buildOpenJson(player, power, row);
        PacketDistributor.sendToPlayer(player, new TrupePayloads.OpenClassFeaturePayload(payload.toString()));
    }

    /**
     * The cached row wins. A row loaded from disk is not added to the cache here, and a
     * SQLException is swallowed, so callers get null and treat the player as having no class.
     */
    private static JsonObject resolveRow(ServerPlayer player) {
        JsonObject row = PlayerRpgRowCache.get(player.getUUID());
        if (row != null) {
            return row;
        }
        try {
            return PlayerRpgLocalStore.loadRowForClass(player.getUUID());
        } catch (SQLException ignored) {
            return null;
        }
    }

    private static int intVal(JsonObject row, String key, int fallback) {
        return row != null && row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsInt() : fallback;
    }

    private static String stringVal(JsonObject row, String key) {
        return row != null && row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }
}
