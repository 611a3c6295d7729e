// Stand-in for Minecraft's Minecraft (net.minecraft.client): the client singleton holding player, level, screen, font, options and managers.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    public Entity crosshairPickEntity;
    public final Font font = new Font();
    public final Options options = new Options();
    public final Gui gui = new Gui();
    private final Window window = new Window(854, 480, 2);
    public final GameRenderer gameRenderer = new GameRenderer(this);
    private final TextureManager textureManager = new TextureManager();
    private final ToastManager toastManager = new ToastManager();
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private ResourceManager resourceManager;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * A null screen just clears it here, while Minecraft swaps in the title screen when no level
     * is loaded, or the death screen when the player is dead.
     */
    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    /**
     * The task runs at once on the calling thread, whereas Minecraft queues it for the client
     * thread when it is called from another thread.
     */
    public void execute(Runnable task) {
        task.run();
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ToastManager getToastManager() {
        return toastManager;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    /**
     * This is always null here because nothing assigns the field, unlike Minecraft, which returns
     * its loaded resource manager.
     */
    public ResourceManager getResourceManager() {
        return resourceManager;
    }
}
