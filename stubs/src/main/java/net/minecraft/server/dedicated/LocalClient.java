// Stand-in for the game client connected to the dedicated server (beside the console, net.minecraft.server.dedicated):
// with --client, one local player whose client (Minecraft.getInstance(), its player and level) gets the server's
// payloads through their StreamCodecs and registered client handlers, and whose own payloads reach the server's
// handlers the same way; its level holds copies of the server's entities near the player. key (key.attack: a left click
// into the air), click, move (the mouse, no click), type, scroll, close and resize (the window) drive it; screen prints
// the open screen, the action bar and the text drawn.
package net.minecraft.server.dedicated;

import com.mojang.blaze3d.pipeline.RenderTarget;
import io.netty.buffer.Unpooled;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ClientboundDisconnectPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.lwjgl.glfw.GLFW;

final class LocalClient {
    static final String CLIENT = "client";

    private final ServerConsole console;
    private final ModLoader loader;
    private final DedicatedServer server;
    private final Minecraft minecraft = Minecraft.getInstance();
    private final String name;
    private ServerPlayer serverPlayer;
    private final Set<Integer> tracked = new HashSet<>();
    private double mouseX;
    private double mouseY;

    /** The client of the player name, which logs in when that player joins. */
    LocalClient(ServerConsole console, ModLoader loader, DedicatedServer server, String name) {
        this.console = console;
        this.loader = loader;
        this.server = server;
        this.name = name;
    }

    /**
     * The server placed a joining player: if it is this client's, Minecraft.getInstance() is set up with that player and
     * a level (the host's login packet, which comes before whatever the server sends the player next).
     */
    void login(ServerPlayer joined) {
        if (!joined.getGameProfile().name().equals(name)) {
            return;
        }
        serverPlayer = joined;
        ClientLevel level = new ClientLevel(serverPlayer.level().dimension(), server.registryAccess(),
                Holder.direct(serverPlayer.level().dimensionType()), server.getWorldData().overworldData());
        LocalPlayer player = new LocalPlayer(level, serverPlayer.getGameProfile());
        player.setId(serverPlayer.getId());
        player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        player.connection = new ClientPacketListener(this::toServer);
        level.addFreshEntity(player);
        minecraft.setScreen(null);
        minecraft.level = level;
        minecraft.player = player;
        minecraft.gameMode = new MultiPlayerGameMode(player.connection);
        mouseX = minecraft.getWindow().getGuiScaledWidth() / 2.0;
        mouseY = minecraft.getWindow().getGuiScaledHeight() / 2.0;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    /**
     * The local player left or was disconnected: as the host's client, LoggingOut is posted, then the client drops its
     * screen, player, level and the entities it tracked, and takes no more packets.
     */
    void logout(ServerPlayer player) {
        if (player != serverPlayer) {
            return;
        }
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        minecraft.setScreen(null);
        minecraft.player = null;
        minecraft.level = null;
        minecraft.crosshairPickEntity = null;
        serverPlayer = null;
        tracked.clear();
    }

    /** The server's new player after the local player's respawn, on the same connection. */
    void respawned(ServerPlayer dead, ServerPlayer player) {
        if (serverPlayer == dead) {
            serverPlayer = player;
        }
    }

    void sneak(ServerPlayer player, boolean on) {
        if (player == serverPlayer && minecraft.player != null) {
            minecraft.options.keyShift.setDown(on);
            minecraft.player.setShiftKeyDown(on);
        }
    }

    boolean handles(String action) {
        return switch (action) {
            case "key", "click", "move", "type", "scroll", "close", "resize", "screen" -> true;
            default -> false;
        };
    }

    void run(String action, String args) {
        Screen screen = minecraft.screen;
        switch (action) {
            case "key" -> {
                if (args.equals("key.inventory") && minecraft.player != null) {
                    // The game's own inventory key opens the player's inventory screen.
                    minecraft.setScreen(new InventoryScreen(minecraft.player));
                    return;
                }
                if (args.equals("key.attack") && minecraft.player != null && minecraft.screen == null) {
                    // The game's own attack key: a left click on what the crosshair picks.
                    attack(minecraft.player);
                    return;
                }
                KeyMapping mapping = loader.keyMappings().stream().filter(m -> m.getName().equals(args)).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("No key mapping " + args));
                mapping.setDown(true);
                tick();
                mapping.setDown(false);
            }
            case "click", "move" -> {
                String[] xy = args.split("\\s+");
                mouseX = Double.parseDouble(xy[0]);
                mouseY = Double.parseDouble(xy[1]);
                if (screen != null && action.equals("click")) {
                    // The client draws a frame with the mouse at its new place before the click.
                    screen.extractRenderState(frame(), (int) mouseX, (int) mouseY, 0.0F);
                    MouseButtonEvent click = new MouseButtonEvent(mouseX, mouseY, 0, modifiers());
                    screen.mouseClicked(click, false);
                    screen.mouseReleased(click);
                }
            }
            case "type" -> {
                if (screen != null) {
                    // A backspace (the character, or \b written out) is the Backspace key.
                    args.replace("\\b", "\b").codePoints().forEach(c -> {
                        if (c == '\b') {
                            screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_BACKSPACE, 0, modifiers()));
                        } else {
                            screen.charTyped(new CharacterEvent(c, modifiers()));
                        }
                    });
                }
            }
            case "scroll" -> {
                double amount = Double.parseDouble(args);
                if (screen != null) {
                    screen.mouseScrolled(mouseX, mouseY, 0.0, amount);
                } else {
                    NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(amount));
                }
            }
            case "close" -> {
                if (screen != null) {
                    screen.onClose();
                }
            }
            case "resize" -> {
                // As the host when the window changes size: the window takes it, then the open screen is laid out again.
                String[] size = args.split("\\s+");
                minecraft.getWindow().setSize(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
                if (screen != null) {
                    screen.resize(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
                }
            }
            case "screen" -> printScreen();
            default -> throw new IllegalArgumentException(action);
        }
    }

    // The open screen's class, the text then the sprites ("sprite: id x,y") it draws; with none open, those the HUD layers draw.
    private void printScreen() {
        GuiGraphicsExtractor graphics = frame();
        if (minecraft.player != null) {
            minecraft.gameRenderer.getMainCamera().setup(minecraft.player);
        }
        Screen screen = minecraft.screen;
        if (screen != null) {
            screen.extractRenderState(graphics, (int) mouseX, (int) mouseY, 0.0F);
            console.print(CLIENT, "screen " + screen.getClass().getName());
        } else {
            // As the host's HUD frame: the left column starts at 39 again, and each layer is drawn between its
            // RenderGuiLayerEvent.Pre (which may cancel it) and Post.
            minecraft.gui.leftHeight = 39;
            for (RegisterGuiLayersEvent.Layer layer : loader.guiLayers()) {
                if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(layer.id())).isCanceled()) {
                    layer.layer().render(graphics, runsNormally -> 0.0F);
                    NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(layer.id()));
                }
            }
            console.print(CLIENT, "screen none (hud)");
        }
        // The action bar's message and the toasts are drawn over the screen or the HUD.
        net.minecraft.network.chat.Component actionBar = minecraft.gui.shownOverlayMessage();
        if (actionBar != null && !actionBar.getString().isEmpty()) {
            console.print(CLIENT, "action bar: " + actionBar.getString());
        }
        minecraft.getToastManager().extractRenderState(graphics);
        for (String text : graphics.drawnText) {
            console.print(CLIENT, "text: " + text);
        }
        for (GuiGraphicsExtractor.Placed sprite : graphics.drawnSprites) {
            console.print(CLIENT, "sprite: " + sprite.text() + " " + (int) sprite.x() + "," + (int) sprite.y());
        }
    }

    // The GLFW modifier bits of the client's input: Shift while its Shift key is held.
    private int modifiers() {
        return minecraft.options.keyShift.isDown() ? 1 : 0;
    }

    // A frame's drawing calls, over the whole GUI-scaled window, on a cleared main render target.
    private GuiGraphicsExtractor frame() {
        RenderTarget target = minecraft.getMainRenderTarget();
        target.getColorTexture().fillRect(0, 0, target.width, target.height, 0);
        return new GuiGraphicsExtractor(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
    }

    /** A client tick, after each server tick. */
    void tick() {
        if (serverPlayer == null) {
            return;
        }
        // The server sends the player's inventory slots that changed, as its inventory menu's sync does, and its own
        // attributes, health, absorption, effects and abilities.
        if (minecraft.player != null) {
            copyLiving(serverPlayer, minecraft.player);
            minecraft.player.setAbsorptionAmount(serverPlayer.getAbsorptionAmount());
            minecraft.player.getAbilities().instabuild = serverPlayer.getAbilities().instabuild;
            minecraft.player.getAbilities().mayfly = serverPlayer.getAbilities().mayfly;
            minecraft.player.getAbilities().flying = serverPlayer.getAbilities().flying;
            minecraft.player.getAbilities().invulnerable = serverPlayer.getAbilities().invulnerable;
            for (int slot = 0; slot < serverPlayer.getInventory().getContainerSize(); slot++) {
                ItemStack stack = serverPlayer.getInventory().getItem(slot);
                if (!ItemStack.matches(stack, minecraft.player.getInventory().getItem(slot))) {
                    minecraft.player.getInventory().setItem(slot, stack.copy());
                }
            }
        }
        trackEntities();
        minecraft.crosshairPickEntity = minecraft.player == null ? null : pickEntity(minecraft.player, minecraft.player.entityInteractionRange());
        // The server's open menu sends the client's menu of the same id its data values that changed.
        if (minecraft.player != null && minecraft.player.containerMenu != null && serverPlayer.containerMenu != null
                && minecraft.player.containerMenu.containerId == serverPlayer.containerMenu.containerId) {
            serverPlayer.containerMenu.broadcastDataTo(minecraft.player.containerMenu);
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        minecraft.gui.tick();
        if (minecraft.screen != null) {
            minecraft.screen.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        // Then the client renders a frame (the stand-in draws no pixels): the open screen, the toasts over it, then the
        // frame event.
        GuiGraphicsExtractor graphics = frame();
        if (minecraft.screen != null) {
            minecraft.screen.extractRenderState(graphics, (int) mouseX, (int) mouseY, 0.0F);
        }
        minecraft.getToastManager().extractRenderState(graphics);
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderFrameEvent.Post());
    }

    // The host's entity tracking: the client level holds a copy (same id and UUID) of each server entity within 128 blocks
    // of the player, with the position, synced data and attachments, custom name, health, synced attributes and effects
    // the server sends; one the server removed, or that left the range, leaves the client level.
    private void trackEntities() {
        ClientLevel level = minecraft.level;
        if (level == null) {
            return;
        }
        Set<Integer> inRange = new HashSet<>();
        for (Entity entity : serverPlayer.level().getAllEntities()) {
            if (entity == serverPlayer || entity.isRemoved() || entity.distanceToSqr(serverPlayer) > 128 * 128) {
                continue;
            }
            Entity copy = tracked.contains(entity.getId()) ? level.getEntity(entity.getId()) : entity instanceof Player player
                    ? new AbstractClientPlayer(level, player.getGameProfile()) { } : entity.getType().create(level, EntitySpawnReason.LOAD);
            if (copy == null) {
                continue;
            }
            copy.setId(entity.getId());
            copy.setUUID(entity.getUUID());
            copy.snapTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
            copy.getEntityData().assignValues(entity.getEntityData());
            copy.copySyncedAttachments(entity);
            copy.setCustomName(entity.getCustomName());
            copy.setCustomNameVisible(entity.isCustomNameVisible());
            if (entity instanceof LivingEntity living && copy instanceof LivingEntity seen) {
                copyLiving(living, seen);
            }
            if (tracked.add(entity.getId())) {
                level.addEntity(copy);
            }
            inRange.add(entity.getId());
        }
        for (Entity copy : level.getAllEntities()) {
            if (tracked.contains(copy.getId()) && !inRange.contains(copy.getId())) {
                tracked.remove(copy.getId());
                level.removeEntity(copy);
            }
        }
    }

    // The host's crosshair pick: the nearest pickable entity (a living one, not a spectator) whose box the player's look
    // crosses within reach (the player's entity reach for the crosshair) and before the block the look hits.
    private Entity pickEntity(LocalPlayer player, double reach) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(reach));
        HitResult block = player.pick(reach, 1.0F, false);
        double nearest = block.getType() == HitResult.Type.MISS ? reach * reach : block.getLocation().distanceToSqr(eye);
        Entity picked = null;
        for (Entity entity : minecraft.level.getAllEntities()) {
            Vec3 hit = entity == player || !(entity instanceof LivingEntity) || entity.isRemoved() || entity.isSpectator()
                    ? null : entity.getBoundingBox().clip(eye, end).orElse(null);
            if (hit != null && hit.distanceToSqr(eye) < nearest) {
                nearest = hit.distanceToSqr(eye);
                picked = entity;
            }
        }
        return picked;
    }

    // The host's left click (Minecraft.startAttack) on its crosshair pick (GameRenderer.pick): the nearest living entity the
    // look crosses before the block it hits, which counts within entity reach, else that block, which counts within block
    // reach; so an entity out of reach hides the block behind it. Only a click that so hits nothing is done here: the
    // empty click, which the host fires on the client only (LeftClickEmpty), then the hand swings.
    private void attack(LocalPlayer player) {
        copyBlocksAround();
        double range = Math.max(player.blockInteractionRange(), player.entityInteractionRange());
        if (pickEntity(player, player.entityInteractionRange()) != null || pickEntity(player, range) == null
                && player.pick(player.blockInteractionRange(), 1.0F, false).getType() != HitResult.Type.MISS) {
            throw new IllegalArgumentException("The left click hits an entity or a block: use hit or break");
        }
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(player));
        player.swing(InteractionHand.MAIN_HAND);
    }

    // What the server sends about a living entity: its synced attributes, health and effects.
    private static void copyLiving(LivingEntity living, LivingEntity seen) {
        for (AttributeInstance attribute : living.getAttributes().getSyncableAttributes()) {
            AttributeInstance mirror = seen.getAttribute(attribute.getAttribute());
            mirror.setBaseValue(attribute.getBaseValue());
            mirror.getModifiers().forEach(modifier -> mirror.removeModifier(modifier.id()));
            attribute.getModifiers().forEach(mirror::addTransientModifier);
        }
        seen.setHealth(living.getHealth());
        List.copyOf(seen.getActiveEffects()).forEach(effect -> seen.removeEffect(effect.getEffect()));
        living.getActiveEffects().forEach(seen::addEffect);
    }

    /** What the server sent the local player: payloads are encoded, decoded and handed to their client handler. */
    void receive(ServerPlayer player, Object packet) {
        if (player != serverPlayer) {
            return;
        }
        if (packet instanceof ClientboundOpenScreenPacket open) {
            openMenu(open);
            return;
        }
        if (packet instanceof ClientboundContainerClosePacket) {
            minecraft.player.clientSideCloseContainer();
            return;
        }
        if (packet instanceof ClientboundDisconnectPacket) {
            logout(player);
            return;
        }
        if (!(packet instanceof ClientboundCustomPayloadPacket(CustomPacketPayload payload))) {
            return;
        }
        PayloadRegistrar.Registration<?> registration = loader.payloads().get(payload.type());
        IPayloadHandler<?> handler = loader.clientHandlers().get(payload.type());
        if (handler == null && registration != null) {
            handler = registration.handler();
        }
        if (registration == null || handler == null) {
            return;
        }
        deliver(server.registryAccess(), registration, handler, payload, minecraft.player);
    }

    // The client's side of a menu the server opened: its menu from the extra data, then the screen registered for it.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void openMenu(ClientboundOpenScreenPacket open) {
        MenuScreens.ScreenConstructor constructor = loader.menuScreens().get(open.type());
        if (constructor == null) {
            console.print(CLIENT, "no screen registered for the menu " + open.title().getString());
            return;
        }
        copyBlocksAround();
        AbstractContainerMenu menu = open.type().create(open.containerId(), minecraft.player.getInventory(), open.extraData());
        minecraft.player.containerMenu = menu;
        minecraft.setScreen((Screen) constructor.create(menu, minecraft.player.getInventory(), open.title()));
    }

    // The client's level holds the blocks around the player, as the host's chunk data gives it: a block with a block
    // entity gets its own, made from the block (the mod's block entities send no data of their own).
    private void copyBlocksAround() {
        BlockPos at = serverPlayer.blockPosition();
        for (BlockPos pos : BlockPos.betweenClosed(at.offset(-8, -8, -8), at.offset(8, 8, 8))) {
            if (minecraft.level.getBlockState(pos) != serverPlayer.level().getBlockState(pos)) {
                minecraft.level.setBlock(pos, serverPlayer.level().getBlockState(pos), Block.UPDATE_ALL);
            }
        }
    }

    // The local player's payload to the server: through its codec, then its server handler on the server thread.
    private void toServer(Packet<?> packet) {
        // A menu button: the server's menu handles it if it is still the open one and may still be used.
        if (packet instanceof ServerboundContainerButtonClickPacket(int containerId, int buttonId)) {
            server.execute(() -> {
                AbstractContainerMenu menu = serverPlayer.containerMenu;
                if (menu != null && menu.containerId == containerId && menu.stillValid(serverPlayer)) {
                    menu.clickMenuButton(serverPlayer, buttonId);
                }
            });
            return;
        }
        // The client closed its menu's screen: the server closes the player's menu.
        if (packet instanceof ServerboundContainerClosePacket) {
            server.execute(serverPlayer::doCloseContainer);
            return;
        }
        if (!(packet instanceof ServerboundCustomPayloadPacket(CustomPacketPayload payload))) {
            return;
        }
        PayloadRegistrar.Registration<?> registration = loader.payloads().get(payload.type());
        if (registration == null || !registration.toServer() || registration.handler() == null) {
            console.print(CLIENT, "unregistered payload to the server: " + payload.type().id());
            return;
        }
        server.execute(() -> deliver(server.registryAccess(), registration, registration.handler(), payload, serverPlayer));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    // The payload through its codec (encoded, then decoded) to the handler, with the receiver as the context's player.
    static void deliver(RegistryAccess registries, PayloadRegistrar.Registration<?> registration, IPayloadHandler<?> handler,
            CustomPacketPayload payload, Player receiver) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
        StreamCodec codec = registration.codec();
        codec.encode(buf, payload);
        CustomPacketPayload decoded = (CustomPacketPayload) codec.decode(buf);
        ((IPayloadHandler) handler).handle(decoded, new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
