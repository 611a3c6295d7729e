// Stand-in for Minecraft's ServerPlayerGameMode (net.minecraft.server.level): a player's game type and block breaking.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    protected ServerLevel level;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public void setLevel(ServerLevel level) {
        this.level = level;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public void changeGameModeForPlayer(GameType gameType) {
        this.gameModeForPlayer = gameType;
    }

    public boolean destroyBlock(BlockPos pos) {
        return level.destroyBlock(pos, gameModeForPlayer != GameType.CREATIVE, player);
    }
}
