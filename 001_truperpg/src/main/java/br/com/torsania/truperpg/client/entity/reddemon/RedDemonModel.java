/*
 * Tells GeckoLib to derive the model, texture and animation resource paths for EntityRedDemon from
 * the mod's red_demon id.
 */
package br.com.torsania.truperpg.client.entity.reddemon;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.content.entity.reddemon.EntityRedDemon;

import com.geckolib.model.DefaultedEntityGeoModel;

public class RedDemonModel extends DefaultedEntityGeoModel<EntityRedDemon> {

	public RedDemonModel() {
		super(TrupeRpg.id("red_demon"));
	}
}
