package br.com.torsania.truperpg.warps;

import net.minecraft.world.item.Item;

/** Token de warp: só o ícone de um destino no menu de warps. */
public class WarpTokenItem extends Item {

    public WarpTokenItem(Item.Properties properties) {
        super(properties);
    }
}
