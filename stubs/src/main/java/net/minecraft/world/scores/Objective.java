// Stand-in for Minecraft's Objective (net.minecraft.world.scores): a named scoreboard objective.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Objective {
    private final String name;
    private final ObjectiveCriteria criteria;
    private final Component displayName;
    private final ObjectiveCriteria.RenderType renderType;
    private final NumberFormat numberFormat;

    /**
     * Unlike Minecraft's, takes no scoreboard or auto-update flag; only the name is readable.
     */
    public Objective(String name, ObjectiveCriteria criteria, Component displayName,
            ObjectiveCriteria.RenderType renderType, NumberFormat numberFormat) {
        this.name = name;
        this.criteria = criteria;
        this.displayName = displayName;
        this.renderType = renderType;
        this.numberFormat = numberFormat;
    }

    public String getName() {
        return name;
    }
}
