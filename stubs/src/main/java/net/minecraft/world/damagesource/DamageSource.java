// Stand-in for Minecraft's DamageSource (net.minecraft.world.damagesource): a damage type with its direct and causing entities.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final Set<TagKey<DamageType>> tags;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, Set<TagKey<DamageType>> tags) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.tags = tags;
    }

    public Holder<DamageType> typeHolder() {
        return type;
    }

    public Entity getDirectEntity() {
        return directEntity;
    }

    public Entity getEntity() {
        return causingEntity;
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type.is(key);
    }

    /**
     * Tags are looked up in the set given to the constructor here, whereas Minecraft asks the
     * damage type's registry holder.
     */
    public boolean is(TagKey<DamageType> tag) {
        return tags.contains(tag);
    }
}
