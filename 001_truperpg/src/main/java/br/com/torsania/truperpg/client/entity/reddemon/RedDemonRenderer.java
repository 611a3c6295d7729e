/*
 * Draws EntityRedDemon through GeckoLib, giving each renderer its own RedDemonModel and using the
 * plain living-entity render state with no extra render behaviour.
 */
package br.com.torsania.truperpg.client.entity.reddemon;

import br.com.torsania.truperpg.content.entity.reddemon.EntityRedDemon;

import com.geckolib.renderer.GeoEntityRenderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class RedDemonRenderer extends GeoEntityRenderer<EntityRedDemon, LivingEntityRenderState> {

	public RedDemonRenderer(EntityRendererProvider.Context context) {
		super(context, new RedDemonModel());
	}
}
