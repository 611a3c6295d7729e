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
        // The game type's abilities, as GameType.updatePlayerAbilities sets them.
        boolean creative = gameType == GameType.CREATIVE;
        boolean spectator = gameType == GameType.SPECTATOR;
        player.getAbilities().instabuild = creative;
        player.getAbilities().mayfly = creative || spectator;
        player.getAbilities().invulnerable = creative || spectator;
        player.getAbilities().mayBuild = gameType != GameType.ADVENTURE && !spectator;
        if (!creative && !spectator) {
            player.getAbilities().flying = false;
        }
    }

    // Drops come only outside creative and with a tool correct for the block.
    public boolean destroyBlock(BlockPos pos) {
        return level.destroyBlock(pos, gameModeForPlayer != GameType.CREATIVE && player.hasCorrectToolForDrops(level.getBlockState(pos)), player);
    }
}
