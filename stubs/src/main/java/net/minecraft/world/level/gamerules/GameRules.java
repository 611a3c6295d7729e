// Stand-in for Minecraft's GameRules (net.minecraft.world.level.gamerules): the known rules and a level's values for them.
package net.minecraft.world.level.gamerules;

import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final List<GameRule<?>> RULES = new ArrayList<>();
    public static final GameRule<Boolean> KEEP_INVENTORY = register("keep_inventory", false);

    private final Map<GameRule<?>, Object> values = new HashMap<>();

    private static GameRule<Boolean> register(String name, boolean defaultValue) {
        GameRule<Boolean> rule = new GameRule<>(Identifier.withDefaultNamespace(name), defaultValue,
                s -> s.equals("true") || s.equals("false") ? DataResult.success(Boolean.parseBoolean(s))
                        : DataResult.error(() -> "Not a boolean: " + s));
        RULES.add(rule);
        return rule;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        return (T) values.getOrDefault(rule, rule.defaultValue());
    }

    public <T> void set(GameRule<T> rule, T value) {
        values.put(rule, value);
    }

    /**
     * The server argument is ignored here, so nothing reacts to the change, unlike Minecraft,
     * which uses the server to act on the changed rule.
     */
    public <T> void set(GameRule<T> rule, T value, MinecraftServer server) {
        set(rule, value);
    }

    public void visitGameRuleTypes(GameRuleTypeVisitor visitor) {
        RULES.forEach(visitor::visit);
    }
}
