package br.com.torsania.truperpg.warps.client;

import br.com.torsania.truperpg.economy.EconomyRarity;
import br.com.torsania.truperpg.economy.EconomyRarityRegistry;
import br.com.torsania.truperpg.warps.WarpTokenItem;

import com.mojang.datafixers.util.Either;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Padroniza o tooltip dos tokens de warp no cliente: o tooltip fica só com o
 * nome do token, na cor da raridade "artefact" e sem itálico.
 */
@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class WarpTooltipHandler {

    /** Fallback caso a raridade "artefact" nao esteja disponivel. */
    private static final int FALLBACK_ARTEFACT_COLOR = 0xFFFF5555;

    private WarpTooltipHandler() {}

    /** Token valido = ItemStack nao vazio cujo item e um WarpTokenItem. */
    public static boolean isWarpToken(ItemStack stack) {
        // A null stack counts as not a token, so the handlers below need no null check.
        return stack != null && !stack.isEmpty() && stack.getItem() instanceof WarpTokenItem;
    }

    /** Substitui todas as linhas do tooltip por um unico nome estilizado. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onItemTooltip(ItemTooltipEvent event) {
        // HIGHEST priority lets this rewrite the list before normal-priority listeners see it.
        // Those listeners still run afterwards and can append lines.
        if (!isWarpToken(event.getItemStack())) {
            return;
        }
        // The name is read before the list is cleared.
        Component name = event.getItemStack().getHoverName();
        event.getToolTip().clear();
        event.getToolTip().add(styledWarpName(name));
    }

    /**
     * The text hook cannot remove image components (the Right side of Either). Rebuilding the
     * rendered elements means only the styled name is drawn.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onGatherComponents(RenderTooltipEvent.GatherComponents event) {
        if (!isWarpToken(event.getItemStack())) {
            return;
        }
        // Troca os elementos renderizados pelo mesmo nome estilizado.
        List<Either<FormattedText, TooltipComponent>> elements = event.getTooltipElements();
        Component name = styledWarpName(event.getItemStack().getHoverName());
        elements.clear();
        elements.add(Either.left(name));
    }

    /** Nome do token com a cor da raridade "artefact" + italico off. */
    private static Component styledWarpName(Component name) {
        // copy() restyles a new component and leaves the item's own hover name unchanged.
        return name.copy().withStyle(Style.EMPTY.withColor(artefactColor()).withItalic(false));
    }

    /**
     * Looked up on every render, so a later registry change shows at once. A missing "artefact"
     * entry uses FALLBACK_ARTEFACT_COLOR.
     */
    private static int artefactColor() {
        EconomyRarity artefact = EconomyRarityRegistry.get("artefact");
        return artefact != null ? artefact.nameColor() : FALLBACK_ARTEFACT_COLOR;
    }
}
