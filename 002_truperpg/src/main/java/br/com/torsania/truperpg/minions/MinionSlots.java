/*
 * Holds the fixed pixel layout of the minion inventory screen and the index layout of its ten
 * equipment slots. Indices run left artifacts 0-2, left tools 3-4, right tools 5-6 and right
 * artifacts 7-9, each start being the previous start plus its count. equipmentX and equipmentY
 * turn an index into a screen position, while isArtifactSlot and isToolSlot classify it. Player
 * inventory and hotbar positions come from centring a 176-pixel-wide panel inside the 256-pixel
 * GUI.
 */
package br.com.torsania.truperpg.minions;

import br.com.torsania.truperpg.TrupeRpg;

import net.minecraft.resources.Identifier;

public final class MinionSlots {
    public static final Identifier GUI_TEXTURE = TrupeRpg.id("textures/gui/minions/minionsinventory.png");
    public static final int TEXTURE_WIDTH = 256;
    public static final int TEXTURE_HEIGHT = 256;
    public static final int GUI_WIDTH = 256;
    public static final int GUI_HEIGHT = 256;

    public static final int SLOT_SIZE = 18;
    public static final int ARTIFACT_LEFT_COUNT = 3;
    public static final int TOOL_LEFT_COUNT = 2;
    public static final int TOOL_RIGHT_COUNT = 2;
    public static final int ARTIFACT_RIGHT_COUNT = 3;
    /**
     * Sums to 10, and every slot range below is built from these counts, so changing one count
     * shifts all later start indices.
     */
    public static final int EQUIPMENT_COUNT = ARTIFACT_LEFT_COUNT + TOOL_LEFT_COUNT + TOOL_RIGHT_COUNT + ARTIFACT_RIGHT_COUNT;
    public static final int TOTAL_COUNT = EQUIPMENT_COUNT;

    public static final int ARTIFACT_LEFT_START = 0;
    public static final int TOOL_LEFT_START = ARTIFACT_LEFT_START + ARTIFACT_LEFT_COUNT;
    public static final int TOOL_RIGHT_START = TOOL_LEFT_START + TOOL_LEFT_COUNT;
    public static final int ARTIFACT_RIGHT_START = TOOL_RIGHT_START + TOOL_RIGHT_COUNT;

    /**
     * Left mutable, unlike the rest of the layout, so its value can be changed while the game
     * runs.
     */
    public static boolean DEBUG_SLOT_OVERLAY = false;

    public static final int TEXTURE_OFFSET_X = 40;
    public static final int TEXTURE_OFFSET_Y = 24;

    public static final int LEFT_ARTIFACT_X = 48;
    /**
     * Each Y array holds one entry per slot of its group in slot order, so its length must match
     * that group's count or equipmentY indexes past the end.
     */
    public static final int[] LEFT_ARTIFACT_Y = {42, 60, 78};
    public static final int LEFT_TOOL_X = 74;
    public static final int[] LEFT_TOOL_Y = {48, 72};

    public static final int RIGHT_TOOL_X = 166;
    public static final int[] RIGHT_TOOL_Y = {48, 72};
    public static final int RIGHT_ARTIFACT_X = 192;
    public static final int[] RIGHT_ARTIFACT_Y = {42, 60, 78};

    public static final int UPGRADE_BUTTON_X = 100;
    public static final int UPGRADE_BUTTON_Y = 85;
    public static final int UPGRADE_BUTTON_WIDTH = 55;
    public static final int UPGRADE_BUTTON_HEIGHT = 18;

    public static final int INFO_PANEL_CENTER_X = 168;
    public static final int INFO_PANEL_LEFT = 100;
    public static final int INFO_PANEL_TOP = 37;                        // início real da faixa de informações
    public static final int INFO_PANEL_BOTTOM = 81;                     // fim real da faixa antes da divisória dos inventários
    public static final int INFO_BLOCK_HEIGHT = 12;
    public static final int INFO_LABEL_VALUE_GAP = 6;
    public static final int INFO_OWNER_BLOCK_Y   = INFO_PANEL_TOP;           // 37
    public static final int INFO_LEVEL_BLOCK_Y   = INFO_PANEL_TOP + 12;      // 49
    public static final int INFO_ACTIONS_BLOCK_Y = INFO_PANEL_TOP + 24;      // 61
    public static final int INFO_COST_BLOCK_Y    = INFO_PANEL_TOP + 36;      // 73

    // Compatibilidade retroativa para referências antigas.
    @Deprecated public static final int INFO_LINE_HEIGHT = INFO_BLOCK_HEIGHT;
    @Deprecated public static final int INFO_PROFESSION_Y = INFO_OWNER_BLOCK_Y;
    @Deprecated public static final int INFO_LEVEL_Y = INFO_LEVEL_BLOCK_Y;
    @Deprecated public static final int INFO_ACTIONS_Y = INFO_ACTIONS_BLOCK_Y;
    @Deprecated public static final int INFO_COST_Y = INFO_COST_BLOCK_Y;
    /**
     * Several legacy names resolve to INFO_COST_BLOCK_Y, so moving the cost block moves all of
     * them.
     */
    @Deprecated public static final int INFO_BONUS_Y = INFO_COST_BLOCK_Y;
    @Deprecated public static final int INFO_UPGRADE_Y = INFO_COST_BLOCK_Y;
    @Deprecated public static final int INFO_NEXT_Y = INFO_COST_BLOCK_Y;
    @Deprecated public static final int INFO_CHEST_Y = INFO_COST_BLOCK_Y;
    @Deprecated public static final int INFO_TEXT_X = INFO_PANEL_CENTER_X;
    @Deprecated public static final int STATS_TEXT_X = INFO_TEXT_X;
    @Deprecated public static final int STATS_TEXT_Y = INFO_OWNER_BLOCK_Y;
    @Deprecated public static final int INFO_COINS_Y = INFO_COST_BLOCK_Y;
    @Deprecated public static final int COIN_TEXT_X = INFO_PANEL_CENTER_X;
    @Deprecated public static final int COIN_TEXT_Y = INFO_COINS_Y;
    @Deprecated public static final int CHEST_TEXT_X = INFO_PANEL_CENTER_X;
    @Deprecated public static final int CHEST_TEXT_Y = INFO_COST_BLOCK_Y;

    private static final int VANILLA_PANEL_WIDTH = 176;
    private static final int PLAYER_SLOT_LEFT = 8;
    private static final int PLAYER_INV_TOP_IN_PANEL = 84;
    private static final int HOTBAR_TOP_IN_PANEL = 142;
    /**
     * (256 - 176) / 2 = 40 centres the player panel, so its slots start at 40 + 8 = 48 across, 24
     * + 84 = 108 down for the inventory and 24 + 142 = 166 down for the hotbar.
     */
    private static final int PLAYER_PANEL_ORIGIN_X = (GUI_WIDTH - VANILLA_PANEL_WIDTH) / 2;
    private static final int PLAYER_PANEL_ORIGIN_Y = 24;

    public static final int PLAYER_INV_LEFT = PLAYER_PANEL_ORIGIN_X + PLAYER_SLOT_LEFT;
    public static final int PLAYER_INV_TOP = PLAYER_PANEL_ORIGIN_Y + PLAYER_INV_TOP_IN_PANEL;
    public static final int HOTBAR_TOP = PLAYER_PANEL_ORIGIN_Y + HOTBAR_TOP_IN_PANEL;

    private MinionSlots() {
    }

    /**
     * Compares the index against each group's exclusive end in turn, so any value below 3,
     * negatives included, maps to the left artifact column, and anything from 7 up maps to the
     * right one. For example, slot 4 is not below 3 but is below 5, which gives 74.
     */
    public static int equipmentX(int slot) {
        if (slot < ARTIFACT_LEFT_START + ARTIFACT_LEFT_COUNT) {
            return LEFT_ARTIFACT_X;
        }
        if (slot < TOOL_LEFT_START + TOOL_LEFT_COUNT) {
            return LEFT_TOOL_X;
        }
        if (slot < TOOL_RIGHT_START + TOOL_RIGHT_COUNT) {
            return RIGHT_TOOL_X;
        }
        return RIGHT_ARTIFACT_X;
    }

    /**
     * Uses the same group tests as equipmentX and subtracts the group start to index its array, so
     * slot 6 gives RIGHT_TOOL_Y[1] = 72. Only 0-9 are valid: a negative index, or one of 10 or
     * more, throws ArrayIndexOutOfBoundsException.
     */
    public static int equipmentY(int slot) {
        if (slot < ARTIFACT_LEFT_START + ARTIFACT_LEFT_COUNT) {
            return LEFT_ARTIFACT_Y[slot];
        }
        if (slot < TOOL_LEFT_START + TOOL_LEFT_COUNT) {
            return LEFT_TOOL_Y[slot - TOOL_LEFT_START];
        }
        if (slot < TOOL_RIGHT_START + TOOL_RIGHT_COUNT) {
            return RIGHT_TOOL_Y[slot - TOOL_RIGHT_START];
        }
        return RIGHT_ARTIFACT_Y[slot - ARTIFACT_RIGHT_START];
    }

    /**
     * Steps by a literal 18, equal to SLOT_SIZE: column 0 is at 48 and column 8 is at 48 + 144 =
     * 192.
     */
    public static int playerInvX(int col) {
        return PLAYER_INV_LEFT + col * 18;
    }

    public static int playerInvY(int row) {
        return PLAYER_INV_TOP + row * 18;
    }

    /**
     * Same formula as playerInvX, because hotbar columns line up with inventory columns; the
     * hotbar row uses HOTBAR_TOP directly.
     */
    public static int hotbarX(int col) {
        return PLAYER_INV_LEFT + col * 18;
    }

    /**
     * Bounds-checked at both ends, so unlike equipmentX an out-of-range index gives false here and
     * in isToolSlot.
     */
    public static boolean isArtifactSlot(int slot) {
        return slot >= ARTIFACT_LEFT_START && slot < ARTIFACT_LEFT_START + ARTIFACT_LEFT_COUNT
                || slot >= ARTIFACT_RIGHT_START && slot < ARTIFACT_RIGHT_START + ARTIFACT_RIGHT_COUNT;
    }

    public static boolean isToolSlot(int slot) {
        return slot >= TOOL_LEFT_START && slot < TOOL_LEFT_START + TOOL_LEFT_COUNT
                || slot >= TOOL_RIGHT_START && slot < TOOL_RIGHT_START + TOOL_RIGHT_COUNT;
    }
}
