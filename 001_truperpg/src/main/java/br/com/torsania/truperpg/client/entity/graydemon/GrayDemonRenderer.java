/*
 * Draws EntityGrayDemon through GeckoLib, giving each renderer its own GrayDemonModel and using
 * the plain living-entity render state with no extra render behaviour.
 */
package br.com.torsania.truperpg.client.entity.graydemon;

import br.com.torsania.truperpg.content.entity.graydemon.EntityGrayDemon;

import com.geckolib.renderer.GeoEntityRenderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class GrayDemonRenderer extends GeoEntityRenderer<EntityGrayDemon, LivingEntityRenderState> {

	public GrayDemonRenderer(EntityRendererProvider.Context context) {
		super(context, new GrayDemonModel());
	}
}
