// Stand-in for Minecraft's PlayerList (net.minecraft.server.players): the online players, ops and ban lists.
package net.minecraft.server.players;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();
    private UserBanList bans;
    private IpBanList ipBans;
    /**
     * Fixed at 10, where Minecraft takes both distances from the server settings.
     */
    private final int viewDistance = 10;
    private final int simulationDistance = 10;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public int getPlayerCount() {
        return players.size();
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().name().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public void op(NameAndId player) {
        ops.add(player.id());
    }

    public boolean isOp(NameAndId player) {
        return ops.contains(player.id());
    }

    public UserBanList getBans() {
        if (bans == null) {
            bans = new UserBanList(serverFile("banned-players.json"));
        }
        return bans;
    }

    public IpBanList getIpBans() {
        if (ipBans == null) {
            ipBans = new IpBanList(serverFile("banned-ips.json"));
        }
        return ipBans;
    }

    public int getViewDistance() {
        return viewDistance;
    }

    public int getSimulationDistance() {
        return simulationDistance;
    }

    /**
     * The overlay flag is ignored here; Minecraft passes it on to each player.
     */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer player : players) {
            player.sendSystemMessage(message);
        }
    }

    /**
     * Does nothing here; Minecraft sends the level's border, time and weather to the player.
     */
    public void sendLevelInfo(ServerPlayer player, ServerLevel level) {
    }

    public void addWorldborderListener(ServerLevel level) {
    }

    /** The ban lists lie in the server folder, beside the world folder. */
    private File serverFile(String name) {
        return server.getWorldPath(LevelResource.ROOT).getParent().resolve(name).toFile();
    }
}
