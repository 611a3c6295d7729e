// Stand-in for Minecraft's ContextMap (net.minecraft.util.context): typed parameters by key.
package net.minecraft.util.context;

import java.util.HashMap;
import java.util.Map;

public class ContextMap {
    private final Map<ContextKey<?>, Object> params;

    private ContextMap(Map<ContextKey<?>, Object> params) {
        this.params = params;
    }

    @SuppressWarnings("unchecked")
    public <T> T getOptional(ContextKey<T> key) {
        return (T) params.get(key);
    }

    public static class Builder {
        private final Map<ContextKey<?>, Object> params = new HashMap<>();

        public <T> Builder withParameter(ContextKey<T> key, T value) {
            params.put(key, value);
            return this;
        }

        public ContextMap create(ContextKeySet keySet) {
            // Only required keys are checked; Minecraft also rejects keys outside the set's
            // allowed ones.
            for (ContextKey<?> key : keySet.required()) {
                if (!params.containsKey(key)) {
                    throw new IllegalArgumentException("Missing required parameter " + key.name());
                }
            }
            return new ContextMap(Map.copyOf(params));
        }
    }
}
