/*
 * Client tooltip hooks. The first registers renderers for the two tooltip data records. The second
 * edits the text tooltip: it strips durability lines, then adds either an unleveled note or the
 * tool's bonus lines. The third edits the gathered render elements: it strips durability text
 * again, then appends the durability bar, the tool-level bar, the artisan component and the
 * economy footer, in that order. Both item handlers return early for null or empty stacks and for
 * warp tokens. The LOW and LOWEST priorities make them run after listeners of higher priority, so
 * lines added by those listeners are filtered too.
 */
package br.com.torsania.truperpg.client.tooltip;

import br.com.torsania.truperpg.client.artisan.ArtisanTooltipHandler;
import br.com.torsania.truperpg.client.economy.EconomyTooltipComponents;
import br.com.torsania.truperpg.client.toollevel.ToolLevelTooltipClient;
import br.com.torsania.truperpg.client.toollevel.ToolLevelTooltipComponent;
import br.com.torsania.truperpg.toollevel.ToolLevelCatalog;
import br.com.torsania.truperpg.toollevel.ToolLevelConfig;
import br.com.torsania.truperpg.toollevel.ToolLevelKind;
import br.com.torsania.truperpg.toollevel.ToolLevelProgress;
import br.com.torsania.truperpg.toollevel.ToolLevelService;
import br.com.torsania.truperpg.toollevel.ToolLevelStorage;
import br.com.torsania.truperpg.warps.client.WarpTooltipHandler;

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
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Tooltips de itens no cliente: remove durabilidade vanilla e integra componentes
 * customizados (durabilidade e nivel de ferramenta).
 */
@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class TrupeItemTooltipHandler {

    private TrupeItemTooltipHandler() {
    }

    @SubscribeEvent
    public static void registerTooltipComponents(RegisterClientTooltipComponentFactoriesEvent event) {
        // Maps each data record to the renderer built from it, for the components appended in
        // onGatherComponents.
        event.register(DurabilityTooltipComponent.class, DurabilityTooltipClient::new);
        event.register(ToolLevelTooltipComponent.class, ToolLevelTooltipClient::new);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack == null || stack.isEmpty()) {
            return;
        }

        if (WarpTooltipHandler.isWarpToken(stack)) {
            return;
        }

        List<Component> tooltip = event.getToolTip();
        // Stripping happens before the level checks, so durability lines are removed from every
        // non-warp item, not only from levelable tools.
        TrupeTooltipSupport.stripDurabilityLines(tooltip);

        if (!ToolLevelConfig.enabled() || !ToolLevelCatalog.isLevelable(stack)) {
            return;
        }

        int level = ToolLevelStorage.levelOf(stack);
        // The unleveled note is shown only when the level is not positive and the stack has no
        // level data. A stack with level data but a level of 0 or below goes on to the bonus
        // lines.
        if (level <= 0 && !ToolLevelStorage.hasLevelData(stack)) {
            tooltip.add(Component.translatable("tooltip.truperpg.tool_level.unleveled")
                    .withStyle(Style.EMPTY.withColor(0xFF888888)));
            return;
        }

        for (Component line : ToolLevelService.bonusLines(stack)) {
            // Styles a copy, so the components returned by bonusLines are not recoloured.
            tooltip.add(line.copy().withStyle(Style.EMPTY.withColor(0xFF88CCFF)));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onGatherComponents(RenderTooltipEvent.GatherComponents event) {
        ItemStack stack = event.getItemStack();
        if (stack == null || stack.isEmpty()) {
            return;
        }

        if (WarpTooltipHandler.isWarpToken(stack)) {
            return;
        }

        List<Either<FormattedText, TooltipComponent>> elements = event.getTooltipElements();
        // Only text elements are stripped here; component elements, including bars added earlier,
        // are kept.
        TrupeTooltipSupport.stripDurabilityElements(elements);

        // The durability bar is appended first, so it appears above the tool-level, artisan and
        // economy sections.
        TrupeTooltipSupport.durabilityComponent(stack)
                .ifPresent(component -> elements.add(Either.right(component)));

        if (ToolLevelConfig.enabled() && ToolLevelCatalog.isLevelable(stack)) {
            ToolLevelTooltipComponent levelComponent = buildToolLevelComponent(stack);
            if (levelComponent != null) {
                elements.add(Either.right(levelComponent));
            }
            // The artisan component is appended only for enabled, levelable items. The economy
            // footer is appended for every non-empty, non-warp stack.
            ArtisanTooltipHandler.appendArtisanComponent(elements, stack);
        }
        EconomyTooltipComponents.appendFooter(elements, stack);
    }

    /**
     * A null kind yields null, so no bar is added. Otherwise the level and the progress within it
     * are derived from the stored XP, not from ToolLevelStorage.levelOf, which the text handler
     * uses.
     */
    private static ToolLevelTooltipComponent buildToolLevelComponent(ItemStack stack) {
        ToolLevelKind kind = ToolLevelCatalog.kindOf(stack);
        if (kind == null) {
            return null;
        }

        long xp = ToolLevelStorage.xpOf(stack);
        int level = ToolLevelProgress.levelFromXp(xp);
        float progress = ToolLevelProgress.progressWithinLevel(xp, level);
        return new ToolLevelTooltipComponent(level, progress);
    }
}
