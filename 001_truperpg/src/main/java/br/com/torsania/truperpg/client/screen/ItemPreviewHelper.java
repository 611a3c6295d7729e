/*
 * Builds tooltip text for item stacks and sizes item cards from it. tooltipLines fetches the full
 * tooltip, and detailLines and hasMoreDetails drop the name line and blank lines. itemCardHeight
 * turns that count into pixels, and renderHoverTooltip queues the vanilla tooltip only while the
 * mouse is inside a slot.
 */
package br.com.torsania.truperpg.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public final class ItemPreviewHelper {
    /**
     * Cap on the detail lines shown inline; detailLines stops at it and hasMoreDetails reports
     * when more exist.
     */
    private static final int MAX_INLINE_LINES = 4;

    private ItemPreviewHelper() {
    }

    static List<Component> tooltipLines(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return List.of();
        }
        Minecraft mc = Minecraft.getInstance();
        // Without a loaded level there is no tooltip context, so only the hover name is returned.
        if (mc.level == null) {
            return List.of(stack.getHoverName());
        }
        Item.TooltipContext context = Item.TooltipContext.of(mc.level);
        return stack.getTooltipLines(context, mc.player, TooltipFlag.Default.NORMAL);
    }

    static List<Component> detailLines(ItemStack stack) {
        List<Component> all = tooltipLines(stack);
        if (all.size() <= 1) {
            return List.of();
        }
        List<Component> details = new ArrayList<>();
        // Starts at index 1 so the first tooltip line, the item name, is left out.
        for (int i = 1; i < all.size() && details.size() < MAX_INLINE_LINES; i++) {
            Component line = all.get(i);
            if (line.getString().isBlank()) {
                continue;
            }
            details.add(line);
        }
        return details;
    }

    static boolean hasMoreDetails(ItemStack stack) {
        // Counts the non-blank tooltip lines after the name against MAX_INLINE_LINES.
        return tooltipLines(stack).stream().skip(1).filter(line -> !line.getString().isBlank()).count() > MAX_INLINE_LINES;
    }

    static int itemCardHeight(ItemStack stack) {
        int lines = detailLines(stack).size();
        // The base card is 64 high; each detail line adds 11, plus 6 padding, and 12 more when
        // hasMoreDetails is true, e.g. 3 lines give 64 + 39 = 103 and 4 lines with more hidden
        // give 64 + 62 = 126.
        if (lines == 0) {
            return 64;
        }
        int extra = lines * 11 + 6;
        if (hasMoreDetails(stack)) {
            extra += 12;
        }
        return 64 + extra;
    }

    public static void renderHoverTooltip(
        GuiGraphicsExtractor graphics,
        Font font,
        ItemStack stack,
        int mouseX,
        int mouseY,
        int slotX,
        int slotY,
        int slotSize
    ) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        // Bounds are half-open: with slotX 10 and slotSize 18, mouseX 10 to 27 counts as inside.
        if (mouseX < slotX || mouseX >= slotX + slotSize || mouseY < slotY || mouseY >= slotY + slotSize) {
            return;
        }
        graphics.setTooltipForNextFrame(font, stack, mouseX, mouseY);
    }
}
