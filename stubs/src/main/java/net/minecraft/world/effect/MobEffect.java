// Stand-in for Minecraft's MobEffect (net.minecraft.world.effect): a status effect type, known by its description id.
package net.minecraft.world.effect;

public class MobEffect {
    private final String descriptionId;

    public MobEffect(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    public String getDescriptionId() {
        return descriptionId;
    }
}
