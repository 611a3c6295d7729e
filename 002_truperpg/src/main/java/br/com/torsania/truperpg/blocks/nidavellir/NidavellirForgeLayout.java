package br.com.torsania.truperpg.blocks.nidavellir;

import br.com.torsania.truperpg.TrupeRpg;

import net.minecraft.resources.Identifier;

/**
 * Layout da GUI da Forja Nidavellir.
 *
 * <p><b>GUI principal In-Game</b> ({@code textures/gui/forgenidavellir/forgenidavellir.png}):
 * <ul>
 *   <li>Textura completa de {@value #TEXTURE_WIDTH}x{@value #TEXTURE_HEIGHT}; coordenadas da GUI
 *       deslocadas por ({@value #TEXTURE_OFFSET_X}, {@value #TEXTURE_OFFSET_Y}) na textura.</li>
 *   <li>Area do menu: {@code 0,0}-{@value #GUI_WIDTH}x{@value #GUI_HEIGHT}.</li>
 *   <li>5 insumos: (74,54), (74,31), (74,79), (49,54), (98,54); saida (180,54).</li>
 * </ul>
 *
 * <p><b>Layout JEI</b>: {@code forgenidavellir_jei.png}, {@value #JEI_WIDTH}x{@value #JEI_HEIGHT}.
 *
 * <p>Indices de slots do menu:
 * <ul>
 *   <li>0: insumo central</li>
 *   <li>1: insumo superior</li>
 *   <li>2: insumo inferior</li>
 *   <li>3: insumo esquerdo</li>
 *   <li>4: insumo direito</li>
 *   <li>5: saida (result)</li>
 * </ul>
 */
public final class NidavellirForgeLayout {

    public static final Identifier GUI_TEXTURE =
            TrupeRpg.id("textures/gui/forgenidavellir/forgenidavellir.png");

    public static final Identifier JEI_TEXTURE =
            TrupeRpg.id("textures/gui/forgenidavellir/forgenidavellir_jei.png");

    /** Area visivel do painel JEI. */
    public static final int JEI_WIDTH = 150;
    public static final int JEI_HEIGHT = 80;

    /** Flag de depuracao dos slots no JEI. */
    public static boolean DEBUG_JEI_SLOTS = false;

    /**
     * Equals INPUT_SLOT_COUNT + 1. The output is the last index, so OUTPUT_SLOT_INDEX must stay
     * FORGE_SLOT_COUNT - 1.
     */
    public static final int FORGE_SLOT_COUNT = 6;
    public static final int INPUT_SLOT_COUNT = 5;
    public static final int OUTPUT_SLOT_INDEX = 5;

    /** Tamanho completo da textura no disco. */
    public static final int TEXTURE_WIDTH = 256;
    public static final int TEXTURE_HEIGHT = 256;

    /** Tamanho da area do menu em in-game. */
    public static final int GUI_WIDTH = 256;
    public static final int GUI_HEIGHT = 256;

    /** Origem do recorte na textura. */
    public static final int TEXTURE_OFFSET_X = 40;
    public static final int TEXTURE_OFFSET_Y = 24;

    public static final int SLOT_SIZE = 18;

    /** Painel do inventario vanilla (176x166) posicionado dentro da textura. */
    private static final int VANILLA_PANEL_WIDTH = GUI_WIDTH - TEXTURE_OFFSET_X * 2; // 176
    private static final int VANILLA_PANEL_HEIGHT = 166;

    private static final int PLAYER_SLOT_LEFT = 8;
    private static final int PLAYER_INV_TOP_IN_PANEL = 84;
    private static final int HOTBAR_TOP_IN_PANEL = 142;

    /**
     * Matches TEXTURE_OFFSET_X/Y, so the player panel is drawn at the same offset the texture is
     * cropped by.
     */
    private static final int PLAYER_PANEL_ORIGIN_X = 40;
    private static final int PLAYER_PANEL_ORIGIN_Y = 24;

    // Posicoes dos slots da forja no menu.
    public static final int SLOT1_X = 74;   // central
    public static final int SLOT1_Y = 54;
    public static final int SLOT2_X = 74;   // superior
    public static final int SLOT2_Y = 31;
    public static final int SLOT3_X = 74;   // inferior
    public static final int SLOT3_Y = 79;
    public static final int SLOT4_X = 49;   // esquerda
    public static final int SLOT4_Y = 54;
    public static final int SLOT5_X = 98;   // direita
    public static final int SLOT5_Y = 54;
    public static final int SLOT6_X = 180;  // resultado
    public static final int SLOT6_Y = 54;

    /** Flag de depuracao: sobreposicao dos slots da forja. */
    public static boolean DEBUG_SLOT_OVERLAY = false;

    /**
     * 40 + 8 = 48. Rows start at 24 + 84 = 108, and the hotbar at 24 + 142 = 166.
     */
    public static final int PLAYER_INV_LEFT = PLAYER_PANEL_ORIGIN_X + PLAYER_SLOT_LEFT;
    public static final int PLAYER_INV_TOP = PLAYER_PANEL_ORIGIN_Y + PLAYER_INV_TOP_IN_PANEL;
    public static final int HOTBAR_TOP = PLAYER_PANEL_ORIGIN_Y + HOTBAR_TOP_IN_PANEL;

    // Coordenadas dos slots por indice; 0..4 insumos, 5 = resultado.
    private static final int[] FORGE_SLOT_X = {74, 74, 74, 49, 98, 180};
    private static final int[] FORGE_SLOT_Y = {54, 31, 79, 54, 54,  54};

    // Coordenadas dos slots no painel JEI 150x80.
    public static final int[] JEI_SLOT_X = {29, 29, 29, 8, 50, 117};
    public static final int[] JEI_SLOT_Y = {32,  6, 56, 32, 32,  32};

    // Seta de progresso e chama no painel JEI.
    public static final int JEI_ARROW_X = 126;
    public static final int JEI_ARROW_Y = 60;
    public static final int JEI_ARROW_WIDTH = 26;
    public static final int JEI_ARROW_HEIGHT = 17;
    public static final int JEI_FLAME_X = 135;
    public static final int JEI_FLAME_Y = 40;
    public static final int JEI_FLAME_WIDTH = 14;
    public static final int JEI_FLAME_HEIGHT = 14;

    private NidavellirForgeLayout() {
    }

    /** X do slot de insumo/resultado no menu in-game (índice 0..5). */
    public static int forgeSlotX(int slotIndex) {
        // An index outside 0..5 throws ArrayIndexOutOfBoundsException.
        return FORGE_SLOT_X[slotIndex];
    }

    /** Y do slot de insumo/resultado no menu in-game (índice 0..5). */
    public static int forgeSlotY(int slotIndex) {
        return FORGE_SLOT_Y[slotIndex];
    }

    public static int jeiSlotX(int slotIndex) {
        return JEI_SLOT_X[slotIndex];
    }

    public static int jeiSlotY(int slotIndex) {
        return JEI_SLOT_Y[slotIndex];
    }

    public static int playerInvX(int col) {
        // Column 8 gives 48 + 8 * 18 = 192.
        return PLAYER_INV_LEFT + col * SLOT_SIZE;
    }

    public static int playerInvY(int row) {
        return PLAYER_INV_TOP + row * SLOT_SIZE;
    }

    public static int hotbarX(int col) {
        // The hotbar shares the main inventory's left edge.
        return PLAYER_INV_LEFT + col * SLOT_SIZE;
    }

    public static int textureX(int guiX) {
        // GUI x 74 maps to texture x 114.
        return guiX + TEXTURE_OFFSET_X;
    }

    public static int textureY(int guiY) {
        return guiY + TEXTURE_OFFSET_Y;
    }
}
