package br.com.torsania.truperpg.client.weapons;

import net.minecraft.client.renderer.entity.state.ThrownTridentRenderState;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Estado de renderizacao do tridente lancado Trupe utilizado pelo renderer proprio.
 */
@OnlyIn(Dist.CLIENT)
public class TrupeThrownTridentRenderState extends ThrownTridentRenderState {
    /**
     * Item carregado pela entidade no momento da extracao de estado.
     */
    public ItemStack weaponStack = ItemStack.EMPTY;

    /**
     * Indica se o tridente esta fixado no chao.
     */
    public boolean inGround;
}
