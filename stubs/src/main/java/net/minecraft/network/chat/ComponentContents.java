// Stand-in for Minecraft's ComponentContents (net.minecraft.network.chat): a component's own text, literal or a translation key with args.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.stream.Collectors;

public interface ComponentContents {
    String getString();

    record Literal(String text) implements ComponentContents {
        public String getString() {
            return text;
        }

        @Override
        public String toString() {
            return "literal{" + text + "}";
        }
    }

    record Translatable(String key, Object[] args) implements net.minecraft.network.chat.contents.TranslatableContents {
        public String getString() {
            return args.length == 0 ? key : key + Arrays.stream(args)
                    .map(a -> a instanceof Component c ? c.getString() : String.valueOf(a))
                    .collect(Collectors.joining(", ", "[", "]"));
        }

        @Override
        public String toString() {
            return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
        }

        public String getKey() {
            return key;
        }
    }
}
