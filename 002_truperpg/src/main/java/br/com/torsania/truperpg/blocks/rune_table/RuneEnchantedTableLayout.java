/*
 * Holds the pixel geometry and textures shared by the rune table screen and menu: the three table
 * slots, the three option bars, the player inventory grid and one badge texture per rune tier.
 * Player inventory positions are built from the offsets of a vanilla-sized panel, shifted by
 * TEXTURE_OFFSET_X/Y so they land inside the larger 256px texture. The slot-index constants are
 * the same values the menu uses for its container indices, so tableSlotX/Y and the menu's slot
 * filters agree on which slot holds the chisel, the hammer and the blank rune.
 */
package br.com.torsania.truperpg.blocks.rune_table;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.content.runas.RuneTier;

import net.minecraft.resources.Identifier;

public final class RuneEnchantedTableLayout {
    public static final Identifier GUI_TEXTURE =
            TrupeRpg.id("textures/gui/rune_enchanted_table/rune_enchanted_table.png");
    public static final Identifier SLOT_TEXTURE =
            TrupeRpg.id("textures/gui/rune_enchanted_table/enchantment_slot.png");
    public static final Identifier SLOT_HIGHLIGHTED_TEXTURE =
            TrupeRpg.id("textures/gui/rune_enchanted_table/enchantment_slot_highlighted.png");
    public static final Identifier SLOT_DISABLED_TEXTURE =
            TrupeRpg.id("textures/gui/rune_enchanted_table/enchantment_slot_disabled.png");
    public static final Identifier LEVEL_ONE_TEXTURE =
            TrupeRpg.id("textures/gui/rune_enchanted_table/level_one.png");
    public static final Identifier LEVEL_TWO_TEXTURE =
            TrupeRpg.id("textures/gui/rune_enchanted_table/level_two.png");
    public static final Identifier LEVEL_THREE_TEXTURE =
            TrupeRpg.id("textures/gui/rune_enchanted_table/level_three.png");
    public static final Identifier LEVEL_FOUR_TEXTURE =
            TrupeRpg.id("textures/gui/rune_enchanted_table/level_four.png");
    public static final Identifier LEVEL_FIVE_TEXTURE =
            TrupeRpg.id("textures/gui/rune_enchanted_table/level_five.png");
    public static final Identifier LEVEL_SIX_TEXTURE =
            TrupeRpg.id("textures/gui/rune_enchanted_table/level_six.png");

    /** Dimensoes da textura da GUI. */
    public static final int TEXTURE_WIDTH = 256;
    public static final int TEXTURE_HEIGHT = 256;

    /** Tamanho exibido da GUI e deslocamento da origem na textura. */
    public static final int GUI_WIDTH = TEXTURE_WIDTH;
    public static final int GUI_HEIGHT = TEXTURE_HEIGHT;
    /**
     * Origin of the embedded vanilla-style panel inside the texture; every player inventory and
     * hotbar position below is derived from it, so changing it moves all player slots together.
     */
    public static final int TEXTURE_OFFSET_X = 40;
    public static final int TEXTURE_OFFSET_Y = 24;

    /**
     * Pixel step between neighbouring inventory slots, used by playerInvX, playerInvY and hotbarX.
     */
    public static final int SLOT_SIZE = 18;

    /**
     * Indices must stay distinct and within 0..TABLE_SLOT_COUNT-1; the menu adds the table slots
     * in this order before the player inventory, so player slots start at menu index 3.
     */
    public static final int TABLE_SLOT_COUNT = 3;
    public static final int CHISEL_SLOT = 0;
    public static final int HAMMER_SLOT = 1;
    public static final int BLANK_RUNE_SLOT = 2;

    /** Posicao do slot do cinzel. */
    public static final int CHISEL_X = 56;
    public static final int CHISEL_Y = 41;
    /** Posicao do slot do martelo. */
    public static final int HAMMER_X = 82;
    public static final int HAMMER_Y = 41;
    /** Posicao do slot da runa em branco. */
    public static final int BLANK_RUNE_X = 70;
    public static final int BLANK_RUNE_Y = 66;

    public static final int OPTION_COUNT = 3;
    public static final int OPTION_X = 108;
    /** Posicao vertical de cada barra de opcao. */
    public static final int[] OPTION_Y = {35, 54, 73};
    public static final int OPTION_WIDTH = 94;
    public static final int OPTION_HEIGHT = 19;
    /**
     * Text starts 20px into a bar and stops 2px before its right edge, so optionTextMaxWidth gives
     * 94 - 20 - 2 = 72px.
     */
    public static final int OPTION_TEXT_LEFT = 20;
    public static final int OPTION_TEXT_RIGHT_PAD = 2;

    /** Painel vanilla 176px. */
    private static final int VANILLA_PANEL_WIDTH = 176;
    private static final int PLAYER_SLOT_LEFT = 8;
    /** Linhas 1–3 do inventario na textura vanilla. */
    private static final int PLAYER_INV_TOP_IN_PANEL = 84;
    /** Linha da hotbar na textura vanilla. */
    private static final int HOTBAR_TOP_IN_PANEL = 142;

    private static final int PLAYER_PANEL_ORIGIN_X = TEXTURE_OFFSET_X;
    private static final int PLAYER_PANEL_ORIGIN_Y = TEXTURE_OFFSET_Y;

    /** Posicao do inventario do jogador na GUI. */
    public static final int PLAYER_INV_LEFT = PLAYER_PANEL_ORIGIN_X + PLAYER_SLOT_LEFT;
    public static final int PLAYER_INV_TOP = PLAYER_PANEL_ORIGIN_Y + PLAYER_INV_TOP_IN_PANEL;
    public static final int HOTBAR_TOP = PLAYER_PANEL_ORIGIN_Y + HOTBAR_TOP_IN_PANEL;

    /** Diagnostico visual sobre os slots da runetable. */
    public static boolean DEBUG_SLOT_OVERLAY = false;

    private RuneEnchantedTableLayout() {
    }

    /**
     * Any index outside the three table slots maps to 0 instead of throwing, which places such a
     * slot at the GUI origin.
     */
    public static int tableSlotX(int slot) {
        return switch (slot) {
            case CHISEL_SLOT -> CHISEL_X;
            case HAMMER_SLOT -> HAMMER_X;
            case BLANK_RUNE_SLOT -> BLANK_RUNE_X;
            default -> 0;
        };
    }

    public static int tableSlotY(int slot) {
        return switch (slot) {
            case CHISEL_SLOT -> CHISEL_Y;
            case HAMMER_SLOT -> HAMMER_Y;
            case BLANK_RUNE_SLOT -> BLANK_RUNE_Y;
            default -> 0;
        };
    }

    /**
     * Column 8 gives 48 + 8 * 18 = 192; playerInvY row 2 gives 108 + 36 = 144.
     */
    public static int playerInvX(int col) {
        return PLAYER_INV_LEFT + col * SLOT_SIZE;
    }

    public static int playerInvY(int row) {
        return PLAYER_INV_TOP + row * SLOT_SIZE;
    }

    /**
     * The hotbar uses the same left edge and column step as the main inventory; only its top,
     * HOTBAR_TOP, differs.
     */
    public static int hotbarX(int col) {
        return PLAYER_INV_LEFT + col * SLOT_SIZE;
    }

    public static int optionTextMaxWidth() {
        return OPTION_WIDTH - OPTION_TEXT_LEFT - OPTION_TEXT_RIGHT_PAD;
    }

    /**
     * A null tier falls back to the first-level badge; each RuneTier constant in the switch maps
     * to its own texture.
     */
    public static Identifier levelTextureFor(RuneTier tier) {
        if (tier == null) {
            return LEVEL_ONE_TEXTURE;
        }
        return switch (tier) {
            case COMMON -> LEVEL_ONE_TEXTURE;
            case UNCOMMON -> LEVEL_TWO_TEXTURE;
            case RARE -> LEVEL_THREE_TEXTURE;
            case EPIC -> LEVEL_FOUR_TEXTURE;
            case LEGENDARY -> LEVEL_FIVE_TEXTURE;
            case ARTEFACT -> LEVEL_SIX_TEXTURE;
        };
    }
}
