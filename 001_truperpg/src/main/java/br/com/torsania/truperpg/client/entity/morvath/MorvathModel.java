/*
 * Tells GeckoLib to derive the model, texture and animation paths for EntityMorvath from the mod's
 * morvath id.
 */
package br.com.torsania.truperpg.client.entity.morvath;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.content.entity.morvath.EntityMorvath;

import com.geckolib.model.DefaultedEntityGeoModel;

public class MorvathModel extends DefaultedEntityGeoModel<EntityMorvath> {

	public MorvathModel() {
		super(TrupeRpg.id("morvath"));
	}
}
