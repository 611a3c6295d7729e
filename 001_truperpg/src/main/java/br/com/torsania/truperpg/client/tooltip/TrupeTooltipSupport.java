/*
 * Shared tooltip helpers: one builds durability bar data for damageable items, and two remove text
 * lines that look like durability readouts. The removal works on plain strings and on gathered
 * render elements. Removal relies only on the text content of a line, so any line matching the
 * patterns in isDurabilityLine is removed, whatever it was meant to show.
 */
package br.com.torsania.truperpg.client.tooltip;

import br.com.torsania.truperpg.content.disassembler.ItemTrupeDisassembler;
import br.com.torsania.truperpg.content.suit.ItemTrupeSuitArmor;
import br.com.torsania.truperpg.content.weapons.ItemTrupeBow;
import br.com.torsania.truperpg.content.weapons.ItemTrupeKatana;

import com.mojang.datafixers.util.Either;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

/** Utilitarios compartilhados para tooltips de itens. */
public final class TrupeTooltipSupport {

    private TrupeTooltipSupport() {
    }

    /**
     * Returns nothing for null, empty or non-damageable stacks, for the four mod item types listed
     * in usesInternalEnergyOrUnbreakable, and when the maximum damage is not positive. Otherwise
     * progress is remaining / max: for example, max 250 with damage 50 gives 0.8. Damage above the
     * maximum gives a negative value, which the bar draws as empty.
     */
    public static Optional<DurabilityTooltipComponent> durabilityComponent(ItemStack stack) {
        if (stack == null || stack.isEmpty() || !stack.isDamageableItem()) {
            return Optional.empty();
        }

        if (usesInternalEnergyOrUnbreakable(stack)) {
            return Optional.empty();
        }

        int max = stack.getMaxDamage();
        // Prevents division by zero in the progress ratio.
        if (max <= 0) {
            return Optional.empty();
        }

        int remaining = max - stack.getDamageValue();
        float progress = (float) remaining / (float) max;
        return Optional.of(new DurabilityTooltipComponent(progress));
    }

    public static void stripDurabilityLines(List<Component> tooltip) {
        // Removing through the iterator lets lines be deleted while walking the list without a
        // ConcurrentModificationException.
        Iterator<Component> iterator = tooltip.iterator();
        while (iterator.hasNext()) {
            if (isDurabilityLine(iterator.next().getString())) {
                iterator.remove();
            }
        }
    }

    public static void stripDurabilityElements(List<Either<FormattedText, TooltipComponent>> elements) {
        Iterator<Either<FormattedText, TooltipComponent>> iterator = elements.iterator();
        while (iterator.hasNext()) {
            Either<FormattedText, TooltipComponent> element = iterator.next();
            // Component elements are never removed; only plain text entries are checked.
            if (element.right().isPresent()) {
                continue;
            }

            FormattedText text = element.left().orElse(null);
            if (text != null && isDurabilityLine(text.getString())) {
                iterator.remove();
            }
        }
    }

    private static boolean usesInternalEnergyOrUnbreakable(ItemStack stack) {
        return stack.getItem() instanceof ItemTrupeDisassembler
                || stack.getItem() instanceof ItemTrupeSuitArmor
                || stack.getItem() instanceof ItemTrupeKatana
                || stack.getItem() instanceof ItemTrupeBow;
    }

    /**
     * Lowercases and trims the line, then checks substrings and two numeric patterns. "durabil"
     * matches both "durability" and "durabilidade". "120 / 250" matches the exact-fraction
     * pattern. "Energy 1000/2000" matches the four-digit pattern inside longer text, but "Charge
     * 12/50" matches neither pattern.
     */
    static boolean isDurabilityLine(String plain) {
        if (plain == null || plain.isBlank()) {
            return false;
        }

        String normalized = plain.trim().toLowerCase(Locale.ROOT);
        if (normalized.contains("durabil")) {
            return true;
        }
        if (normalized.contains("integridade")) {
            return true;
        }
        if (normalized.contains("uses remaining") || normalized.contains("usos restantes")) {
            return true;
        }
        if (normalized.matches("^\\d+\\s*/\\s*\\d+$")) {
            return true;
        }
        // Both numbers need four or more digits with word boundaries around them, so short
        // fractions embedded in longer text are kept.
        return normalized.matches(".*\\b\\d{4,}\\s*/\\s*\\d{4,}\\b.*");
    }
}
