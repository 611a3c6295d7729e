package br.com.torsania.truperpg.client.hud;

import net.minecraft.client.gui.Gui;
import net.minecraft.world.entity.player.Player;

/**
 * Coordenadas da hotbar vanilla em <b>escala GUI</b>. A fila de vida ancora em 39 + uma faixa de vida
 * (10px), mais uma faixa de armadura quando o jogador tem armadura.
 */
public final class TrupeHudLayout {
    public static final int BASE_LEFT_HEIGHT = 39;
    public static final int ROW_HEIGHT = 10;
    public static final int HOTBAR_CENTER_OFFSET = 91;

    private TrupeHudLayout() {
    }

    /**
     * Left edge of the health row, 91 left of center. For example, a 320-wide screen gives 160 -
     * 91 = 69.
     */
    public static int healthRowX(int screenWidth) {
        return screenWidth / 2 - HOTBAR_CENTER_OFFSET;
    }

    /**
     * leftHeight counts up from the bottom edge. For example, height 240 with leftHeight 39 gives
     * y 201.
     */
    public static int rowY(int screenHeight, int leftHeight) {
        return screenHeight - leftHeight;
    }

    /**
     * Limite superior de {@code leftHeight} sem colapsar toda a fila vanilla vizinha.
     */
    public static int cappedLeftHeight(Player player) {
        // The cap is 39 + 10 = 49 without armor and 59 with armor. It must match the rows actually
        // drawn, or food and air drift.
        int cap = BASE_LEFT_HEIGHT + ROW_HEIGHT;
        if (player != null && player.getArmorValue() > 0) {
            cap += ROW_HEIGHT;
        }
        return cap;
    }

    public static void advanceAfterHealthRow(Gui gui) {
        if (gui != null) {
            gui.leftHeight += ROW_HEIGHT;
        }
    }

    public static void advanceAfterArmorRow(Gui gui) {
        if (gui != null) {
            gui.leftHeight += ROW_HEIGHT;
        }
    }

    /**
     * This only ever lowers leftHeight, and a null gui is ignored.
     */
    public static void clampInflatedLeftHeight(Gui gui, Player player) {
        if (gui == null) {
            return;
        }
        int cap = cappedLeftHeight(player);
        if (gui.leftHeight > cap) {
            gui.leftHeight = cap;
        }
    }
}
