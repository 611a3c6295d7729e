package br.com.torsania.truperpg.minions.client;

import net.minecraft.client.renderer.entity.ArmorStandRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

/**
 * The minion is an armor stand, so it is drawn as one: small, with the head, dyed armor and held
 * tool it is given, and its name above.
 */
public class MinionRenderer extends ArmorStandRenderer {

    public MinionRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
