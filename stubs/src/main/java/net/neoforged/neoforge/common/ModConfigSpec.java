// Stand-in for NeoForge's ModConfigSpec (net.neoforged.neoforge.common): a list of commented, defaulted config values.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    // Puts the default (and the comment) where an entry is absent or not valid; true when anything changed.
    public boolean correct(CommentedConfig config) {
        boolean changed = false;
        for (ConfigValue<?> value : values) {
            if (!value.accepts(config.get(value.path))) {
                config.set(value.path, value.defaultValue);
                changed = true;
            }
            if (value.comment.length > 0) {
                config.setComment(value.path, String.join("\n", value.comment));
            }
        }
        return changed;
    }

    public void acceptConfig(CommentedConfig config) {
        for (ConfigValue<?> value : values) {
            value.load(config.get(value.path));
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = new String[0];

        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = new String[0];
            return value;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(path, comment, defaultValue));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, comment, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, comment, defaultValue, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final String[] comment;
        private final T defaultValue;
        private volatile T value;

        ConfigValue(String path, String[] comment, T defaultValue) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
        }

        @Override
        public T get() {
            // Before acceptConfig has loaded a value, this stub gives the default, while NeoForge
            // throws IllegalStateException for a config that is not yet loaded.
            return value != null ? value : defaultValue;
        }

        boolean accepts(Object raw) {
            return raw != null && defaultValue.getClass().isInstance(raw);
        }

        @SuppressWarnings("unchecked")
        void load(Object raw) {
            value = (T) raw;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, String[] comment, boolean defaultValue) {
            super(path, comment, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, String[] comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean accepts(Object raw) {
            return raw instanceof Number number && number.longValue() >= min && number.longValue() <= max;
        }

        @Override
        void load(Object raw) {
            super.load(((Number) raw).intValue());
        }
    }
}
