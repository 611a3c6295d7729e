// Stand-in for Minecraft's Goal (net.minecraft.world.entity.ai.goal): one AI behaviour with its control flags.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean canUse();

    public boolean canContinueToUse() {
        return canUse();
    }

    public void start() {
    }

    public void stop() {
    }

    public void tick() {
    }

    public boolean requiresUpdateEveryTick() {
        return false;
    }

    public void setFlags(EnumSet<Flag> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    public EnumSet<Flag> getFlags() {
        return flags;
    }

    public enum Flag {
        MOVE,
        LOOK,
        JUMP,
        TARGET
    }
}
