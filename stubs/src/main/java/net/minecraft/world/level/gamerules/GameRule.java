// Stand-in for Minecraft's GameRule (net.minecraft.world.level.gamerules): a named rule with a default and a parser.
package net.minecraft.world.level.gamerules;

import com.mojang.serialization.DataResult;
import java.util.function.Function;
import net.minecraft.resources.Identifier;

public final class GameRule<T> {
    private final Identifier id;
    private final T defaultValue;
    private final Function<String, DataResult<T>> parser;

    public GameRule(Identifier id, T defaultValue, Function<String, DataResult<T>> parser) {
        this.id = id;
        this.defaultValue = defaultValue;
        this.parser = parser;
    }

    public Identifier getIdentifier() {
        return id;
    }

    public T defaultValue() {
        return defaultValue;
    }

    public DataResult<T> deserialize(String value) {
        return parser.apply(value);
    }
}
