/*
 * Supplies the tooltip rules that the item tooltip handler uses. It decides which stacks count as
 * equipment, computes damage, armor and durability values from attribute modifiers and damage
 * values, and recognises older lines by their plain text so they can be removed. Stripping works
 * on both the Component list and the Either element list, and each strip pass keeps lines whose
 * translation key marks them as the mod's own. Because recognition is based on text, it depends on
 * the client language and on English and Portuguese substring rules.
 */
package br.com.torsania.truperpg.client.tooltip;

import br.com.torsania.truperpg.client.economy.EconomyItemCategory;
import br.com.torsania.truperpg.content.disassembler.ItemTrupeDisassembler;
import br.com.torsania.truperpg.content.suit.ItemTrupeSuitArmor;
import br.com.torsania.truperpg.content.weapons.ItemTrupeBow;
import br.com.torsania.truperpg.content.weapons.ItemTrupeKatana;
import br.com.torsania.truperpg.toollevel.ToolLevelCatalog;

import com.mojang.datafixers.util.Either;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/** Tooltip lines for equipment stats shown on item hover. */
public final class TrupeTooltipSupport {
	/**
	 * Locale.ROOT forces '.' as the decimal separator in any client language. The '#.##' pattern
	 * keeps at most two decimals and drops trailing zeros.
	 */
	private static final DecimalFormat STAT_FORMAT = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(
			Locale.ROOT));

	private TrupeTooltipSupport() {
	}

	public static boolean isEquipmentStack(ItemStack stack) {
		if (stack == null || stack.isEmpty()) {
			return false;
		}
		// A levelable stack counts as equipment even when its economy category is not armor,
		// weapon or tool.
		if (ToolLevelCatalog.isLevelable(stack)) {
			return true;
		}
		EconomyItemCategory category = EconomyItemCategory.fromStack(stack);
		return category == EconomyItemCategory.ARMOR || category == EconomyItemCategory.WEAPON
				|| category == EconomyItemCategory.TOOL;
	}

	public static void appendEquipmentStatLines(List<Component> tooltip, ItemStack stack) {
		if (!isEquipmentStack(stack)) {
			return;
		}

		// The lines are inserted at consecutive indices so they stay together, placed after the
		// item name and any blank or namespaced-id lines that follow it.
		int insertAt = findInsertIndex(tooltip);
		List<Component> lines = buildEquipmentStatLines(stack);
		for (Component line : lines) {
			tooltip.add(insertAt++, line);
		}
	}

	private static List<Component> buildEquipmentStatLines(ItemStack stack) {
		List<Component> lines = new ArrayList<>();

		// Damage takes precedence. An item with both mainhand damage and armor modifiers shows
		// only the damage line.
		Optional<Double> attackDamage = attackDamageForTooltip(stack);
		if (attackDamage.isPresent()) {
			lines.add(statLine(net.minecraft.network.chat.Component.translatable(
					"tooltip.truperpg.damage",
					formatStat(attackDamage.get()))));
		} else {
			armorForTooltip(stack)
					.ifPresent(armor -> lines.add(statLine(net.minecraft.network.chat.Component.translatable(
							"tooltip.truperpg.armor",
							formatStat(armor)))));
		}

		durabilityLine(stack).ifPresent(lines::add);
		return lines;
	}

	private static Component statLine(Component text) {
		return text.copy().withStyle(ChatFormatting.DARK_GRAY);
	}

	private static Optional<Component> durabilityLine(ItemStack stack) {
		// Stacks that are unbreakable, including the mod item classes that
		// usesInternalEnergyOrUnbreakable treats as unbreakable, get no durability line.
		if (stack == null || stack.isEmpty() || !stack.isDamageableItem() || isUnbreakable(stack)) {
			return Optional.empty();
		}
		int max = stack.getMaxDamage();
		if (max <= 0) {
			return Optional.empty();
		}
		// Example: a max of 1561 with a damage value of 1545 gives 16 remaining, shown with 1561.
		int remaining = max - stack.getDamageValue();
		return Optional.of(statLine(net.minecraft.network.chat.Component.translatable(
				"tooltip.truperpg.durability_value",
				remaining,
				max)));
	}

	/** Remove linhas antigas de durabilidade (ex.: 16/1561). */
	public static void stripDurabilityLines(List<Component> tooltip) {
		java.util.Iterator<Component> it = tooltip.iterator();
		while (it.hasNext()) {
			Component line = it.next();
			// The own-line check keeps the mod's durability_value line, whose text would otherwise
			// match isDurabilityLine.
			if (!isOwnStatLine(line) && isDurabilityLine(line.getString())) {
				it.remove();
			}
		}
	}

	public static void stripDurabilityElements(List<Either<FormattedText, TooltipComponent>> elements) {
		java.util.Iterator<Either<FormattedText, TooltipComponent>> it = elements.iterator();
		while (it.hasNext()) {
			Either<FormattedText, TooltipComponent> element = it.next();
			// TooltipComponent entries have no text and are always kept.
			if (element.right().isPresent()) {
				continue;
			}
			FormattedText text = element.left().orElse(null);
			if (text != null && !isOwnStatLine(text) && isDurabilityLine(text.getString())) {
				it.remove();
			}
		}
	}

	/**
	 * Remove linhas do dano/armadura/durabilidade vanilla — exibimos stats próprios via
	 * {@link #appendEquipmentStatLines}.
	 */
	public static void stripEquipmentModifierLines(List<Component> tooltip) {
		tooltip.removeIf(line -> !isOwnStatLine(line) && isVanillaEquipmentStatLine(line.getString()));
	}

	public static void stripEquipmentModifierElements(List<Either<FormattedText, TooltipComponent>> elements) {
		java.util.Iterator<Either<FormattedText, TooltipComponent>> it = elements.iterator();
		while (it.hasNext()) {
			Either<FormattedText, TooltipComponent> element = it.next();
			if (element.right().isPresent()) {
				continue;
			}
			FormattedText text = element.left().orElse(null);
			if (text != null && !isOwnStatLine(text) && isVanillaEquipmentStatLine(text.getString())) {
				it.remove();
			}
		}
	}

	/**
	 * The mod's own lines (the stat lines appendEquipmentStatLines adds, the tool-level lines),
	 * known by their keys whatever text they print, so every strip pass keeps them.
	 */
	private static boolean isOwnStatLine(FormattedText text) {
		// Only a Component with translatable contents can match, so a plain FormattedText or a
		// literal component never does. The whole key must match:
		// tooltip.truperpg.tool_level.bonus.x matches, but tooltip.truperpg.tool_level.unleveled
		// does not.
		return text instanceof Component line && line.getContents() instanceof TranslatableContents contents
				&& contents.getKey().matches("tooltip\\.truperpg\\.(damage|armor|durability_value|tool_level\\.(unspent|bonus\\..+|preview))");
	}

	public static boolean isUnbreakable(ItemStack stack) {
		if (stack == null || stack.isEmpty()) {
			return false;
		}
		if (stack.has(DataComponents.UNBREAKABLE)) {
			return true;
		}
		// The listed mod item classes count as unbreakable even without the UNBREAKABLE component.
		return usesInternalEnergyOrUnbreakable(stack);
	}

	private static int findInsertIndex(List<Component> tooltip) {
		if (tooltip.isEmpty()) {
			return 0;
		}
		// Index 0 is taken to be the item name. Scanning stops at index 4 at most, so the result
		// ranges from 1 to the smaller of 4 and the list size. Example: name, blank,
		// "minecraft:stick", "+7 Attack Damage" gives 3.
		int index = 1;
		while (index < tooltip.size() && index < 4) {
			String plain = tooltip.get(index).getString().strip();
			if (plain.isEmpty() || isMetadataLine(plain)) {
				index++;
				continue;
			}
			break;
		}
		return index;
	}

	private static boolean isMetadataLine(String plain) {
		// A signed line is treated as a modifier value and never as metadata, even when it
		// contains a colon.
		if (plain.startsWith("+") || plain.startsWith("-")) {
			return false;
		}
		int colon = plain.indexOf(':');
		// A colon strictly inside the text, with only lowercase letters, digits or underscores
		// before it, marks a namespaced id such as minecraft:stick.
		if (colon > 0 && colon < plain.length() - 1) {
			String before = plain.substring(0, colon);
			return before.chars().allMatch(c -> Character.isLowerCase(c) || Character.isDigit(c) || c == '_');
		}
		return false;
	}

	private static boolean isVanillaEquipmentStatLine(String plain) {
		if (plain == null || plain.isBlank()) {
			return false;
		}
		String trimmed = plain.trim();
		// The unleveled tool-level line is removed here because its key is not in isOwnStatLine's
		// list.
		if (trimmed.equals(Component.translatable("tooltip.truperpg.tool_level.unleveled").getString())) {
			return true;
		}
		// The localized text covers the current language, and the literal Portuguese and English
		// forms are matched as well.
		if (trimmed.equalsIgnoreCase(Component.translatable("item.unbreakable").getString())
				|| trimmed.equalsIgnoreCase("Inquebrável")
				|| trimmed.equalsIgnoreCase("Unbreakable")) {
			return true;
		}
		if (isEquipmentModifierHeader(trimmed)) {
			return true;
		}
		String lower = trimmed.toLowerCase(Locale.ROOT);
		// Any line starting with a sign is removed, which covers modifier lines for every
		// attribute and not only combat ones.
		if (lower.startsWith("+") || lower.startsWith("-")) {
			return true;
		}
		if (lower.contains("dano por golpe") || lower.contains("attack damage")) {
			return true;
		}
		if (lower.contains("velocidade de ataque") || lower.contains("attack speed")) {
			return true;
		}
		if (lower.contains("alcance de interação") || lower.contains("alcance de interacao")) {
			return true;
		}
		if (lower.contains("entity interaction range") || lower.contains("interaction range")) {
			return true;
		}
		// Requiring a colon limits these broad words to label-and-value lines, so prose that only
		// mentions armor is not matched by this rule.
		if (lower.contains("armadura") && lower.contains(":")) {
			return true;
		}
		if (lower.contains("armor") && lower.contains(":")) {
			return true;
		}
		// Unlike the checks around it, this one needs no colon, so any line containing these words
		// is matched.
		if (lower.contains("resistência") || lower.contains("resistencia") || lower.contains("toughness")) {
			return true;
		}
		if ((lower.contains("repulsão") || lower.contains("repulsao") || lower.contains("knockback"))
				&& lower.contains(":")) {
			return true;
		}
		if (lower.contains("sorte") && lower.contains(":")) {
			return true;
		}
		if (lower.contains("fortune") && lower.contains(":")) {
			return true;
		}
		if (lower.startsWith("dano:") || lower.startsWith("damage:")) {
			return true;
		}
		if (lower.startsWith("armadura:") || lower.startsWith("armor:")) {
			return true;
		}
		if (lower.contains("durabilidade:") || lower.contains("durability:")) {
			return true;
		}
		// As a fallback, any line in the form label, colon, number is matched.
		return isAttributeStatPattern(trimmed);
	}

	private static boolean isAttributeStatPattern(String plain) {
		int colon = plain.indexOf(':');
		if (colon <= 0 || colon >= plain.length() - 1) {
			return false;
		}
		String value = plain.substring(colon + 1).trim();
		// Example: "Speed: +1,5%" gives the value "+1,5%", which matches, while "Tier: Diamond"
		// does not.
		return value.matches("[-+]?\\d+(?:[.,]\\d+)?%?");
	}

	private static boolean isEquipmentModifierHeader(String plain) {
		if (plain == null || plain.isBlank()) {
			return false;
		}
		String trimmed = plain.trim();
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			String header = net.minecraft.network.chat.Component.translatable(
					"item.modifiers." + slot.getName()).getString();
			// Headers are localized per slot. A line also matches when it starts with the header
			// after its colons are removed and it is trimmed, so a header followed by more text is
			// still caught.
			if (trimmed.equals(header) || trimmed.startsWith(header.replace(":", "").trim())) {
				return true;
			}
		}
		return false;
	}

	private static Optional<Double> attackDamageForTooltip(ItemStack stack) {
		// The total starts at 1.0, so the shown value is one more than the summed modifiers.
		// Example: one mainhand ADD_VALUE modifier of 6.0 gives 7.0, shown as 7. Other operations
		// are ignored, and without any ADD_VALUE entry the result is empty and no damage line
		// appears.
		double total = 1.0;
		boolean found = false;
		for (ItemAttributeModifiers.Entry entry : resolveAttributeModifiers(stack).modifiers()) {
			if (!entry.attribute().is(Attributes.ATTACK_DAMAGE)) {
				continue;
			}
			if (!appliesToMainhand(entry.slot())) {
				continue;
			}
			if (entry.modifier().operation() == AttributeModifier.Operation.ADD_VALUE) {
				total += entry.modifier().amount();
				found = true;
			}
		}
		return found ? Optional.of(total) : Optional.empty();
	}

	private static Optional<Double> armorForTooltip(ItemStack stack) {
		double total = 0.0;
		boolean found = false;
		for (ItemAttributeModifiers.Entry entry : resolveAttributeModifiers(stack).modifiers()) {
			if (!entry.attribute().is(Attributes.ARMOR)) {
				continue;
			}
			if (!appliesToArmorSlot(entry.slot())) {
				continue;
			}
			if (entry.modifier().operation() == AttributeModifier.Operation.ADD_VALUE) {
				total += entry.modifier().amount();
				found = true;
			}
		}
		// The total must be positive, so a net zero or negative armor sum shows no armor line.
		return found && total > 0.0 ? Optional.of(total) : Optional.empty();
	}

	private static ItemAttributeModifiers resolveAttributeModifiers(ItemStack stack) {
		ItemAttributeModifiers onStack = stack.get(DataComponents.ATTRIBUTE_MODIFIERS);
		// An empty component on the stack falls through to the item's default components, so a
		// stack with its modifiers cleared still shows the defaults.
		if (onStack != null && !onStack.modifiers().isEmpty()) {
			return onStack;
		}

		ItemAttributeModifiers onItem = stack.getItem().components().get(DataComponents.ATTRIBUTE_MODIFIERS);
		return onItem != null ? onItem : ItemAttributeModifiers.EMPTY;
	}

	private static boolean appliesToMainhand(EquipmentSlotGroup slot) {
		// ANY counts as mainhand, so a modifier for every slot adds to the damage total.
		return slot == EquipmentSlotGroup.MAINHAND || slot == EquipmentSlotGroup.ANY;
	}

	private static boolean appliesToArmorSlot(EquipmentSlotGroup slot) {
		return slot == EquipmentSlotGroup.HEAD
				|| slot == EquipmentSlotGroup.CHEST
				|| slot == EquipmentSlotGroup.LEGS
				|| slot == EquipmentSlotGroup.FEET
				|| slot == EquipmentSlotGroup.BODY
				|| slot == EquipmentSlotGroup.ANY;
	}

	private static String formatStat(double value) {
		// Values within 0.001 of an integer print without decimals, so 7.0004 gives 7. Other
		// values go through STAT_FORMAT: 7.25 stays 7.25, and 7.256 gives 7.26.
		if (Math.abs(value - Math.rint(value)) < 0.001) {
			return String.valueOf((int) Math.rint(value));
		}
		return STAT_FORMAT.format(value);
	}

	private static boolean usesInternalEnergyOrUnbreakable(ItemStack stack) {
		return stack.getItem() instanceof ItemTrupeDisassembler
				|| stack.getItem() instanceof ItemTrupeSuitArmor
				|| stack.getItem() instanceof ItemTrupeKatana
				|| stack.getItem() instanceof ItemTrupeBow;
	}

	static boolean isDurabilityLine(String plain) {
		if (plain == null || plain.isBlank()) {
			return false;
		}
		String normalized = plain.trim().toLowerCase(Locale.ROOT);
		// Any text containing "durabil" matches, which covers both the English and the Portuguese
		// word.
		if (normalized.contains("durabil")) {
			return true;
		}
		if (normalized.contains("integridade")) {
			return true;
		}
		if (normalized.contains("uses remaining") || normalized.contains("usos restantes")) {
			return true;
		}
		// A bare current/max line such as "16/1561" matches. Inside longer text, both numbers need
		// at least four digits, so "16/1561 left" does not match.
		if (normalized.matches("^\\d+\\s*/\\s*\\d+$")) {
			return true;
		}
		return normalized.matches(".*\\b\\d{4,}\\s*/\\s*\\d{4,}\\b.*");
	}
}
