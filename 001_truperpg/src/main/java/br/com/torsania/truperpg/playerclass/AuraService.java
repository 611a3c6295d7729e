/*
 * Runs the server side of aura customisation for a player whose active class power has an aura.
 * openCustomizer loads the saved customisation from the store and sends one JSON payload to open
 * the screen. That payload holds the current settings, presets, styles and particle modes. A save
 * request parses the client JSON, stores it, sends the new settings back, and refreshes the
 * glowing outline. syncToPlayer repeats the load, send and refresh steps without opening the
 * screen. All entry points first check ClassPowerCache for an aura and stop early if there is
 * none.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.rpg.PlayerRpgRowCache;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.sql.SQLException;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class AuraService {
    private AuraService() {
    }

    /**
     * A database failure is reported in chat and no screen payload is sent.
     */
    public static void openCustomizer(ServerPlayer player) {
        if (player == null) {
            return;
        }
        ClassPower power = ClassPowerCache.activePower(player);
        if (power == null || !power.hasAura()) {
            player.sendSystemMessage(Component.literal("§c[Aura] §fSua classe atual nao possui aura para personalizar."));
            return;
        }

        try {
            String classKey = ClassPowerCache.activeClassKey(player);
            AuraCustomization active = AuraCustomizationStore.load(player.getUUID(), power.aura(), classKey);
            PacketDistributor.sendToPlayer(player, new TrupePayloads.OpenClassFeaturePayload(
                    buildOpenJson(player, power, active, classKey)));
        } catch (SQLException error) {
            player.sendSystemMessage(Component.literal("§c[Aura] §fErro ao carregar personalizacao."));
        }
    }

    /**
     * enqueueWork moves the handling off the network thread onto the main server thread. The
     * player check drops requests whose context player is not a server player.
     */
    public static void handleOpenRequest(TrupePayloads.AuraOpenRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                openCustomizer(player);
            }
        });
    }

    /**
     * The steps run in order: parse, persist, sync to the client, refresh the outline, then
     * report. Any exception at any step reports failure, including one after the store has already
     * saved.
     */
    public static void handleSaveRequest(TrupePayloads.AuraCustomizeSavePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            ClassPower power = ClassPowerCache.activePower(player);
            if (power == null || !power.hasAura()) {
                ClassFeatureService.sendResult(player, false, "Sua classe nao possui aura.");
                return;
            }
            try {
                String classKey = ClassPowerCache.activeClassKey(player);
                AuraCustomization parsed = parseSavePayload(payload.json(), power.aura(), classKey);
                AuraCustomizationStore.save(player.getUUID(), parsed);
                PacketDistributor.sendToPlayer(player,
                        new TrupePayloads.AuraCustomizationSyncPayload(parsed.toJsonString()));
                ClassAuraOutlineHandler.refresh(player);
                ClassFeatureService.sendResult(player, true, "Aura personalizada salva.");
                TrupeNotify.actionBar(player, "Aura atualizada!");
            } catch (Exception error) {
                ClassFeatureService.sendResult(player, false, "Falha ao salvar aura.");
            }
        });
    }

    /**
     * Without an aura this returns silently and sends nothing. The outline is refreshed after the
     * sync so it matches the loaded settings.
     */
    public static void syncToPlayer(ServerPlayer player) {
        if (player == null) {
            return;
        }
        ClassPower power = ClassPowerCache.activePower(player);
        if (power == null || !power.hasAura()) {
            return;
        }
        try {
            String classKey = ClassPowerCache.activeClassKey(player);
            AuraCustomization custom = AuraCustomizationStore.load(player.getUUID(), power.aura(), classKey);
            PacketDistributor.sendToPlayer(player,
                    new TrupePayloads.AuraCustomizationSyncPayload(custom.toJsonString()));
            ClassAuraOutlineHandler.refresh(player);
        } catch (SQLException error) {
            player.sendSystemMessage(Component.literal("§c[Aura] §fErro ao carregar personalizacao."));
        }
    }

    /**
     * An empty or missing body resets to the defaults for the aura type and class rather than
     * being rejected.
     */
    private static AuraCustomization parseSavePayload(String json, String auraType, String classKey) {
        if (json == null || json.isBlank()) {
            return AuraCustomization.defaultsFor(auraType, classKey);
        }
        return AuraCustomization.fromJson(json, auraType, classKey);
    }

    /**
     * Builds the JSON for the screen. The "custom" key holds the active settings, and "presets",
     * "styles" and "particles" list the choices the client may pick from.
     */
    private static String buildOpenJson(ServerPlayer player, ClassPower power, AuraCustomization active, String classKey) {
        JsonObject root = new JsonObject();
        root.addProperty("feature", ClassFeatureKind.AURA.id());
        root.addProperty("ok", true);
        root.addProperty("player_name", player.getGameProfile().name());
        root.addProperty("aura_type", power.aura());
        root.addProperty("class_key", classKey);
        root.addProperty("power_name", power.name());
        root.addProperty("power_description", power.description());
        root.addProperty("show_dominio_fx", showDominioFx(player));
        root.add("custom", active.toJson());
        root.add("presets", presetsFor(power.aura(), classKey));
        root.add("styles", enumArray(AuraStyle.values()));
        root.add("particles", enumArray(AuraParticleMode.values()));
        return root.toString();
    }

    /**
     * Class-specific presets come first. Classes with a palette entry get their default and a
     * one-stop solid version. The default is added again when it uses a gradient. Other classes
     * get the generic default, plus an outline preset when the aura type is "necrotic". The five
     * fixed presets always follow, so the array ends with the same entries for every class.
     */
    private static JsonArray presetsFor(String auraType, String classKey) {
        JsonArray presets = new JsonArray();
        AuraCustomization classPreset = CaminhoDosMortosAuraPalette.defaultsForClass(classKey);
        if (classPreset != null) {
            addPreset(presets, classPreset, "Padrao da classe");
            addPreset(presets, classPreset.withColorMode(AuraColorMode.SOLID).withGradientStops(1), "Contorno solido");
            if (classPreset.usesGradient()) {
                addPreset(presets, classPreset, "Gradiente da classe");
            }
        } else {
            addPreset(presets, AuraCustomization.defaultsFor(auraType, classKey), "Padrao da classe");
            if ("necrotic".equals(auraType)) {
                addPreset(presets, new AuraCustomization(
                        148, 64, 232, AuraStyle.OUTLINE, AuraParticleMode.CLASSIC, true, false, true, 100),
                        "Contorno necrotico");
            }
        }
        addPreset(presets, new AuraCustomization(255, 255, 255, AuraStyle.ORBIT, AuraParticleMode.DUST_RGB, true), "Branco puro");
        addPreset(presets, new AuraCustomization(255, 64, 128, AuraStyle.SPIRAL, AuraParticleMode.DUST_RGB, true), "Rosa neon");
        addPreset(presets, new AuraCustomization(64, 200, 255, AuraStyle.CROWN, AuraParticleMode.DUST_RGB, true), "Ciano gelo");
        addPreset(presets, new AuraCustomization(255, 180, 48, AuraStyle.PILLAR, AuraParticleMode.FLAME, true), "Dourado");
        addPreset(presets, new AuraCustomization(120, 255, 120, AuraStyle.MINIMAL, AuraParticleMode.NATURE, true), "Verde vida");
        return presets;
    }

    /**
     * Each preset is the customisation's own JSON plus a "label" field for display.
     */
    private static void addPreset(JsonArray presets, AuraCustomization custom, String label) {
        JsonObject entry = custom.toJson();
        entry.addProperty("label", label);
        presets.add(entry);
    }

    /**
     * The two overloads produce the same id, label and description shape, so the client can read
     * styles and particle modes alike.
     */
    private static JsonArray enumArray(AuraStyle[] styles) {
        JsonArray array = new JsonArray();
        for (AuraStyle style : styles) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", style.id());
            entry.addProperty("label", style.label());
            entry.addProperty("description", style.description());
            array.add(entry);
        }
        return array;
    }

    private static JsonArray enumArray(AuraParticleMode[] modes) {
        JsonArray array = new JsonArray();
        for (AuraParticleMode mode : modes) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", mode.id());
            entry.addProperty("label", mode.label());
            entry.addProperty("description", mode.description());
            array.add(entry);
        }
        return array;
    }

    /**
     * The lookup ignores case. Unknown types keep their raw text, so "frost" gives "Aura frost".
     */
    public static String auraDisplayName(String auraType) {
        if (auraType == null || auraType.isBlank()) {
            return "Aura";
        }
        return switch (auraType.toLowerCase(Locale.ROOT)) {
            case "infernal" -> "Aura Infernal";
            case "necrotic" -> "Aura Necrotica";
            case "blood" -> "Aura Sangrenta";
            case "nature" -> "Aura Natural";
            case "arcane" -> "Aura Arcana";
            case "holy" -> "Aura Sagrada";
            case "shadow" -> "Aura Sombria";
            case "abyss" -> "Aura do Abismo";
            default -> "Aura " + auraType;
        };
    }

    /**
     * When no cached RPG row exists, the flag falls back to whether the active class belongs to
     * this class line.
     */
    private static boolean showDominioFx(ServerPlayer player) {
        JsonObject row = PlayerRpgRowCache.get(player.getUUID());
        if (row == null) {
            return CaminhoDosMortosAuraPalette.isCaminhoDosMortosClass(ClassPowerCache.activeClassKey(player));
        }
        return ClassPurchasablePowerCatalog.eligibleForDominio(row);
    }
}
