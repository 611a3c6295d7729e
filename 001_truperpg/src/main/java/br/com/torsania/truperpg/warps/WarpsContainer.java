package br.com.torsania.truperpg.warps;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/** 27 slots inertes com os tokens de warp do menu. */
public final class WarpsContainer extends SimpleContainer {

    /**
     * Three rows of nine. WarpsScreen treats menu slot indices below SIZE as warp slots.
     */
    public static final int SIZE = 27;

    public WarpsContainer() {
        super(SIZE);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // tokens são só ícones pra clicar nos destinos — nada pode ser inserido.
        return false;
    }

    /**
     * Later changes to the caller's stack do not alter the stored token.
     */
    @Override
    public void setItem(int slot, ItemStack stack) {
        // guarda sempre uma cópia, nunca a instância recebida.
        super.setItem(slot, stack.copy());
    }
}
