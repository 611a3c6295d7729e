// Stand-in for Minecraft's StringUtil (net.minecraft.util): string helpers.
package net.minecraft.util;

public class StringUtil {

    public static boolean isBlank(String text) {
        return text == null || text.isBlank();
    }
}
