// Stand-in for Minecraft's NumberFormat (net.minecraft.network.chat.numbers): how a score number is shown.
package net.minecraft.network.chat.numbers;

import net.minecraft.network.chat.MutableComponent;

public interface NumberFormat {
    MutableComponent format(int value);
}
