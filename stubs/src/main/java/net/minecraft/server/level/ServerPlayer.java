// Stand-in for Minecraft's ServerPlayer (net.minecraft.server.level): a Player on the server, with its connection and game mode.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelData;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this, null);
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private RespawnConfig respawnConfig;
    private boolean disconnected;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public GameType gameMode() {
        return gameMode.getGameModeForPlayer();
    }

    // As the host's teleport: into another level, the player leaves the old one, joins the new one and
    // PlayerChangedDimensionEvent is fired.
    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z, java.util.Set<net.minecraft.world.entity.Relative> relatives,
            float yRot, float xRot, boolean resetCamera) {
        ServerLevel from = level();
        super.teleportTo(level, x, y, z, relatives, yRot, xRot, resetCamera);
        if (from != level) {
            from.removeEntity(this);
            level.addFreshEntity(this);
            gameMode.setLevel(level);
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent(this));
        }
        return true;
    }

    public boolean setGameMode(GameType gameType) {
        if (gameMode.getGameModeForPlayer() == gameType) {
            return false;
        }
        gameMode.changeGameModeForPlayer(gameType);
        return true;
    }

    public PermissionSet permissions() {
        return server.getPlayerList().isOp(nameAndId()) ? new PermissionSet(4) : PermissionSet.NONE;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this::sendSystemMessage, server, this, permissions());
    }

    @Override
    public void sendSystemMessage(Component message) {
        connection.sent().add(message);
    }

    // As the host's tick: an open menu that may no longer be used is closed.
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != null && !containerMenu.stillValid(this)) {
            closeContainer();
        }
    }

    // The server closes the menu: the client is told to close its screen, then the menu is removed.
    @Override
    public void closeContainer() {
        connection.send(new ClientboundContainerClosePacket(containerMenu == null ? 0 : containerMenu.containerId));
        doCloseContainer();
    }

    // The menu's removed(player) and PlayerContainerEvent.Close, then the player has none open (the client closed it).
    public void doCloseContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.event.entity.player.PlayerContainerEvent.Close(this, containerMenu));
        }
        super.closeContainer();
    }

    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, buf -> { });
    }

    // As the host's: a menu still open is closed first.
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        extraData.accept(buf);
        connection.send(new ClientboundOpenScreenPacket(containerCounter, menu.getType(), provider.getDisplayName(), buf));
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    // What the new player after a death takes from the dead one, as the host's restoreFrom: the connection, entity id,
    // game mode, attribute base values, respawn point and the persistent data under "PlayerPersisted"; the inventory
    // and experience only under keepInventory.
    public void restoreFrom(ServerPlayer that) {
        connection = that.connection;
        connection.player = this;
        setId(that.getId());
        gameMode.setLevel(level());
        gameMode.changeGameModeForPlayer(that.gameMode());
        getAttributes().assignBaseValues(that.getAttributes());
        respawnConfig = that.respawnConfig;
        if (Boolean.TRUE.equals(level().getGameRules().get(net.minecraft.world.level.gamerules.GameRules.KEEP_INVENTORY))) {
            for (int slot = 0; slot < getInventory().getContainerSize(); slot++) {
                getInventory().setItem(slot, that.getInventory().getItem(slot));
            }
            experienceLevel = that.experienceLevel;
            totalExperience = that.totalExperience;
        }
        that.getPersistentData().getCompound("PlayerPersisted").ifPresent(kept -> getPersistentData().put("PlayerPersisted", kept));
    }

    public RespawnConfig getRespawnConfig() {
        return respawnConfig;
    }

    public void setRespawnPosition(RespawnConfig respawnConfig, boolean showMessage) {
        this.respawnConfig = respawnConfig;
    }

    public void disconnect() {
        disconnected = true;
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    public record RespawnConfig(LevelData.RespawnData respawnData, boolean forced) {
    }
}
