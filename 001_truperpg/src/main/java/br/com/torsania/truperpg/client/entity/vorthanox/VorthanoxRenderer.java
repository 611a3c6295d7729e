/*
 * Draws EntityVorthanox through GeckoLib, giving each renderer its own VorthanoxModel and using
 * the plain living-entity render state with no extra render behaviour.
 */
package br.com.torsania.truperpg.client.entity.vorthanox;

import br.com.torsania.truperpg.content.entity.vorthanox.EntityVorthanox;

import com.geckolib.renderer.GeoEntityRenderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class VorthanoxRenderer extends GeoEntityRenderer<EntityVorthanox, LivingEntityRenderState> {

	public VorthanoxRenderer(EntityRendererProvider.Context context) {
		super(context, new VorthanoxModel());
	}
}
