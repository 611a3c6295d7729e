/*
 * Replaces the vanilla player-health and armor GUI layers with renderers that use the capped
 * 20-point rows from TrupeVanillaVitalsRenderer. Both layers draw nothing when there is no player,
 * when the HUD is hidden, or when the player is dead, a spectator or in creative mode. The armor
 * layer is also skipped at 0 armor, so leftHeight then grows only by the health row.
 */
package br.com.torsania.truperpg.client.hud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/** Substitui as camadas vanilla de vida e armadura pelas versoes limitadas a 20 pontos. */
public final class TrupeVitalsHudOverlay {
    private static final Identifier LAYER_HEALTH = Identifier.fromNamespaceAndPath("truperpg", "capped_player_health");
    private static final Identifier LAYER_ARMOR = Identifier.fromNamespaceAndPath("truperpg", "capped_armor_level");

    private TrupeVitalsHudOverlay() {
    }

    /**
     * replaceLayer keeps each vanilla layer's slot in the draw order, so the new rows render where
     * the vanilla ones would.
     */
    public static void registerGuiLayers(RegisterGuiLayersEvent event) {
        event.replaceLayer(VanillaGuiLayers.PLAYER_HEALTH, TrupeVitalsHudOverlay::renderHealth);
        event.replaceLayer(VanillaGuiLayers.ARMOR_LEVEL, TrupeVitalsHudOverlay::renderArmor);
    }

    private static void renderHealth(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui) {
            return;
        }

        Player player = minecraft.player;
        if (!shouldRender(player)) {
            return;
        }

        TrupeVanillaVitalsRenderer.renderHearts(graphics, minecraft.gui, player);
    }

    private static void renderArmor(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui) {
            return;
        }

        Player player = minecraft.player;
        // No armor row is drawn at 0 armor, the same way vanilla leaves it out, so the rows above
        // it are not pushed up.
        if (!shouldRender(player) || player.getArmorValue() <= 0) {
            return;
        }

        TrupeVanillaVitalsRenderer.renderArmor(graphics, minecraft.gui, player);
    }

    /**
     * Creative and spectator players have no health or armor row, as in vanilla, and a dead player
     * has none either.
     */
    private static boolean shouldRender(Player player) {
        return player.isAlive() && !player.isSpectator() && !player.isCreative();
    }
}
