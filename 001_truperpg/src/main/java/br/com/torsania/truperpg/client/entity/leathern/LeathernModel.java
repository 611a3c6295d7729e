/*
 * Tells GeckoLib to derive the model, texture and animation resource paths for EntityLeathern from
 * the mod's leathern id.
 */
package br.com.torsania.truperpg.client.entity.leathern;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.content.entity.leathern.EntityLeathern;

import com.geckolib.model.DefaultedEntityGeoModel;

public class LeathernModel extends DefaultedEntityGeoModel<EntityLeathern> {

	public LeathernModel() {
		super(TrupeRpg.id("leathern"));
	}
}
