/*
 * Builds tooltip content for Trupe suit armor and for artefact items. summarize copies an armor
 * stack's 27 stored artefacts, aggregateTotals sums their buffs per attribute and operation, and
 * formatBuffLine renders one blue modifier line with the standard attribute modifier translation
 * keys. applyArmorOnlyTooltip rewrites the equipment section: it parses armor values back out of
 * the existing modifier text, removes those lines and adds one combined armor line.
 * appendArtefactItemTooltips inserts an artefact's own buff lines near the top of its tooltip,
 * after any metadata-like lines.
 */
package br.com.torsania.truperpg.artefact;

import br.com.torsania.truperpg.content.suit.ItemTrupeSuitArmor;
import br.com.torsania.truperpg.content.suit.TrupeSuitType;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

public final class ArtefactTooltipHelper {

	/**
	 * Locale.ROOT keeps '.' as the decimal separator, and at most two decimals are printed: 1.5
	 * gives "1.5", and 2.0 gives "2".
	 */
	private static final DecimalFormat MODIFIER_FORMAT = new DecimalFormat("#.##",
			DecimalFormatSymbols.getInstance(Locale.ROOT));

	private static final List<Holder<Attribute>> KNOWN_ATTRIBUTES = ArtefactAttributes.tooltipAttributes();

	/**
	 * Both patterns capture digits and dots right after a '+'; the percent form also needs a
	 * trailing '%'.
	 */
	private static final Pattern PLUS_VALUE = Pattern.compile("\\+([\\d.]+)");
	private static final Pattern PLUS_PERCENT = Pattern.compile("\\+([\\d.]+)%");

	private ArtefactTooltipHelper() {
	}

	/**
	 * slotItems holds one entry per slot, including empty stacks, so a list position equals its
	 * slot index.
	 */
	public record Summary(List<ItemStack> slotItems) {

		public boolean isEmpty() {
			for (ItemStack stack : slotItems) {
				if (!stack.isEmpty()) {
					return false;
				}
			}
			return true;
		}
	}

	public record BuffKey(Holder<Attribute> attribute, AttributeModifier.Operation operation) {
	}

	/**
	 * Returns empty for a non-suit stack and also for a suit with no artefacts; each stored
	 * artefact is copied into the list.
	 */
	public static Optional<Summary> summarize(ItemStack armorStack) {
		if (!TrupeSuitArtefacts.isTrupesuit(armorStack)) {
			return Optional.empty();
		}
		List<ItemStack> slotItems = new ArrayList<>(ArtefactSlots.COUNT);
		boolean hasAny = false;
		for (int slot = 0; slot < ArtefactSlots.COUNT; slot++) {
			ItemStack artefact = TrupeSuitArtefacts.getArtefact(armorStack, slot);
			if (artefact.isEmpty()) {
				slotItems.add(ItemStack.EMPTY);
			} else {
				slotItems.add(artefact.copy());
				hasAny = true;
			}
		}
		if (!hasAny) {
			return Optional.empty();
		}
		return Optional.of(new Summary(slotItems));
	}

	/**
	 * Buffs with the same attribute and operation are summed. For example, two artefacts each with
	 * +2 armor ADD_VALUE give 4.0, and keys keep first-seen order. Stacks without a definition are
	 * skipped.
	 */
	public static Map<BuffKey, Double> aggregateTotals(List<ItemStack> slotItems) {
		Map<BuffKey, Double> totals = new LinkedHashMap<>();
		for (ItemStack artefact : slotItems) {
			if (artefact.isEmpty()) {
				continue;
			}
			ArtefactDefinitions.Definition definition = ArtefactDefinitions.get(artefact);
			if (definition == null) {
				continue;
			}
			for (ArtefactDefinitions.Buff buff : definition.buffs()) {
				BuffKey key = new BuffKey(buff.attribute(), buff.operation());
				totals.merge(key, buff.amount(), Double::sum);
			}
		}
		return totals;
	}

	public static void appendArtefactItemTooltips(ItemStack stack, List<Component> tooltip) {
		if (stack.isEmpty()) {
			return;
		}
		ArtefactDefinitions.Definition definition = ArtefactDefinitions.get(stack);
		if (definition == null || definition.buffs().isEmpty()) {
			return;
		}
		int insertAt = findArtefactItemInsertIndex(tooltip);
		for (ArtefactDefinitions.Buff buff : definition.buffs()) {
			// Near-zero buffs get no line, and insertAt++ keeps the lines in definition order.
			if (Math.abs(buff.amount()) < 0.0001) {
				continue;
			}
			tooltip.add(insertAt++, formatBuffLine(
					buff.attribute(), buff.amount(), buff.operation()));
		}
	}

	private static int findArtefactItemInsertIndex(List<Component> tooltip) {
		if (tooltip.isEmpty()) {
			return 0;
		}
		int index = 1;
		while (index < tooltip.size() && index < 6) {
			String plain = tooltip.get(index).getString().strip();
			if (plain.isEmpty()) {
				index++;
				continue;
			}
			if (!isMetadataLine(plain)) {
				break;
			}
			index++;
		}
		return index;
	}

	private static boolean isMetadataLine(String plain) {
		// Lines starting with a sign are modifier lines, never metadata.
		if (plain.startsWith("+") || plain.startsWith("-")) {
			return false;
		}
		int colon = plain.indexOf(':');
		// The text needs something both before and after the colon, and everything before it must
		// be lowercase, a digit or '_'.
		if (colon <= 0 || colon >= plain.length() - 1) {
			return false;
		}
		String before = plain.substring(0, colon);
		return before.chars().allMatch(c -> Character.isLowerCase(c) || Character.isDigit(c) || c == '_');
	}

	/**
	 * Only the contiguous attribute lines right after the slot header are read. All of them are
	 * removed, armor or not, and only one combined armor line is added back. If that total is near
	 * zero, the header is left with no lines.
	 */
	public static void applyArmorOnlyTooltip(List<Component> tooltip, EquipmentSlot slot, ItemStack stack) {
		int sectionHeader = findEquipmentSectionHeader(tooltip, slot);
		if (sectionHeader < 0) {
			return;
		}
		// Index 0 holds additive amounts, 1 holds multiplied-base amounts and 2 holds
		// multiplied-total amounts, matching addArmorContribution.
		double[] base = new double[3];
		List<Integer> attributeLineIndices = new ArrayList<>();
		int lineIndex = sectionHeader + 1;
		while (lineIndex < tooltip.size() && isAttributeLine(tooltip.get(lineIndex))) {
			attributeLineIndices.add(lineIndex);
			Optional<BuffKey> key = identifyAttribute(tooltip.get(lineIndex));
			if (key.isPresent() && isArmor(key.get().attribute())) {
				addArmorContribution(base, key.get().operation(),
						parseAmount(tooltip.get(lineIndex), key.get().operation()));
			}
			lineIndex++;
		}

		double[] artefact = computeArtefactArmorContribution(stack);

		// Removing from the last index backwards keeps the earlier recorded indices valid.
		for (int i = attributeLineIndices.size() - 1; i >= 0; i--) {
			tooltip.remove(attributeLineIndices.get(i).intValue());
		}

		double total = combineArmorTotal(base, artefact);
		if (Math.abs(total) < 0.0001) {
			return;
		}
		tooltip.add(sectionHeader + 1, formatBuffLine(
				Attributes.ARMOR, total, AttributeModifier.Operation.ADD_VALUE));
	}

	public static EquipmentSlot resolveArmorSlot(ItemStack stack) {
		// Suit items map through their piece; other items are checked by armor tag in the order
		// feet, legs, chest, head. Returns null for empty or untagged stacks.
		if (stack.isEmpty()) {
			return null;
		}
		if (stack.getItem() instanceof ItemTrupeSuitArmor armor) {
			return equipmentSlot(armor.piece());
		}
		if (stack.is(ItemTags.FOOT_ARMOR)) {
			return EquipmentSlot.FEET;
		}
		if (stack.is(ItemTags.LEG_ARMOR)) {
			return EquipmentSlot.LEGS;
		}
		if (stack.is(ItemTags.CHEST_ARMOR)) {
			return EquipmentSlot.CHEST;
		}
		if (stack.is(ItemTags.HEAD_ARMOR)) {
			return EquipmentSlot.HEAD;
		}
		return null;
	}

	private static double[] computeArtefactArmorContribution(ItemStack armorStack) {
		double[] values = new double[3];
		if (!TrupeSuitArtefacts.isTrupesuit(armorStack)) {
			return values;
		}
		Optional<Summary> summary = summarize(armorStack);
		if (summary.isEmpty()) {
			return values;
		}
		for (Map.Entry<BuffKey, Double> entry : aggregateTotals(summary.get().slotItems()).entrySet()) {
			if (!isArmor(entry.getKey().attribute())) {
				continue;
			}
			addArmorContribution(values, entry.getKey().operation(), entry.getValue());
		}
		return values;
	}

	private static void addArmorContribution(double[] values, AttributeModifier.Operation operation, double amount) {
		// Near-zero amounts are ignored; any other operation falls to the empty default.
		if (Math.abs(amount) < 0.0001) {
			return;
		}
		switch (operation) {
			case ADD_VALUE -> values[0] += amount;
			case ADD_MULTIPLIED_BASE -> values[1] += amount;
			case ADD_MULTIPLIED_TOTAL -> values[2] += amount;
			default -> {
			}
		}
	}

	private static double combineArmorTotal(double[] base, double[] artefact) {
		double add = base[0] + artefact[0];
		double multBase = base[1] + artefact[1];
		double multTotal = base[2] + artefact[2];
		// For example, base 6 plus artefact 2 additive with 0.1 multiplied-base gives 8 × 1.1 =
		// 8.8, and a 0.5 multiplied-total then gives 13.2.
		double total = add * (1.0 + multBase);
		if (Math.abs(multTotal) >= 0.0001) {
			total *= 1.0 + multTotal;
		}
		return total;
	}

	private static boolean isArmor(Holder<Attribute> attribute) {
		return attribute.is(Attributes.ARMOR);
	}

	private static int findEquipmentSectionHeader(List<Component> tooltip, EquipmentSlot slot) {
		String header = Component.translatable("item.modifiers." + slot.getName()).getString();
		for (int i = 0; i < tooltip.size(); i++) {
			String plain = tooltip.get(i).getString();
			// A line matches when it equals the translated header exactly or starts with it once
			// the colon is removed.
			if (plain.equals(header) || plain.startsWith(header.replace(":", "").trim())) {
				return i;
			}
		}
		return -1;
	}

	private static EquipmentSlot equipmentSlot(TrupeSuitType.SuitPiece piece) {
		return switch (piece) {
			case HELMET -> EquipmentSlot.HEAD;
			case BODYARMOR -> EquipmentSlot.CHEST;
			case PANTS -> EquipmentSlot.LEGS;
			case BOOTS -> EquipmentSlot.FEET;
		};
	}

	private static boolean isAttributeLine(Component line) {
		// A line counts when it is blue or its text starts with '+' or '-'.
		if (line.getStyle().getColor() != null) {
			int color = line.getStyle().getColor().getValue();
			if (color == ChatFormatting.BLUE.getColor()) {
				return true;
			}
		}
		String plain = line.getString();
		return plain.startsWith("+") || plain.startsWith("-");
	}

	private static Optional<BuffKey> identifyAttribute(Component line) {
		String plain = line.getString().toLowerCase(Locale.ROOT);
		boolean percent = plain.contains("%");

		// Matches on the translated attribute name as a substring, and the first match in
		// KNOWN_ATTRIBUTES wins. A '%' line is always read as ADD_MULTIPLIED_BASE.
		for (Holder<Attribute> attribute : KNOWN_ATTRIBUTES) {
			String name = Component.translatable(attribute.value().getDescriptionId()).getString()
					.toLowerCase(Locale.ROOT);
			if (!plain.contains(name)) {
				continue;
			}
			AttributeModifier.Operation operation = percent
					? AttributeModifier.Operation.ADD_MULTIPLIED_BASE
					: AttributeModifier.Operation.ADD_VALUE;
			return Optional.of(new BuffKey(attribute, operation));
		}
		return Optional.empty();
	}

	/**
	 * For example, "+15% Armor" read as a multiplied operation gives 0.15, and "+3 Armor" gives
	 * 3.0. A line with no '+' number gives 0.0.
	 */
	private static double parseAmount(Component line, AttributeModifier.Operation operation) {
		String plain = line.getString();
		if (operation != AttributeModifier.Operation.ADD_VALUE) {
			Matcher percent = PLUS_PERCENT.matcher(plain);
			if (percent.find()) {
				return Double.parseDouble(percent.group(1)) / 100.0;
			}
		}
		Matcher value = PLUS_VALUE.matcher(plain);
		if (value.find()) {
			return Double.parseDouble(value.group(1));
		}
		return 0.0;
	}

	public static Component formatBuffLine(
			Holder<Attribute> attribute, double amount, AttributeModifier.Operation operation) {
		// The sign of amount picks the plus or take key, and the magnitude is printed through
		// Math.abs.
		String key = switch (operation) {
			case ADD_VALUE -> amount >= 0.0 ? "attribute.modifier.plus.0" : "attribute.modifier.take.0";
			case ADD_MULTIPLIED_BASE -> amount >= 0.0 ? "attribute.modifier.plus.1" : "attribute.modifier.take.1";
			case ADD_MULTIPLIED_TOTAL -> amount >= 0.0 ? "attribute.modifier.plus.2" : "attribute.modifier.take.2";
		};
		// Multiplied operations are shown as percentages, so 0.15 is printed as "15".
		double display = operation == AttributeModifier.Operation.ADD_VALUE ? amount : amount * 100.0;
		return Component.translatable(key,
				MODIFIER_FORMAT.format(Math.abs(display)),
				Component.translatable(attribute.value().getDescriptionId()))
				.withStyle(ChatFormatting.BLUE);
	}
}
