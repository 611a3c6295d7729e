/*
 * Gives pixel offsets, relative to a container screen's left and top, for the artefact piece
 * toggles. Survival positions defer to CosArmorScreen's toggle column. Creative positions derive
 * from a 2x2 grid of armor slots. Piece indices 0–3 index ArtefactSlots.ARMOR, while survival rows
 * run the other way (row = 3 - piece).
 */
package br.com.torsania.truperpg.artefact.client;

import br.com.torsania.truperpg.artefact.ArtefactSlots;
import br.com.torsania.truperpg.cosarmor.client.CosArmorScreen;

import net.minecraft.world.entity.EquipmentSlot;

public final class ArtefactClientLayout {
    public static final int SLOT_SIZE = 18;
    public static final int PIECE_ICON_TEXTURE_SIZE = 16;
    /**
     * Integer division: 16 / 3 = 5, so icons are drawn 5 pixels square.
     */
    public static final int PIECE_ICON_SIZE = PIECE_ICON_TEXTURE_SIZE / 3;
    public static final int ARMOR_SLOT_X = 8;
    public static final int ARMOR_SLOT_Y = 8;
    public static final int CREATIVE_ARMOR_LEFT_X = 54;
    public static final int CREATIVE_ARMOR_RIGHT_X = 108;
    public static final int CREATIVE_ARMOR_TOP_Y = 6;
    public static final int CREATIVE_ARMOR_BOTTOM_Y = 33;

    /**
     * Negative, so subtracting it moves right-column toggles one pixel further right.
     */
    private static final int CREATIVE_RIGHT_TOGGLE_INSET = -1;

    private ArtefactClientLayout() {
    }

    public static EquipmentSlot armorSlot(int piece) {
        // No range check; a piece outside the ARMOR array throws an index exception.
        return ArtefactSlots.ARMOR[piece];
    }

    public static int survivalPieceToggleX() {
        return CosArmorScreen.primaryToggleX();
    }

    public static int survivalPieceToggleY(int row) {
        return CosArmorScreen.primaryToggleY(row);
    }

    public static int creativeArmorSlotX(int piece) {
        // Pieces 0 and 1 use the right column, pieces 2 and 3 the left; any other value falls to
        // the left column.
        return switch (piece) {
            case 0, 1 -> CREATIVE_ARMOR_RIGHT_X;
            case 2, 3 -> CREATIVE_ARMOR_LEFT_X;
            default -> CREATIVE_ARMOR_LEFT_X;
        };
    }

    public static int creativeArmorSlotY(int piece) {
        // Pieces 0 and 2 sit on the bottom row, pieces 1 and 3 on the top.
        return switch (piece) {
            case 0, 2 -> CREATIVE_ARMOR_BOTTOM_Y;
            case 1, 3 -> CREATIVE_ARMOR_TOP_Y;
            default -> CREATIVE_ARMOR_TOP_Y;
        };
    }

    /**
     * Left-column toggles sit just outside the slot's left edge (piece 3: 54 - 5 = 49).
     * Right-column toggles sit at its right edge (piece 0: 108 + 18 - 5 + 1 = 122).
     */
    public static int creativePieceToggleX(int piece) {
        int armorX = creativeArmorSlotX(piece);
        if (piece == 3 || piece == 2) {
            return armorX - PIECE_ICON_SIZE;
        }
        return armorX + SLOT_SIZE - PIECE_ICON_SIZE - CREATIVE_RIGHT_TOGGLE_INSET;
    }

    public static int creativePieceToggleY(int piece) {
        // Centres the icon on the slot: (18 - 5) / 2 = 6, so piece 0 lands at 33 + 6 = 39.
        return creativeArmorSlotY(piece) + (SLOT_SIZE - PIECE_ICON_SIZE) / 2;
    }

    public static int pieceToggleX(int piece, boolean creative) {
        return creative ? creativePieceToggleX(piece) : survivalPieceToggleX();
    }

    public static int pieceToggleY(int piece, boolean creative) {
        // Survival rows are flipped from piece indices, so piece 0 uses row 3.
        return creative ? creativePieceToggleY(piece) : survivalPieceToggleY(3 - piece);
    }
}
