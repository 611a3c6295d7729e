// Stand-in for Minecraft's Attribute (net.minecraft.world.entity.ai.attributes): description id, default value, syncable flag.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private boolean syncable;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public Attribute setSyncable(boolean syncable) {
        this.syncable = syncable;
        return this;
    }

    public boolean isClientSyncable() {
        return syncable;
    }

    public double sanitizeValue(double value) {
        return value;
    }
}
