/*
 * Defines a plain Item that records which suit type and which piece it belongs to. This lets other
 * code ask any stack which suit it is part of.
 */
package br.com.torsania.truperpg.content.suit;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemTrupeSuitArmor extends Item {

    private final TrupeSuitType suitType;
    private final TrupeSuitType.SuitPiece piece;

    public ItemTrupeSuitArmor(Item.Properties props, TrupeSuitType suitType, TrupeSuitType.SuitPiece piece) {
        super(props);
        this.suitType = suitType;
        this.piece = piece;
    }

    public TrupeSuitType suitType() {
        return suitType;
    }

    public TrupeSuitType.SuitPiece piece() {
        return piece;
    }

    /**
     * Returns null for any stack whose item is not a suit piece, so callers must check for null.
     */
    public static TrupeSuitType getSuitType(ItemStack stack) {
        if (stack.getItem() instanceof ItemTrupeSuitArmor suit) {
            return suit.suitType();
        }
        return null;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The durability bar is hidden because every suit piece is registered with the UNBREAKABLE
        // component.
        return false;
    }
}
