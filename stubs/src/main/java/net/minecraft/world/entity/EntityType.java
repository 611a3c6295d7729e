// Stand-in for Minecraft's EntityType (net.minecraft.world.entity): a factory with a key, category, size and fire immunity.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.zombie.Drowned;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = vanilla("player", (t, l) -> null, MobCategory.MISC, 0.6F, 1.8F);
    public static final EntityType<ArmorStand> ARMOR_STAND = vanilla("armor_stand", ArmorStand::new, MobCategory.MISC, 0.5F, 1.975F);
    public static final EntityType<ItemEntity> ITEM = vanilla("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<AbstractArrow> ARROW = vanilla("arrow", AbstractArrow::new, MobCategory.MISC, 0.5F, 0.5F);
    public static final EntityType<AbstractArrow> SPECTRAL_ARROW = vanilla("spectral_arrow", AbstractArrow::new, MobCategory.MISC, 0.5F, 0.5F);
    public static final EntityType<ThrownTrident> TRIDENT = vanilla("trident", ThrownTrident::new, MobCategory.MISC, 0.5F, 0.5F);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = vanilla("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0.0F, 0.0F);
    /**
     * ZOMBIE, SKELETON, STRAY, BOGGED, WITHER_SKELETON and PHANTOM build a plain Monster here,
     * ARROW and SPECTRAL_ARROW build AbstractArrow, and WOLF builds TamableAnimal, whereas
     * Minecraft uses each mob's own class.
     */
    public static final EntityType<Monster> ZOMBIE = vanilla("zombie", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Drowned> DROWNED = vanilla("drowned", Drowned::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Monster> SKELETON = vanilla("skeleton", Monster::new, MobCategory.MONSTER, 0.6F, 1.99F);
    public static final EntityType<Monster> STRAY = vanilla("stray", Monster::new, MobCategory.MONSTER, 0.6F, 1.99F);
    public static final EntityType<Monster> BOGGED = vanilla("bogged", Monster::new, MobCategory.MONSTER, 0.6F, 1.99F);
    /**
     * This is not fire-immune here, because vanilla() passes false for every type, whereas
     * Minecraft's wither skeleton is fire-immune.
     */
    public static final EntityType<Monster> WITHER_SKELETON = vanilla("wither_skeleton", Monster::new, MobCategory.MONSTER, 0.7F, 2.4F);
    public static final EntityType<Monster> PHANTOM = vanilla("phantom", Monster::new, MobCategory.MONSTER, 0.9F, 0.5F);
    public static final EntityType<TamableAnimal> WOLF = vanilla("wolf", TamableAnimal::new, MobCategory.CREATURE, 0.6F, 0.85F);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    final float width;
    final float height;
    final boolean fireImmune;
    private final Holder.Reference<EntityType<?>> holder;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, boolean fireImmune,
            ResourceKey<EntityType<?>> key) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.fireImmune = fireImmune;
        this.holder = new Holder.Reference<>(key, this);
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, EntityFactory<T> factory, MobCategory category, float width,
            float height) {
        EntityType<T> type = new EntityType<>(factory, category, width, height, false,
                ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(id)));
        BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace(id), type);
        return type;
    }

    /**
     * This always calls the factory, whereas Minecraft returns null when the type's feature flags
     * are not enabled in the level.
     */
    public T create(Level level, EntitySpawnReason reason) {
        return factory.create(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }

    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        return holder;
    }

    public String getDescriptionId() {
        Identifier id = holder.key().identifier();
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * This builder method and updateInterval drop their value here, whereas Minecraft stores
         * both for entity tracking.
         */
        public Builder<T> clientTrackingRange(int range) {
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(factory, category, width, height, fireImmune, key);
        }
    }
}
