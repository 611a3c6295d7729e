// Stand-in for Minecraft's GuiGraphicsExtractor (net.minecraft.client.gui): GUI drawing calls; drawn text (drawnText) and
// sprites (drawnSprites) are kept and items leave pixels in the main render target, the rest is a no-op.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.datafixers.util.Either;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    public final List<String> drawnText = new ArrayList<>();
    /** Each text drawn by text(...) with the middle of where it lands on the GUI (after the pose), as a player sees it. */
    public final List<Placed> placedText = new ArrayList<>();

    /** Each sprite drawn by blitSprite: its id and where its top-left corner lands on the GUI (after the pose). */
    public final List<Placed> drawnSprites = new ArrayList<>();

    public record Placed(String text, float x, float y) {
    }

    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final int guiWidth;
    private final int guiHeight;

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void nextStratum() {
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
    }

    public void disableScissor() {
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int colorTop, int colorBottom) {
    }

    public void text(Font font, String text, int x, int y, int color) {
        if (text != null) {
            drawnText.add(text);
            org.joml.Vector2f at = pose.transformPosition(x + (font == null ? 0 : font.width(text)) / 2.0F, y + 4.0F, new org.joml.Vector2f());
            placedText.add(new Placed(text, at.x, at.y));
        }
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        if (text instanceof Component.VisualText visual) {
            drawnText.add(visual.text());
        }
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        org.joml.Vector2f at = pose.transformPosition(x, y, new org.joml.Vector2f());
        drawnSprites.add(new Placed(sprite.toString(), at.x, at.y));
    }

    // An item is drawn into the main render target's pixels as a plain 16x16 fill (after the pose, at the window's GUI
    // scale) in a colour from its item id: the stand-in has no item models.
    public void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        int scale = minecraft.getWindow().getGuiScale();
        org.joml.Vector2f from = pose.transformPosition(x, y, new org.joml.Vector2f());
        org.joml.Vector2f to = pose.transformPosition(x + 16, y + 16, new org.joml.Vector2f());
        int colour = 0xFF808080 | String.valueOf(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem())).hashCode() & 0x7F7F7F;
        minecraft.getMainRenderTarget().getColorTexture().fillRect(Math.round(from.x * scale), Math.round(from.y * scale),
                Math.round((to.x - from.x) * scale), Math.round((to.y - from.y) * scale), colour);
    }

    public void fakeItem(ItemStack stack, int x, int y) {
        item(stack, x, y);
    }

    // As the host's item tooltip: the stack's lines, the mods' GatherComponents, then each element drawn top to bottom
    // (text lines as text, data components by their registered drawer). The stand-in draws it at once, not next frame.
    public void setTooltipForNextFrame(Font font, ItemStack stack, int mouseX, int mouseY) {
        Minecraft minecraft = Minecraft.getInstance();
        List<Either<FormattedText, TooltipComponent>> elements = new ArrayList<>();
        for (Component line : stack.getTooltipLines(Item.TooltipContext.of(minecraft.level), minecraft.player, TooltipFlag.Default.NORMAL)) {
            elements.add(Either.left(line));
        }
        NeoForge.EVENT_BUS.post(new RenderTooltipEvent.GatherComponents(stack, elements));
        List<ClientTooltipComponent> components = new ArrayList<>();
        int width = 0;
        int height = 0;
        for (Either<FormattedText, TooltipComponent> element : elements) {
            FormattedText text = element.left().orElse(null);
            ClientTooltipComponent component = text == null ? ClientTooltipComponent.create(element.right().get()) : new ClientTooltipComponent() {
                public int getHeight(Font f) {
                    return f.lineHeight + 1;
                }

                public int getWidth(Font f) {
                    return f.width(text.getString());
                }

                public void extractImage(Font f, int x, int y, int w, int h, GuiGraphicsExtractor graphics) {
                    drawnText.add(text.getString());
                }
            };
            components.add(component);
            width = Math.max(width, component.getWidth(font));
            height += component.getHeight(font);
        }
        // The background and frame sprites: the vanilla ones, or tooltip/<path>_background and _frame of the texture set.
        Identifier texture = NeoForge.EVENT_BUS.post(new RenderTooltipEvent.Texture(stack, null)).getTexture();
        String prefix = texture == null ? "" : texture.getPath() + "_";
        String namespace = texture == null ? "minecraft" : texture.getNamespace();
        int x = mouseX + 12;
        int y = mouseY - 12;
        for (String part : List.of("background", "frame")) {
            blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.fromNamespaceAndPath(namespace, "tooltip/" + prefix + part), x - 3, y - 3, width + 6, height + 6);
        }
        for (ClientTooltipComponent component : components) {
            component.extractImage(font, x, y, component.getWidth(font), component.getHeight(font), this);
            y += component.getHeight(font);
        }
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int mouseX, int mouseY) {
        for (FormattedCharSequence line : lines) {
            text(font, line, mouseX, mouseY, 0xFFFFFFFF);
        }
    }

    public void setTooltipForNextFrame(Font font, Component line, int mouseX, int mouseY) {
        drawnText.add(line.getString());
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int mouseX, int mouseY) {
        for (Component line : lines) {
            drawnText.add(line.getString());
        }
    }

    public void skin(PlayerModel model, Identifier texture, float scale, float rotationX, float rotationY, float pivotY,
            int x0, int y0, int x1, int y1) {
    }
}
