/*
 * Draws EntityMorvath through GeckoLib, giving each renderer its own MorvathModel and using the
 * plain living-entity render state with no extra render behaviour.
 */
package br.com.torsania.truperpg.client.entity.morvath;

import br.com.torsania.truperpg.content.entity.morvath.EntityMorvath;

import com.geckolib.renderer.GeoEntityRenderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class MorvathRenderer extends GeoEntityRenderer<EntityMorvath, LivingEntityRenderState> {

	public MorvathRenderer(EntityRendererProvider.Context context) {
		super(context, new MorvathModel());
	}
}
