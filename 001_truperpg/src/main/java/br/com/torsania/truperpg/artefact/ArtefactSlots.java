/*
 * Fixed layout constants and coordinate helpers for the artefact storage screen: a 9×3 grid of
 * 18-pixel slots above the player's main inventory and hotbar, plus the mapping from an armor
 * piece index (0 feet through 3 head, in ARMOR order) to its inventory slot and screen title.
 */
package br.com.torsania.truperpg.artefact;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;

public final class ArtefactSlots {

	public static final int SLOT_SIZE = 18;
	public static final int COUNT = 27;
	public static final int GRID_COLS = 9;
	public static final int GRID_ROWS = 3;

	public static final int CONTAINER_LEFT = 8;
	public static final int CONTAINER_TOP = 18;
	public static final int GUI_WIDTH = 176;
	public static final int GUI_HEIGHT = 168;
	public static final int PLAYER_INV_TOP = 84;
	public static final int HOTBAR_TOP = 142;

	public static final EquipmentSlot[] ARMOR = {
			EquipmentSlot.FEET,
			EquipmentSlot.LEGS,
			EquipmentSlot.CHEST,
			EquipmentSlot.HEAD,
	};

	private static final String[] PIECE_TITLE_KEYS = {
			"truperpg.artefact.storage.feet",
			"truperpg.artefact.storage.legs",
			"truperpg.artefact.storage.chest",
			"truperpg.artefact.storage.head",
	};

	private ArtefactSlots() {
	}

	public static int artefactX(int index) {
		// Column is index % 9 and row is index / 9; for example, index 10 is column 1, row 1, so x
		// = 8 + 18 = 26 and artefactY gives 18 + 18 = 36.
		return CONTAINER_LEFT + index % GRID_COLS * SLOT_SIZE;
	}

	public static int artefactY(int index) {
		return CONTAINER_TOP + index / GRID_COLS * SLOT_SIZE;
	}

	public static int playerInvX(int col) {
		return CONTAINER_LEFT + col * SLOT_SIZE;
	}

	public static int playerInvY(int row) {
		return PLAYER_INV_TOP + row * SLOT_SIZE;
	}

	public static int hotbarX(int col) {
		return CONTAINER_LEFT + col * SLOT_SIZE;
	}

	/**
	 * Pieces 0..3 map to player inventory indices 36..39, the armor slots after the 36 main and
	 * hotbar slots, in the same feet-to-head order as ARMOR.
	 */
	public static int inventoryIndex(int piece) {
		return 36 + piece;
	}

	public static boolean isValidPiece(int piece) {
		return piece >= 0 && piece < ARMOR.length;
	}

	/**
	 * An out-of-range piece gets the generic title key instead of indexing past PIECE_TITLE_KEYS.
	 */
	public static Component pieceTitle(int piece) {
		if (!isValidPiece(piece)) {
			return Component.translatable("truperpg.artefact.title");
		}
		return Component.translatable(PIECE_TITLE_KEYS[piece]);
	}
}
