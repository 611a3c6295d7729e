// Stand-in for GeckoLib's DefaultedEntityGeoModel (com.geckolib.model): an entity model whose geometry, texture and animations come from one id.
package com.geckolib.model;

import net.minecraft.resources.Identifier;

public class DefaultedEntityGeoModel<T> {
    private final Identifier assetId;

    public DefaultedEntityGeoModel(Identifier assetId) {
        this.assetId = assetId;
    }
}
