// Stand-in for NeoForge's RegisterSpecialModelRendererEvent (net.neoforged.neoforge.client.event): maps ids to special item renderer codecs.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterSpecialModelRendererEvent extends Event implements IModBusEvent {
    private final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked>> codecs = new LinkedHashMap<>();

    public void register(Identifier id, MapCodec<? extends SpecialModelRenderer.Unbaked> codec) {
        codecs.put(id, codec);
    }

    /** The codecs registered, by id, as the host keeps them for the item models that name them. */
    public Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked>> codecs() {
        return codecs;
    }
}
