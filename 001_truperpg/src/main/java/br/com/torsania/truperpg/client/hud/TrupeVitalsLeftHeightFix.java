package br.com.torsania.truperpg.client.hud;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Antes das camadas de comida, ar e nome do item selecionado, limita {@code Gui.leftHeight}
 * com base em 39 + vida + armadura, para que nao empilhem para cima.
 */
@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class TrupeVitalsLeftHeightFix {

    private TrupeVitalsLeftHeightFix() {
    }

    @SubscribeEvent
    public static void onPreLayer(RenderGuiLayerEvent.Pre event) {
        Identifier layer = event.getName();
        // Only these three layers get the clamp; every other layer sees leftHeight untouched.
        if (!VanillaGuiLayers.FOOD_LEVEL.equals(layer)
                && !VanillaGuiLayers.AIR_LEVEL.equals(layer)
                && !VanillaGuiLayers.SELECTED_ITEM_NAME.equals(layer)) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui) {
            return;
        }
        // Runs before each listed layer draws, pulling back any growth past 39 + health (+ armor)
        // so food, air and the item name sit right above those rows.
        TrupeHudLayout.clampInflatedLeftHeight(minecraft.gui, minecraft.player);
    }
}
