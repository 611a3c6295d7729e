// Stand-in for NeoForge's ModelEvent (net.neoforged.neoforge.client.event): mod-bus events around model baking.
package net.neoforged.neoforge.client.event;

import java.util.function.Function;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModelEvent extends Event implements IModBusEvent {
    public static class ModifyBakingResult extends ModelEvent {
        private final ModelBakery.BakingResult bakingResult;
        private final Function<Identifier, TextureAtlasSprite> textureGetter;

        public ModifyBakingResult(ModelBakery.BakingResult bakingResult, Function<Identifier, TextureAtlasSprite> textureGetter) {
            this.bakingResult = bakingResult;
            this.textureGetter = textureGetter;
        }

        public ModelBakery.BakingResult getBakingResult() {
            return bakingResult;
        }

        public Function<Identifier, TextureAtlasSprite> getTextureGetter() {
            return textureGetter;
        }
    }
}
