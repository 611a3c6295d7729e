/*
 * Immutable per-mob level data that can be saved through MAP_CODEC and sent over the network
 * through STREAM_CODEC. A level below 0 marks a mob that has no level yet, and the factories
 * normalize a null buff id to an empty string.
 */
package br.com.torsania.truperpg.moblevel;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Estado sincronizado de nivel por mob. {@code buffSourceId} e {@code ""} quando nao ha variante de buff.
 */
public record MobLevelState(int level, int appliedLevel, String buffSourceId) {

    /**
     * A level of -1 makes initialized() return false.
     */
    public static final MobLevelState EMPTY = new MobLevelState(-1, -1, "");

    /**
     * buff_source_id is optional and decodes as an empty string when absent, while level and
     * applied_level are required.
     */
    public static final MapCodec<MobLevelState> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        Codec.INT.fieldOf("level").forGetter(MobLevelState::level),
        Codec.INT.fieldOf("applied_level").forGetter(MobLevelState::appliedLevel),
        Codec.STRING.optionalFieldOf("buff_source_id", "").forGetter(MobLevelState::buffSourceId)
    ).apply(instance, MobLevelState::new));

    /**
     * Fields are written as two varints and then a UTF-8 string, and they are read back in that
     * same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MobLevelState> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT,
        MobLevelState::level,
        ByteBufCodecs.VAR_INT,
        MobLevelState::appliedLevel,
        ByteBufCodecs.STRING_UTF8,
        MobLevelState::buffSourceId,
        MobLevelState::new
    );

    public boolean initialized() {
        return level >= 0;
    }

    public boolean hasBuffVariant() {
        return buffSourceId != null && !buffSourceId.isBlank();
    }

    /**
     * Keeps level and the buff id unchanged and replaces only appliedLevel.
     */
    public MobLevelState withAppliedLevel(int applied) {
        return new MobLevelState(level, applied, buffSourceId == null ? "" : buffSourceId);
    }

    public static MobLevelState spawned(int level) {
        return spawned(level, "");
    }

    /**
     * Sets both level and appliedLevel to the same sanitized value.
     */
    public static MobLevelState spawned(int level, String buffSourceId) {
        int sanitized = MobLevelConstants.sanitizeLevel(level);
        return new MobLevelState(sanitized, sanitized, buffSourceId == null ? "" : buffSourceId);
    }
}
