/*
 * Tells GeckoLib to derive the model, texture and animation resource paths for EntityVorthanox
 * from the mod's vorthanox id.
 */
package br.com.torsania.truperpg.client.entity.vorthanox;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.content.entity.vorthanox.EntityVorthanox;

import com.geckolib.model.DefaultedEntityGeoModel;

public class VorthanoxModel extends DefaultedEntityGeoModel<EntityVorthanox> {

	public VorthanoxModel() {
		super(TrupeRpg.id("vorthanox"));
	}
}
