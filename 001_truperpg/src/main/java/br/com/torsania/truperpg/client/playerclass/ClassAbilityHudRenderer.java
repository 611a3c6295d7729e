/*
 * Draws the class HUD column each frame from cached client state. The column holds a vertical mana
 * bar and, when the panel is shown, a stack of square slots: first a "-" slot for the disabled
 * choice, then one slot per ability. ClassAbilityHudVisibility decides what is shown,
 * TrupeSideHudLayout supplies positions and sizes, and ClassAbilityClientState and
 * ClassManaClientState supply selection and mana. render is the entry point, and the private
 * helpers layer glow, frame, icon and overlays in fill order, so each later fill paints over the
 * earlier ones.
 */
package br.com.torsania.truperpg.client.playerclass;

import br.com.torsania.truperpg.client.hud.TrupeSideHudLayout;
import br.com.torsania.truperpg.client.rpg.RpgPlayerClientCache;
import br.com.torsania.truperpg.client.screen.ShopItemIcons;
import br.com.torsania.truperpg.client.screen.UiIconSlots;
import br.com.torsania.truperpg.playerclass.ClassCatalog;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;

public final class ClassAbilityHudRenderer {
    /**
     * Colors are packed ARGB; the glow's 0x66 alpha keeps it translucent, while the border beneath
     * the frame is opaque.
     */
    private static final int SELECTED_BORDER = 0xFFFFA500;
    private static final int SELECTED_GLOW = 0x66FFA500;
    private static final int FRAME = 0xFF2A2A2A;
    private static final int FRAME_OUTER = 0xFF0A0A0A;
    private static final int BACKGROUND = 0xFF141414;
    private static final int BACKGROUND_INNER = 0xFF1E1E1E;
    private static final int LOCKED_X = 0xFFEE3333;
    private static final int DISABLED_MARK = 0xFF888888;

    private ClassAbilityHudRenderer() {
    }

    /**
     * Returns before drawing anything if the cached snapshot is hidden or neither the panel nor
     * the mana bar is wanted.
     */
    static void render(GuiGraphicsExtractor graphics, float partialTick) {
        RpgPlayerClientCache.Snapshot snapshot = RpgPlayerClientCache.get();
        if (!snapshot.visible()) {
            return;
        }
        boolean showPanel = ClassAbilityHudVisibility.showAbilityPanel();
        boolean showMana = ClassAbilityHudVisibility.showManaBar();
        if (!showPanel && !showMana) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        Font font = minecraft.font;
        int screenWidth = graphics.guiWidth();
        int screenHeight = graphics.guiHeight();
        TrupeSideHudLayout.Metrics metrics = TrupeSideHudLayout.Metrics.forScreen(screenWidth, screenHeight);

        // Slot count stays zero unless the panel is shown and abilities are ready, so the layout
        // then sizes the mana bar as if no panel existed.
        int slotCount = showPanel && snapshot.abilitiesReady() ? ClassAbilityClientState.hudSlotCount() : 0;
        int panelHeight = TrupeSideHudLayout.abilityPanelHeight(metrics, slotCount);
        // When the panel has height, the mana bar matches it so both columns share the same top
        // and bottom; otherwise the bar uses the metrics' own length.
        int barHeight = panelHeight > 0 ? panelHeight : metrics.barLength();
        int barTop = TrupeSideHudLayout.barTop(screenHeight, metrics, barHeight);

        if (showMana) {
            // The bar's x position shifts depending on whether a panel with slots sits beside it.
            int manaX = TrupeSideHudLayout.manaBarX(screenWidth, metrics, showPanel && slotCount > 0);
            ClassManaBarStyle.drawVertical(
                    graphics,
                    manaX,
                    barTop,
                    metrics.barThickness(),
                    barHeight,
                    ClassManaClientState.progress()
            );
        }

        // The mana bar is already drawn at this point, so the panel can stop here without
        // affecting it.
        if (!showPanel || !snapshot.abilitiesReady()) {
            return;
        }

        List<ClassCatalog.AbilityEntry> abilities = ClassAbilityClientState.abilities();
        if (abilities.isEmpty()) {
            return;
        }
        // Clamping before selectedIndex is read keeps a shrunk ability list from leaving the
        // highlight past the last slot.
        ClassAbilityClientState.clampSelection();

        int panelX = TrupeSideHudLayout.abilityPanelX(screenWidth, metrics);
        int panelTop = TrupeSideHudLayout.barTop(screenHeight, metrics, panelHeight);

        // Text scale follows the HUD scale but is floored at 0.55; e.g. scale 0.5 gives 0.425,
        // which is raised to 0.55.
        float textScale = Math.max(0.55f, 0.85f * metrics.scale());

        // Selection index 0 is the disabled slot at panelTop, and ability i sits at selection
        // index i + 1.
        drawDisabledSlot(graphics, font, panelX, panelTop, metrics.slotSize(),
                ClassAbilityClientState.selectedIndex() == 0, textScale);

        for (int i = 0; i < abilities.size(); i++) {
            ClassCatalog.AbilityEntry ability = abilities.get(i);
            // Each slot steps down by slot size plus gap, shifted by one for the disabled slot;
            // e.g. size 20, gap 2 and i = 0 give panelTop + 22.
            int slotY = panelTop + (i + 1) * (metrics.slotSize() + metrics.slotGap());
            boolean selected = i + 1 == ClassAbilityClientState.selectedIndex();
            drawAbilitySlot(graphics, panelX, slotY, metrics.slotSize(), ability, selected);
        }
    }

    /**
     * Draws the "none selected" slot with a centered dash. The glow and border come first, so the
     * frame covers their middle and leaves a two-pixel halo.
     */
    private static void drawDisabledSlot(
            GuiGraphicsExtractor graphics,
            Font font,
            int x,
            int y,
            int slotSize,
            boolean selected,
            float textScale
    ) {
        if (selected) {
            graphics.fill(x - 2, y - 2, x + slotSize + 2, y + slotSize + 2, SELECTED_GLOW);
            graphics.fill(x - 1, y - 1, x + slotSize + 1, y + slotSize + 1, SELECTED_BORDER);
        }
        drawSlotFrame(graphics, x, y, slotSize, slotSize);
        String mark = "-";
        // Width and height are measured at the scaled size so the centering matches the text as
        // drawn.
        int textW = Math.round(font.width(mark) * textScale);
        int textH = Math.round((float) font.lineHeight * textScale);
        int textX = x + (slotSize - textW) / 2;
        int textY = y + (slotSize - textH) / 2;
        scaledText(graphics, font, mark, textX, textY, DISABLED_MARK, textScale);
    }

    /**
     * Draws text at a scale. Near 1 it skips the matrix work. Otherwise it translates to (x, y)
     * before scaling so the top-left corner stays put, then pops so later draws see the pose
     * unchanged.
     */
    private static void scaledText(GuiGraphicsExtractor graphics, Font font, String text, int x, int y, int color, float scale) {
        if (scale >= 0.99f) {
            graphics.text(font, text, x, y, color);
            return;
        }
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(scale, scale);
        graphics.text(font, text, 0, 0, color);
        pose.popMatrix();
    }

    /**
     * Layers an ability slot: an optional selection halo, then the frame, the item icon and the
     * state overlays.
     */
    private static void drawAbilitySlot(
            GuiGraphicsExtractor graphics,
            int x,
            int y,
            int slotSize,
            ClassCatalog.AbilityEntry ability,
            boolean selected
    ) {
        if (selected) {
            graphics.fill(x - 2, y - 2, x + slotSize + 2, y + slotSize + 2, SELECTED_GLOW);
            graphics.fill(x - 1, y - 1, x + slotSize + 1, y + slotSize + 1, SELECTED_BORDER);
        }

        drawSlotFrame(graphics, x, y, slotSize, slotSize);
        drawItemIcon(graphics, x, y, slotSize, ability.iconItem());

        // Locked slots get only the red cross and skip the enabled and affordability tints.
        if (ability.locked()) {
            drawLockedOverlay(graphics, x, y, slotSize);
            return;
        }

        // A green tint marks abilities enabled in the HUD. The purple unaffordable tint is drawn
        // after it, so both can stack on one slot.
        if (ClassAbilityClientState.isEnabledInHud(ability)) {
            graphics.fill(x + 1, y + 1, x + slotSize - 1, y + slotSize - 1, 0x4422CC66);
        }
        if (!ClassManaClientState.canAfford(ability.manaCost())) {
            graphics.fill(x + 1, y + 1, x + slotSize - 1, y + slotSize - 1, 0x88402060);
        }
    }

    /**
     * Draws a red X as two diagonals of one-pixel-tall strips, each strip thickness wide, stepping
     * one pixel right and down per row inside a margin; e.g. slotSize 18 gives margin 3, 12 rows
     * and thickness 2.
     */
    private static void drawLockedOverlay(GuiGraphicsExtractor graphics, int x, int y, int slotSize) {
        int margin = Math.max(2, slotSize / 6);
        int span = slotSize - margin * 2;
        int thickness = Math.max(2, slotSize / 8);
        for (int i = 0; i < span; i++) {
            graphics.fill(x + margin + i, y + margin + i, x + margin + i + thickness, y + margin + i + 1, LOCKED_X);
            graphics.fill(x + slotSize - margin - i - thickness, y + margin + i,
                    x + slotSize - margin - i, y + margin + i + 1, LOCKED_X);
        }
    }

    /**
     * The outer dark border reaches one pixel beyond the slot, the frame fills the slot, and the
     * inner fills leave a one-pixel frame edge showing.
     */
    private static void drawSlotFrame(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, FRAME_OUTER);
        graphics.fill(x, y, x + width, y + height, FRAME);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, BACKGROUND);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, BACKGROUND_INNER);
    }

    /**
     * Resolves the icon id to a one-item stack and draws it sized to fit the slot.
     */
    private static void drawItemIcon(GuiGraphicsExtractor graphics, int x, int y, int slotSize, String iconItem) {
        ItemStack stack = ShopItemIcons.resolve(iconItem, 1);
        UiIconSlots.drawItem(graphics, stack, x, y, slotSize);
    }
}
