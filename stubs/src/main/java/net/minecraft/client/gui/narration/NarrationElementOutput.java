// Stand-in for Minecraft's NarrationElementOutput (net.minecraft.client.gui.narration): collects narration text.
package net.minecraft.client.gui.narration;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class NarrationElementOutput {
    private final List<Component> titles = new ArrayList<>();

    public void add(Component title) {
        titles.add(title);
    }
}
