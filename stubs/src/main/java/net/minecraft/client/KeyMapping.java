// Stand-in for Minecraft's KeyMapping (net.minecraft.client): a named key binding with a down state and a click counter.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final InputConstants.Type type;
    private final int defaultKey;
    private final Category category;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int defaultKey, Category category) {
        this.name = name;
        this.type = type;
        this.defaultKey = defaultKey;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public boolean isDown() {
        return isDown;
    }

    // A press: down, and one more click to consume; false releases it.
    public void setDown(boolean down) {
        if (down && !isDown) {
            clickCount++;
        }
        isDown = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {
        public static final Category MOVEMENT = new Category(Identifier.fromNamespaceAndPath("minecraft", "movement"));
    }
}
