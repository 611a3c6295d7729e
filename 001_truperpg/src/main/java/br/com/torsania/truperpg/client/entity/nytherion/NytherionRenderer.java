/*
 * Draws EntityNytherion through GeckoLib, giving each renderer its own NytherionModel and using
 * the plain living-entity render state with no extra render behaviour.
 */
package br.com.torsania.truperpg.client.entity.nytherion;

import br.com.torsania.truperpg.content.entity.nytherion.EntityNytherion;

import com.geckolib.renderer.GeoEntityRenderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class NytherionRenderer extends GeoEntityRenderer<EntityNytherion, LivingEntityRenderState> {

	public NytherionRenderer(EntityRendererProvider.Context context) {
		super(context, new NytherionModel());
	}
}
