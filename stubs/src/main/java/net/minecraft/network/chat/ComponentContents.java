// Stand-in for Minecraft's ComponentContents (net.minecraft.network.chat): a component's own text, literal or a translation key with args.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;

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
        private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

        // The key's text with the args filled in: %s takes the next one, %1$s the first, %% is a percent sign; a
        // format the args don't fit is shown as it stands.
        public String getString() {
            String format = Language.getOrDefault(key);
            Matcher matcher = FORMAT.matcher(format);
            StringBuilder text = new StringBuilder();
            int next = 0;
            while (matcher.find()) {
                String arg = "%";
                if (!matcher.group(2).equals("%")) {
                    int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                    if (!matcher.group(2).equals("s") || index < 0 || index >= args.length) {
                        return format;
                    }
                    arg = args[index] instanceof Component c ? c.getString() : String.valueOf(args[index]);
                }
                matcher.appendReplacement(text, Matcher.quoteReplacement(arg));
            }
            return matcher.appendTail(text).toString();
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
