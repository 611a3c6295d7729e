// Stand-in for NeoForge's PlayerEvent (net.neoforged.neoforge.event.entity.player): events about one player, with the nested ones the mod hears.
package net.neoforged.neoforge.event.entity.player;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

public abstract class PlayerEvent extends LivingEvent {
    private final Player player;

    protected PlayerEvent(Player player) {
        super(player);
        this.player = player;
    }

    @Override
    public Player getEntity() {
        return player;
    }

    public static class BreakSpeed extends PlayerEvent implements ICancellableEvent {
        private final BlockState state;
        private final Optional<BlockPos> pos;
        private float newSpeed;

        /**
         * No original speed is kept here, unlike NeoForge, which reports it beside the new one.
         */
        public BreakSpeed(Player player, BlockState state, float speed, BlockPos pos) {
            super(player);
            this.state = state;
            this.newSpeed = speed;
            this.pos = Optional.ofNullable(pos);
        }

        public BlockState getState() {
            return state;
        }

        public float getNewSpeed() {
            return newSpeed;
        }

        public void setNewSpeed(float newSpeed) {
            this.newSpeed = newSpeed;
        }

        public Optional<BlockPos> getPosition() {
            return pos;
        }
    }

    public static class Clone extends PlayerEvent {
        private final Player original;
        private final boolean wasDeath;

        public Clone(Player player, Player original, boolean wasDeath) {
            super(player);
            this.original = original;
            this.wasDeath = wasDeath;
        }

        public Player getOriginal() {
            return original;
        }

        public boolean isWasDeath() {
            return wasDeath;
        }
    }

    /**
     * There is no crafting inventory here, unlike NeoForge's event.
     */
    public static class ItemCraftedEvent extends PlayerEvent {
        private final ItemStack crafting;

        public ItemCraftedEvent(Player player, ItemStack crafting) {
            super(player);
            this.crafting = crafting;
        }

        public ItemStack getCrafting() {
            return crafting;
        }
    }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) {
            super(player);
        }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) {
            super(player);
        }
    }

    /**
     * There is no end-conquered flag here, unlike NeoForge's event.
     */
    public static class PlayerRespawnEvent extends PlayerEvent {
        public PlayerRespawnEvent(Player player) {
            super(player);
        }
    }

    /**
     * This carries no source or destination dimension, unlike NeoForge's event.
     */
    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        public PlayerChangedDimensionEvent(Player player) {
            super(player);
        }
    }

    /**
     * There is no player directory here, unlike NeoForge's event.
     */
    public static class SaveToFile extends PlayerEvent {
        private final String playerUUID;

        public SaveToFile(Player player, String playerUUID) {
            super(player);
            this.playerUUID = playerUUID;
        }

        public String getPlayerUUID() {
            return playerUUID;
        }
    }
}
