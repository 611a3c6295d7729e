package br.com.torsania.truperpg.trade;

/**
 * Layout visual estilo Minecraft vanilla (176x166).
 */
public final class TradeLayout {
	/**
	 * The texture sheet is 256x256, while the panel drawn from it is 176x166. Blits must pass the
	 * sheet size, not the panel size.
	 */
	public static final int TEXTURE_WIDTH = 256;
	public static final int TEXTURE_HEIGHT = 256;
	public static final int GUI_WIDTH = 176;
	public static final int GUI_HEIGHT = 166;
	/** Offset na textura (canto esquerdo do 176x166 no painel 256x256). */
	public static final int TEXTURE_OFFSET_X = 0;
	public static final int TEXTURE_OFFSET_Y = 0;

	// Slots de oferta (18px) — canto superior esquerdo
	public static final int SLOT_SIZE = 18;
	public static final int OFFER_LEFT = 8;
	public static final int OFFER_TOP = 8;
	/**
	 * The partner grid starts at x 117. With 18px slots, column 2 starts at 153 and ends at 171,
	 * inside the 176 width.
	 */
	public static final int PARTNER_LEFT = 117;
	public static final int PARTNER_TOP = 8;

	// Campo numerico de moedas
	public static final int COIN_FIELD_W = 50;
	public static final int COIN_FIELD_H = 16;
	/**
	 * The field spans x 63 to 113, between the OK button (8 to 60) and the cancel button (117 to
	 * 169).
	 */
	public static final int COIN_FIELD_X = 63;
	public static final int COIN_FIELD_Y = 62;
	/** Quantidade de moedas atual (propria) acima do campo editavel. */
	public static final int SELF_COIN_DISPLAY_Y = 18;
	/** Moedas do parceiro. */
	public static final int PARTNER_COIN_DISPLAY_Y = 36;

	// Botoes estilo vanilla
	public static final int OK_BUTTON_X = 8;
	public static final int OK_BUTTON_Y = 60;
	public static final int OK_BUTTON_W = 52;
	public static final int OK_BUTTON_H = 18;
	public static final int CANCEL_BUTTON_X = 117;
	public static final int CANCEL_BUTTON_Y = 60;
	public static final int CANCEL_BUTTON_W = 52;
	public static final int CANCEL_BUTTON_H = 18;

	// Inventario do jogador
	public static final int PLAYER_INV_TOP = 84;
	/**
	 * Three inventory rows from y 84 end at 138, which leaves a 4px gap above the hotbar.
	 */
	public static final int HOTBAR_TOP = 142;

	/**
	 * Converts panel-relative coordinates to texture UVs. With both offsets at 0 they are equal.
	 */
	public static int textureX(int guiX) {
		return TEXTURE_OFFSET_X + guiX;
	}

	public static int textureY(int guiY) {
		return TEXTURE_OFFSET_Y + guiY;
	}

	/**
	 * Slot origin for a grid column, for example column 2 gives 8 + 2 * 18 = 44.
	 */
	public static int offerX(int col) {
		return OFFER_LEFT + col * SLOT_SIZE;
	}

	public static int offerY(int row) {
		return OFFER_TOP + row * SLOT_SIZE;
	}

	public static int partnerX(int col) {
		return PARTNER_LEFT + col * SLOT_SIZE;
	}

	public static int partnerY(int row) {
		return PARTNER_TOP + row * SLOT_SIZE;
	}

	/**
	 * The player inventory and hotbar share the offer grid's left edge at x 8.
	 */
	public static int playerInvX(int col) {
		return OFFER_LEFT + col * SLOT_SIZE;
	}

	public static int playerInvY(int row) {
		return PLAYER_INV_TOP + row * SLOT_SIZE;
	}

	public static int hotbarX(int col) {
		return OFFER_LEFT + col * SLOT_SIZE;
	}

	private TradeLayout() {
	}
}
