// Stand-in for Minecraft's RangedAttribute (net.minecraft.world.entity.ai.attributes): an attribute clamped to [min, max].
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute extends Attribute {
    private final double minValue;
    private final double maxValue;

    /**
     * Unlike Minecraft, a min above max or an out-of-range default doesn't throw.
     */
    public RangedAttribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
        super(descriptionId, defaultValue);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? minValue : Math.max(minValue, Math.min(maxValue, value));
    }
}
