/*
 * Tells GeckoLib to derive the model, texture and animation resource paths for EntityGrayDemon
 * from the mod's gray_demon id.
 */
package br.com.torsania.truperpg.client.entity.graydemon;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.content.entity.graydemon.EntityGrayDemon;

import com.geckolib.model.DefaultedEntityGeoModel;

public class GrayDemonModel extends DefaultedEntityGeoModel<EntityGrayDemon> {

	public GrayDemonModel() {
		super(TrupeRpg.id("gray_demon"));
	}
}
