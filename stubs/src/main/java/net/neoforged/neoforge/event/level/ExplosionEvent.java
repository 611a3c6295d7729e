// Stand-in for NeoForge's ExplosionEvent (net.neoforged.neoforge.event.level): an explosion in a level and the blocks it will destroy.
package net.neoforged.neoforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

/**
 * Unlike NeoForge's event, this one holds no Explosion, and its Detonate lists no affected
 * entities.
 */
public abstract class ExplosionEvent extends Event {
    private final Level level;

    protected ExplosionEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> affectedBlocks;

        public Detonate(Level level, List<BlockPos> affectedBlocks) {
            super(level);
            this.affectedBlocks = affectedBlocks;
        }

        public List<BlockPos> getAffectedBlocks() {
            return affectedBlocks;
        }
    }
}
