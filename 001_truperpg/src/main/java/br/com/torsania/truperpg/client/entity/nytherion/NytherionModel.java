/*
 * Tells GeckoLib to derive the model, texture and animation resource paths for EntityNytherion
 * from the mod's nytherion id.
 */
package br.com.torsania.truperpg.client.entity.nytherion;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.content.entity.nytherion.EntityNytherion;

import com.geckolib.model.DefaultedEntityGeoModel;

public class NytherionModel extends DefaultedEntityGeoModel<EntityNytherion> {

	public NytherionModel() {
		super(TrupeRpg.id("nytherion"));
	}
}
