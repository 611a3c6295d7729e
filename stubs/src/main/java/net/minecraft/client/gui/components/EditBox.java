// Stand-in for Minecraft's EditBox (net.minecraft.client.gui.components): a one-line text field with cursor, limit and responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A single-line field where every edit goes through setValue, which cuts the text to maxLength,
 * moves the cursor to the end and calls the responder. Unlike vanilla's EditBox, it keeps no text
 * selection.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        String text = value.length() > maxLength ? value.substring(0, maxLength) : value;
        this.value = text;
        this.cursorPos = text.length();
        if (responder != null) {
            responder.accept(text);
        }
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value);
        }
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public int getCursorPosition() {
        return cursorPos;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A click inside focuses the box and a click outside unfocuses it, but the cursor never
        // moves to the click.
        boolean inside = isMouseOver(event.x(), event.y());
        setFocused(inside);
        return inside;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused()) {
            return false;
        }
        switch (event.key()) {
            case 259 -> {
                if (cursorPos > 0) {
                    int at = cursorPos - 1;
                    setValue(value.substring(0, at) + value.substring(cursorPos));
                    // setValue has just moved the cursor to the end, so it is put back one place
                    // before where it was.
                    cursorPos = at;
                }
            }
            case 261 -> {
                if (cursorPos < value.length()) {
                    int at = cursorPos;
                    setValue(value.substring(0, at) + value.substring(at + 1));
                    cursorPos = at;
                }
            }
            case 263 -> cursorPos = Math.max(0, cursorPos - 1);
            case 262 -> cursorPos = Math.min(value.length(), cursorPos + 1);
            case 268 -> cursorPos = 0;
            case 269 -> cursorPos = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!isFocused() || value.length() >= maxLength || Character.isISOControl(event.codepoint())) {
            return false;
        }
        int at = cursorPos;
        setValue(value.substring(0, at) + Character.toString(event.codepoint()) + value.substring(at));
        cursorPos = at + Character.charCount(event.codepoint());
        return true;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            graphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        }
        int textX = bordered ? getX() + 4 : getX();
        int textY = bordered ? getY() + (height - 8) / 2 : getY();
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.text(font, hint.getString(), textX, textY, 0xFF707070);
        } else {
            graphics.text(font, value, textX, textY, textColor);
        }
    }

    @Override
    public void updateWidgetNarration(NarrationElementOutput output) {
        output.add(getMessage());
    }
}
