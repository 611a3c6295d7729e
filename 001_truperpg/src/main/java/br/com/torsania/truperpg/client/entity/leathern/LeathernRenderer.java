/*
 * Draws EntityLeathern through GeckoLib, giving each renderer its own LeathernModel and using the
 * plain living-entity render state with no extra render behaviour.
 */
package br.com.torsania.truperpg.client.entity.leathern;

import br.com.torsania.truperpg.content.entity.leathern.EntityLeathern;

import com.geckolib.renderer.GeoEntityRenderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class LeathernRenderer extends GeoEntityRenderer<EntityLeathern, LivingEntityRenderState> {

	public LeathernRenderer(EntityRendererProvider.Context context) {
		super(context, new LeathernModel());
	}
}
