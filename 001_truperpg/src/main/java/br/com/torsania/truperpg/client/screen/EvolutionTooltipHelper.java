/*
 * Builds and shows the hover tooltips of the evolution screen: for an equipment slot, for a tree
 * node, and for a specialization tab named by its kind string. The node and tab renderers check
 * their inputs and build styled lines through nodeTooltipLines or kindTooltipLines. They then pass
 * the lines to renderLinesTooltip, which converts them to visual-order text for the graphics
 * tooltip. Slot tooltips go to ItemPreviewHelper with a resolved item stack instead. Node state
 * strings ("ACTIVE", "AVAILABLE", anything else treated as locked) drive colours, labels and the
 * closing hint.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.evolution.EvolutionCatalog;
import br.com.torsania.truperpg.evolution.EvolutionEffect;
import br.com.torsania.truperpg.evolution.EvolutionEffectMapping;
import br.com.torsania.truperpg.evolution.EvolutionSlot;
import br.com.torsania.truperpg.evolution.EvolutionTreeLayouts;
import br.com.torsania.truperpg.evolution.TrupeEvolutionBonusType;
import br.com.torsania.truperpg.toollevel.ToolLevelKind;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** Tooltips da árvore de evolução. */
final class EvolutionTooltipHelper {
    private EvolutionTooltipHelper() {
    }

    static void renderItemSlotTooltip(
            GuiGraphicsExtractor graphics,
            Font font,
            EvolutionCatalog.ItemEntry item,
            int mouseX,
            int mouseY,
            int slotX,
            int slotY,
            int slotSize) {
        // The hit test is half-open. With slotX 10 and slotSize 18, mouseX values 10 through 27
        // hover, and 28 does not.
        if (item == null
                || mouseX < slotX
                || mouseX >= slotX + slotSize
                || mouseY < slotY
                || mouseY >= slotY + slotSize) {
            return;
        }
        ItemStack stack = resolvePlayerStack(item);
        // An unresolvable item shows no tooltip at all.
        if (stack.isEmpty()) {
            return;
        }
        ItemPreviewHelper.renderHoverTooltip(graphics, font, stack, mouseX, mouseY, slotX, slotY, slotSize);
    }

    /**
     * Prefers the stack the player actually has in the catalog entry's slot. With no player, or an
     * empty slot, it falls back to an icon built from the catalog item id and amount through
     * ShopItemIcons.
     */
    static ItemStack resolvePlayerStack(EvolutionCatalog.ItemEntry item) {
        if (item == null) {
            return ItemStack.EMPTY;
        }
        var mc = Minecraft.getInstance();
        if (mc.player != null) {
            ItemStack stack = EvolutionSlot.resolve(mc.player, item.slot());
            if (!stack.isEmpty()) {
                return stack;
            }
        }
        return ShopItemIcons.resolve(item.itemId(), item.amount());
    }

    static void renderNodeTooltip(GuiGraphicsExtractor graphics, Font font, EvolutionCatalog.NodeEntry node, int mouseX, int mouseY) {
        if (node == null) {
            return;
        }
        List<Component> lines = nodeTooltipLines(node);
        renderLinesTooltip(graphics, font, lines, mouseX, mouseY);
    }

    static void renderKindTooltip(GuiGraphicsExtractor graphics, Font font, String kind, boolean selected, int mouseX, int mouseY) {
        if (kind == null || kind.isBlank()) {
            return;
        }
        List<Component> lines = kindTooltipLines(kind, selected);
        renderLinesTooltip(graphics, font, lines, mouseX, mouseY);
    }

    private static void renderLinesTooltip(GuiGraphicsExtractor graphics, Font font, List<Component> lines, int mouseX, int mouseY) {
        // An empty list draws nothing.
        if (lines.isEmpty()) {
            return;
        }
        List<FormattedCharSequence> formatted = new ArrayList<>(lines.size());
        for (Component line : lines) {
            // Each component is flattened to ordered, styled characters, the form the tooltip call
            // takes.
            formatted.add(line.getVisualOrderText());
        }
        graphics.setTooltipForNextFrame(font, formatted, mouseX, mouseY);
    }

    /**
     * The lines are, in order: the title; the bonus lines or the legacy effect; the description;
     * the requirements; the state; the cost; and a hint that depends on the state. The state is
     * compared with constant-first equals, so a null state gives the non-active title colour.
     */
    static List<Component> nodeTooltipLines(EvolutionCatalog.NodeEntry node) {
        List<Component> lines = new ArrayList<>();
        int titleColor = "ACTIVE".equals(node.state()) ? 0xFF27AE60 : 0xFFF1C40F;
        // The cast picks the UnaryOperator overload of withStyle. Colours computed into locals are
        // captured by the lambdas, so those locals must stay effectively final.
        lines.add(Component.literal(node.label()).withStyle((UnaryOperator<Style>) style -> style.withColor(titleColor)));

        // A resolvable bonus type takes precedence; the legacy effect text is shown only when it
        // does not resolve.
        TrupeEvolutionBonusType bonusType = TrupeEvolutionBonusType.byAttributeId(node.bonusType());
        if (bonusType != null) {
            for (String bonusLine : EvolutionEffectMapping.describeBonus(bonusType, node.amount())) {
                lines.add(Component.literal(bonusLine).withStyle((UnaryOperator<Style>) style -> style.withColor(0xFF88CCFF)));
            }
        } else {
            // Unknown or blank effect names parse to null. A null or blank summary then adds no
            // line.
            EvolutionEffect legacyEffect = parseEffect(node.effect());
            String legacySummary = EvolutionEffectMapping.legacyEffectSummary(legacyEffect);
            if (legacySummary != null && !legacySummary.isBlank()) {
                lines.add(Component.literal("Efeito: " + legacySummary).withStyle((UnaryOperator<Style>) style -> style.withColor(0xFFF39C12)));
            }
        }

        if (node.description() != null && !node.description().isBlank()) {
            lines.add(Component.literal(node.description()).withStyle((UnaryOperator<Style>) style -> style.withColor(0xFFB8B8B8)));
        }
        // The requirements line appears only when the node lists prerequisites.
        if (!node.requires().isEmpty()) {
            lines.add(Component.literal("Requisitos: " + formatRequires(node.requires()))
                    .withStyle((UnaryOperator<Style>) style -> style.withColor(0xFF7A7A7A)));
        }
        // Null is tested first because a switch on a null String throws NullPointerException. A
        // null state shares the colour of unknown states.
        int stateColor = node.state() == null ? 0xFFB8B8B8 : switch (node.state()) {
            case "ACTIVE" -> 0xFF27AE60;
            case "AVAILABLE" -> 0xFFF39C12;
            default -> 0xFFB8B8B8;
        };
        lines.add(Component.literal("Estado: " + stateLabel(node.state())).withStyle((UnaryOperator<Style>) style -> style.withColor(stateColor)));
        // Nodes with zero or negative cost get no cost line.
        if (node.cost() > 0) {
            lines.add(Component.literal("Custo: " + node.cost() + " ponto(s) de evolucao")
                    .withStyle((UnaryOperator<Style>) style -> style.withColor(0xFFF1C40F)));
        }
        // A null or unrecognised state still shows "Bloqueado" in the state line, but gets no hint
        // line here.
        if ("LOCKED".equals(node.state())) {
            lines.add(Component.literal("Desbloqueie os nos anteriores e suba de nivel para liberar.")
                    .withStyle((UnaryOperator<Style>) style -> style.withColor(0xFFE74C3C)));
        } else if ("AVAILABLE".equals(node.state())) {
            lines.add(Component.literal("Clique para desbloquear este atributo.")
                    .withStyle((UnaryOperator<Style>) style -> style.withColor(0xFF27AE60)));
        } else if ("ACTIVE".equals(node.state())) {
            lines.add(Component.literal("Bonus ativo no seu personagem.")
                    .withStyle((UnaryOperator<Style>) style -> style.withColor(0xFF27AE60)));
        }
        return lines;
    }

    /**
     * Always returns four lines: title, subtitle, branch summary and a hint. Being the selected
     * tab changes the title colour and the hint text.
     */
    static List<Component> kindTooltipLines(String kind, boolean selected) {
        List<Component> lines = new ArrayList<>();
        KindInfo info = kindInfo(kind);
        int titleColor = selected ? 0xFFE67E22 : 0xFFF1C40F;
        lines.add(Component.literal(info.title()).withStyle((UnaryOperator<Style>) style -> style.withColor(titleColor)));
        lines.add(Component.literal(info.subtitle()).withStyle((UnaryOperator<Style>) style -> style.withColor(0xFFB8B8B8)));
        lines.add(Component.literal(info.branches()).withStyle((UnaryOperator<Style>) style -> style.withColor(0xFF7A7A7A)));
        if (selected) {
            lines.add(Component.literal("Especializacao atual.").withStyle((UnaryOperator<Style>) style -> style.withColor(0xFF27AE60)));
        } else {
            lines.add(Component.literal("Clique para ver e evoluir nesta aba.")
                    .withStyle((UnaryOperator<Style>) style -> style.withColor(0xFFF39C12)));
        }
        return lines;
    }

    private record KindInfo(String title, String subtitle, String branches) {
    }

    /**
     * Branch labels come from parseKind, which trims the name, while the switch only upper-cases
     * it. "mining" becomes "Minerador". Unrecognised kinds keep the raw string as title with a
     * generic subtitle, and their branch summary is "" when parseKind fails.
     */
    private static KindInfo kindInfo(String kind) {
        ToolLevelKind treeKind = parseKind(kind);
        String branches = branchSummary(treeKind);
        return switch (kind.toUpperCase(Locale.ROOT)) {
            case "MINING" -> new KindInfo(
                    "Minerador",
                    "Foco em extracao, fortuna e eficiencia.",
                    branches);
            case "COMBAT" -> new KindInfo(
                    "Combate",
                    "Foco em dano, defesa, mobilidade e poder arcano.",
                    branches);
            case "ARMOR" -> new KindInfo(
                    "Armadura",
                    "Foco em defesa, regeneracao e sobrevivencia.",
                    branches);
            case "HYBRID" -> new KindInfo(
                    "Hibrido",
                    "Equilibrio entre mineracao e combate.",
                    branches);
            default -> new KindInfo(kind, "Especializacao RPG", branches);
        };
    }

    /**
     * Lists the attribute branch labels first, then the legacy ones, for example "Ramos: A, B". A
     * null kind, or a kind with no branches, gives "".
     */
    private static String branchSummary(ToolLevelKind kind) {
        if (kind == null) {
            return "";
        }
        List<String> labels = new ArrayList<>();
        for (EvolutionTreeLayouts.AttributeBranch branch : EvolutionTreeLayouts.attributeBranches(kind)) {
            labels.add(branch.label());
        }
        for (EvolutionTreeLayouts.LegacyBranch branch : EvolutionTreeLayouts.legacyBranches(kind)) {
            labels.add(branch.label());
        }
        if (labels.isEmpty()) {
            return "";
        }
        return "Ramos: " + String.join(", ", labels);
    }

    /**
     * "core" becomes "Nucleo", and every colon in other ids becomes a space. The list ["core",
     * "fortune:2"] becomes "Nucleo · fortune 2".
     */
    private static String formatRequires(List<String> requires) {
        List<String> labels = new ArrayList<>();
        for (String req : requires) {
            if ("core".equals(req)) {
                labels.add("Nucleo");
            } else {
                labels.add(req.replace(':', ' '));
            }
        }
        return String.join(" · ", labels);
    }

    /**
     * Trims and upper-cases with Locale.ROOT so the result does not depend on the default locale.
     * Blank or unknown names return null instead of propagating IllegalArgumentException.
     */
    private static ToolLevelKind parseKind(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        try {
            return ToolLevelKind.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Same parsing rules as parseKind, applied to legacy effect names.
     */
    private static EvolutionEffect parseEffect(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        try {
            return EvolutionEffect.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Null and unrecognised states are both labelled "Bloqueado".
     */
    private static String stateLabel(String state) {
        if (state == null) {
            return "Bloqueado";
        }
        return switch (state) {
            case "ACTIVE" -> "Ativo";
            case "AVAILABLE" -> "Disponivel";
            default -> "Bloqueado";
        };
    }
}
