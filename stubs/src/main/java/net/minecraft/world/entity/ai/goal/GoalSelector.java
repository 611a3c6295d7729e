// Stand-in for Minecraft's GoalSelector (net.minecraft.world.entity.ai.goal): runs goals by priority, one per control flag.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private final List<Entry> entries = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        entries.add(new Entry(priority, goal));
        entries.sort(Comparator.comparingInt(e -> e.priority));
    }

    public void tick() {
        for (Entry e : entries) {
            if (e.running && !e.goal.canContinueToUse()) {
                e.goal.stop();
                e.running = false;
            }
        }
        for (Entry e : entries) {
            if (!e.running && isFree(e) && e.goal.canUse()) {
                e.goal.start();
                e.running = true;
            }
        }
        for (Entry e : entries) {
            if (e.running) {
                e.goal.tick();
            }
        }
    }

    /**
     * A running goal of worse priority that shares a flag neither blocks the candidate nor is
     * stopped, so both run, whereas Minecraft stops the interruptible lower goal.
     */
    private boolean isFree(Entry candidate) {
        for (Entry e : entries) {
            if (e.running && e.priority <= candidate.priority
                    && e.goal.getFlags().stream().anyMatch(candidate.goal.getFlags()::contains)) {
                return false;
            }
        }
        return true;
    }

    private static final class Entry {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
