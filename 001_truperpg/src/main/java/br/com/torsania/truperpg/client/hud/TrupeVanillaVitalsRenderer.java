/*
 * Draws vanilla-style heart and armor rows that are always scaled to 20 points, shown as 10 icons,
 * whatever the player's real maximum health is. Health becomes its fraction of max health times
 * 20. Absorption is measured against a fixed 20. Each row reads its y from Gui.leftHeight and then
 * raises leftHeight by one row. When renderHearts runs first, the armor row lands one row above
 * the hearts, and later left-side layers stack above both.
 */
package br.com.torsania.truperpg.client.hud;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

/**
 * Render de vida no HUD vanilla, substituindo HP e base do armor sem barras RPG acima.
 * Mantem o limite de 20 HP e a progressao dos coracoes/metades/vazios conforme o jogador perde vida.
 */
public final class TrupeVanillaVitalsRenderer {
    /**
     * Points in one full row, two per icon: a full icon is 2 points and a half icon is 1.
     */
    public static final int DISPLAY_CAP = 20;
    public static final int HEARTS_PER_ROW = 10;

    private static final int HEART_SIZE = 9;
    /**
     * The spacing is one pixel less than the 9px sprite, so neighbouring icons overlap slightly,
     * like the vanilla row.
     */
    private static final int HEART_SPACING = 8;
    private static final Identifier ARMOR_EMPTY = Identifier.withDefaultNamespace("hud/armor_empty");
    private static final Identifier ARMOR_HALF = Identifier.withDefaultNamespace("hud/armor_half");
    private static final Identifier ARMOR_FULL = Identifier.withDefaultNamespace("hud/armor_full");

    private TrupeVanillaVitalsRenderer() {
    }

    public static void renderHearts(GuiGraphicsExtractor graphics, Gui gui, Player player) {
        int screenWidth = graphics.guiWidth();
        int screenHeight = graphics.guiHeight();
        // The floor of 1 avoids dividing by zero when max health is 0 or less.
        float actualMax = Math.max(1.0F, player.getMaxHealth());
        // Example: 30 health out of 40 max gives 30/40*20 = 15 points. That draws 7 full hearts,
        // one half heart and 2 empty containers.
        int health = scaleToDisplayPoints(player.getHealth(), actualMax);
        // Absorption uses the fixed 20 as its reference, so 6 absorption shows as 3 golden hearts.
        // Anything above 20 fills the whole row.
        int absorption = scaleToDisplayPoints(player.getAbsorptionAmount(), DISPLAY_CAP);
        boolean hardcore = player.level() != null && player.level().getLevelData().isHardcore();
        Gui.HeartType heartType = heartTypeFor(player);

        int x = TrupeHudLayout.healthRowX(screenWidth);
        int y = TrupeHudLayout.rowY(screenHeight, gui.leftHeight);
        drawHeartRow(graphics, heartType, hardcore, x, y, health, false);
        if (absorption > 0) {
            // The absorption overlay is drawn at the same x and y without containers, so golden
            // hearts cover the leftmost health hearts instead of adding a new row.
            drawHeartRow(graphics, Gui.HeartType.ABSORBING, hardcore, x, y, absorption, true);
        }
        TrupeHudLayout.advanceAfterHealthRow(gui);
    }

    public static void renderArmor(GuiGraphicsExtractor graphics, Gui gui, Player player) {
        int screenWidth = graphics.guiWidth();
        int screenHeight = graphics.guiHeight();
        // Negative armor becomes 0 and anything above 20 becomes 20, so the row never needs more
        // than 10 icons.
        int armor = capArmorDisplay(player.getArmorValue());
        int x = TrupeHudLayout.healthRowX(screenWidth);
        int y = TrupeHudLayout.rowY(screenHeight, gui.leftHeight);

        for (int i = 0; i < HEARTS_PER_ROW; i++) {
            int points = (i + 1) * 2;
            Identifier sprite;
            // Icon i covers points 2i+1 and 2i+2. For armor 7, icons 0 to 2 are full, icon 3 is
            // half (7 == 8-1), and the rest are empty.
            if (armor >= points) {
                sprite = ARMOR_FULL;
            } else if (armor == points - 1) {
                sprite = ARMOR_HALF;
            } else {
                sprite = ARMOR_EMPTY;
            }
            blitSprite(graphics, sprite, x + i * HEART_SPACING, y);
        }
        TrupeHudLayout.advanceAfterArmorRow(gui);
    }

    public static int capArmorDisplay(int armor) {
        return Math.min(DISPLAY_CAP, Math.max(0, armor));
    }

    private static void drawHeartRow(GuiGraphicsExtractor graphics, Gui.HeartType heartType, boolean hardcore,
                                     int x, int y, int value, boolean overlay) {
        for (int i = 0; i < HEARTS_PER_ROW; i++) {
            int heartX = x + i * HEART_SPACING;
            // Containers are only drawn for the base row, so the absorption pass leaves whatever
            // is already underneath.
            if (!overlay) {
                blitSprite(graphics, Gui.HeartType.CONTAINER.getSprite(hardcore, false, false), heartX, y);
            }

            int points = (i + 1) * 2;
            if (value >= points) {
                blitSprite(graphics, heartType.getSprite(hardcore, false, false), heartX, y);
            } else if (value == points - 1) {
                blitSprite(graphics, heartType.getSprite(hardcore, true, false), heartX, y);
            }
        }
    }

    private static void blitSprite(GuiGraphicsExtractor graphics, Identifier sprite, int x, int y) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, HEART_SIZE, HEART_SIZE);
    }

    private static int scaleToDisplayPoints(float value, float referenceMax) {
        float max = Math.max(1.0F, referenceMax);
        float scaled = value / max * DISPLAY_CAP;
        // Rounding up means any positive fraction shows at least a half heart. For example, 0.5
        // health of 100 max scales to 0.1 and becomes 1 point. Zero or negative input gives 0.
        return Mth.clamp(Mth.ceil(scaled), 0, DISPLAY_CAP);
    }

    /**
     * Poison is checked before wither, and wither before freezing, so only the first match is
     * shown.
     */
    private static Gui.HeartType heartTypeFor(Player player) {
        if (player.hasEffect(MobEffects.POISON)) {
            return Gui.HeartType.POISIONED;
        }
        if (player.hasEffect(MobEffects.WITHER)) {
            return Gui.HeartType.WITHERED;
        }
        if (player.getTicksFrozen() > 0) {
            return Gui.HeartType.FROZEN;
        }
        return Gui.HeartType.NORMAL;
    }
}
