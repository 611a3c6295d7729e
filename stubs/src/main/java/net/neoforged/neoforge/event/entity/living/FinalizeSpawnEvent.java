// Stand-in for NeoForge's FinalizeSpawnEvent (net.neoforged.neoforge.event.entity.living): a mob is about to finish spawning.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;

public class FinalizeSpawnEvent extends EntityEvent implements ICancellableEvent {
    private final Mob mob;
    private final Level level;
    private boolean spawnCancelled;

    public FinalizeSpawnEvent(Mob mob, Level level) {
        super(mob);
        this.mob = mob;
        this.level = level;
    }

    @Override
    public Mob getEntity() {
        return mob;
    }

    public Level getLevel() {
        return level;
    }

    public boolean isSpawnCancelled() {
        return spawnCancelled;
    }

    /**
     * This is only stored here; in NeoForge it stops the spawn, unlike cancelling the event.
     */
    public void setSpawnCancelled(boolean cancel) {
        this.spawnCancelled = cancel;
    }
}
