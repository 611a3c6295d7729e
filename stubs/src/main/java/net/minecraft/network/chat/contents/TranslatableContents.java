// Stand-in for Minecraft's TranslatableContents (net.minecraft.network.chat.contents): a translatable component's contents, known by its key.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public interface TranslatableContents extends ComponentContents {
    String getKey();
}
