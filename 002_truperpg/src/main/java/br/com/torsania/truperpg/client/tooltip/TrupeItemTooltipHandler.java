/*
 * Post-processes item tooltips on the client at the lowest listener priority, so it sees lines
 * that other listeners have already added. The text pass removes durability lines, swaps vanilla
 * equipment stat lines for the mod's own stat lines, and appends tool-level bonus lines. The
 * render pass strips the gathered elements again and adds the artisan and economy components. Both
 * passes return early for empty stacks, rune-enchant-table matches and warp tokens.
 */
package br.com.torsania.truperpg.client.tooltip;

import br.com.torsania.truperpg.client.artisan.ArtisanTooltipHandler;
import br.com.torsania.truperpg.client.economy.EconomyTooltipComponents;
import br.com.torsania.truperpg.client.screen.RuneEnchantTableTooltipContext;
import br.com.torsania.truperpg.toollevel.ToolLevelCatalog;
import br.com.torsania.truperpg.toollevel.ToolLevelConfig;
import br.com.torsania.truperpg.toollevel.ToolLevelService;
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
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class TrupeItemTooltipHandler {
	private TrupeItemTooltipHandler() {
	}

	/**
	 * Stripping runs before appending, and the appended stat lines carry the mod's own translation
	 * keys, so the strip helpers would keep them either way.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onItemTooltip(ItemTooltipEvent event) {
		ItemStack stack = event.getItemStack();
		if (stack == null || stack.isEmpty()) {
			return;
		}

		if (RuneEnchantTableTooltipContext.matches(stack)) {
			return;
		}
		if (WarpTooltipHandler.isWarpToken(stack)) {
			return;
		}

		List<Component> tooltip = event.getToolTip();
		// Durability text is stripped from every stack that reaches this point, not only from
		// equipment.
		TrupeTooltipSupport.stripDurabilityLines(tooltip);
		if (TrupeTooltipSupport.isEquipmentStack(stack)) {
			TrupeTooltipSupport.stripEquipmentModifierLines(tooltip);
			TrupeTooltipSupport.appendEquipmentStatLines(tooltip, stack);
		}

		if (!ToolLevelConfig.enabled() || !ToolLevelCatalog.isLevelable(stack)) {
			return;
		}
		// This is opaque light blue in ARGB. withStyle sets the color on each copied line, and the
		// originals from bonusLines are left unchanged.
		int accentColor = 0xFF88CCFF;
		for (Component line : ToolLevelService.bonusLines(stack)) {
			tooltip.add(line.copy().withStyle(Style.EMPTY.withColor(accentColor)));
		}
	}

	/**
	 * This runs on the element list used for drawing, which can hold text that did not come from
	 * ItemTooltipEvent, so the strip steps are applied again. TooltipComponent entries are passed
	 * over by the strip helpers.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onGatherComponents(RenderTooltipEvent.GatherComponents event) {
		ItemStack stack = event.getItemStack();
		if (stack == null || stack.isEmpty()) {
			return;
		}

		if (RuneEnchantTableTooltipContext.matches(stack)) {
			return;
		}
		if (WarpTooltipHandler.isWarpToken(stack)) {
			return;
		}

		List<Either<FormattedText, TooltipComponent>> elements = event.getTooltipElements();
		TrupeTooltipSupport.stripDurabilityElements(elements);
		if (TrupeTooltipSupport.isEquipmentStack(stack)) {
			TrupeTooltipSupport.stripEquipmentModifierElements(elements);
		}

		if (ToolLevelConfig.enabled() && ToolLevelCatalog.isLevelable(stack)) {
			ArtisanTooltipHandler.appendArtisanComponent(elements, stack);
		}
		// The economy footer is added for every stack that reaches this line, whether or not it is
		// equipment.
		EconomyTooltipComponents.appendFooter(elements, stack);
	}
}
