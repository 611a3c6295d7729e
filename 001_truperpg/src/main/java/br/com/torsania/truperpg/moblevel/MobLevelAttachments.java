/*
 * Registers a per-entity data attachment that holds a mob's MobLevelState, which is saved with the
 * entity and synced to clients. init must be given the mod event bus, or the deferred register
 * never runs.
 */
package br.com.torsania.truperpg.moblevel;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class MobLevelAttachments {
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "truperpg");

    /**
     * Mobs without stored data read MobLevelState.EMPTY as their default.
     */
    public static final Supplier<AttachmentType<MobLevelState>> MOB_LEVEL =
            ATTACHMENT_TYPES.register("mob_level", () ->
                    AttachmentType.builder(() -> MobLevelState.EMPTY)
                            .serialize(MobLevelState.MAP_CODEC)
                            .sync(MobLevelState.STREAM_CODEC)
                            .build());

    private MobLevelAttachments() {}

    public static void init(IEventBus modEventBus) {
        ATTACHMENT_TYPES.register(modEventBus);
    }
}
