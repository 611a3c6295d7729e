/*
 * Renders the artefact tooltip: a translated title line, then the non-empty stacks of slotItems
 * drawn as icons on a grid nine columns wide. The grid is cropped to the bounding box of the
 * occupied slots, so empty leading rows and columns take no space. getWidth and getHeight compute
 * the same box that extractImage draws into. With no items, only the title is shown.
 */
package br.com.torsania.truperpg.artefact.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public record ArtefactTooltipClient(ArtefactTooltipComponent data) implements ClientTooltipComponent {
    private static final int TOP_SPACING = 4;
    private static final int TITLE_GAP = 3;
    private static final int LINE_HEIGHT = 10;
    private static final int ICON_SIZE = 16;
    /**
     * The 16-pixel icon plus a 1-pixel gap.
     */
    private static final int ICON_STEP = 17;
    private static final int TITLE_COLOR = 0xFFAAAAAA;

    @Override
    public int getHeight(Font font) {
        // The title block takes 4 + 10 + 3 = 17 pixels.
        int height = TOP_SPACING + LINE_HEIGHT + TITLE_GAP;
        int rows = usedRows();
        if (rows > 0) {
            // The -1 drops the gap after the last row; two rows add 2 * 17 - 1 = 33.
            height += rows * ICON_STEP - 1;
        }
        return height;
    }

    @Override
    public int getWidth(Font font) {
        // With items in slots 10 and 12 the columns run 1..3, giving 3 * 17 - 1 = 50; a wider
        // title wins.
        int gridWidth = usedCols() > 0 ? usedCols() * ICON_STEP - 1 : 0;
        int titleWidth = font.width(titleText());
        return Math.max(gridWidth, titleWidth);
    }

    @Override
    public void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor graphics) {
        int cursorY = y + TOP_SPACING;
        graphics.text(font, titleText(), x, cursorY, TITLE_COLOR);
        cursorY += LINE_HEIGHT + TITLE_GAP;

        if (!hasAnyItem()) {
            return;
        }

        // Offsets shift the box origin to the corner: slot 12 with a column offset of 1 lands in
        // column 2, at x + 34.
        int rowOffset = minUsedRow();
        int colOffset = minUsedCol();
        for (int slot = 0; slot < data.slotItems().size(); slot++) {
            ItemStack stack = data.slotItems().get(slot);
            if (stack.isEmpty()) {
                continue;
            }

            int col = (slot % 9) - colOffset;
            int row = (slot / 9) - rowOffset;
            graphics.item(stack, x + col * ICON_STEP, cursorY + row * ICON_STEP);
        }
    }

    private boolean hasAnyItem() {
        for (ItemStack stack : data.slotItems()) {
            if (!stack.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private int usedRows() {
        if (!hasAnyItem()) {
            return 0;
        }
        return maxUsedRow() - minUsedRow() + 1;
    }

    private int usedCols() {
        if (!hasAnyItem()) {
            return 0;
        }
        return maxUsedCol() - minUsedCol() + 1;
    }

    private int minUsedRow() {
        // MAX_VALUE is a sentinel that becomes 0 when no slot is occupied.
        int min = Integer.MAX_VALUE;
        for (int slot = 0; slot < data.slotItems().size(); slot++) {
            if (!data.slotItems().get(slot).isEmpty()) {
                min = Math.min(min, slot / 9);
            }
        }
        return min == Integer.MAX_VALUE ? 0 : min;
    }

    private int maxUsedRow() {
        // Stays -1 when nothing is occupied; usedRows and usedCols check hasAnyItem first.
        int max = -1;
        for (int slot = 0; slot < data.slotItems().size(); slot++) {
            if (!data.slotItems().get(slot).isEmpty()) {
                max = Math.max(max, slot / 9);
            }
        }
        return max;
    }

    private int minUsedCol() {
        int min = Integer.MAX_VALUE;
        for (int slot = 0; slot < data.slotItems().size(); slot++) {
            if (!data.slotItems().get(slot).isEmpty()) {
                min = Math.min(min, slot % 9);
            }
        }
        return min == Integer.MAX_VALUE ? 0 : min;
    }

    private int maxUsedCol() {
        int max = -1;
        for (int slot = 0; slot < data.slotItems().size(); slot++) {
            if (!data.slotItems().get(slot).isEmpty()) {
                max = Math.max(max, slot % 9);
            }
        }
        return max;
    }

    /**
     * Translated on the client each time it is called.
     */
    private static String titleText() {
        return Component.translatable("tooltip.truperpg.artefact.title").getString();
    }
}
