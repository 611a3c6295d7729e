/*
 * Builds and holds baked quads for the 3D suit models, keyed by suit type and armor slot. Each
 * ModifyBakingResult clears the shared static cache and refills it. For every suit type and armor
 * slot, bakePiece loads the type's OBJ, keeps the root parts whose names match the slot and groups
 * them by TrupeSuitModelPos. It bakes each group separately with only its parts visible and splits
 * the quads into opaque and translucent. createBaker supplies the minimal ModelBaker this needs,
 * resolving textures through the event's texture getter. Readers check isReady, call get or
 * getQuads, and get null for any piece that baked to nothing or failed.
 */
package br.com.torsania.truperpg.client.suit;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.content.suit.TrupeSuitType;

import com.google.common.collect.Interners;
import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelDebugName;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.MaterialBaker;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKeySet;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.entity.EquipmentSlot;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.NeoForgeModelProperties;
import net.neoforged.neoforge.client.model.obj.ObjGeometry;
import net.neoforged.neoforge.client.model.obj.ObjLoader;
import net.neoforged.neoforge.client.model.quad.QuadTransforms;

import org.joml.Vector3fc;

/** Cache de quads assados para modelos OBJ dos trajes (resource packs / recarregamento). */
public final class TrupeSuitModelCache {
    /**
     * Shared by all readers; it is cleared and repopulated on each ModifyBakingResult, so entries
     * from an earlier reload never survive it.
     */
    private static final Map<Key, PieceQuads> CACHE = new HashMap<>();

    private TrupeSuitModelCache() {
    }

    public record Key(TrupeSuitType suitType, EquipmentSlot slot) {
    }

    /** Quads opacos (sólidos) e translúcidos, separados por posição da parte no OBJ. */
    public record PieceQuads(
            Map<TrupeSuitModelPos, List<BakedQuad>> opaque,
            Map<TrupeSuitModelPos, List<BakedQuad>> translucent) {
        public PieceQuads {
            // Null or empty maps become the shared empty map. Others are copied with Map.copyOf,
            // so later changes to the caller's EnumMaps don't reach the record, and a null key or
            // value throws.
            opaque = opaque == null || opaque.isEmpty() ? Map.of() : Map.copyOf(opaque);
            translucent = translucent == null || translucent.isEmpty() ? Map.of() : Map.copyOf(translucent);
        }

        public boolean isEmpty() {
            return this.opaque.isEmpty() && this.translucent.isEmpty();
        }
    }

    /**
     * Returns null when the pair has no entry: the slot had no matching parts, baked empty, or
     * failed.
     */
    public static PieceQuads get(TrupeSuitType suitType, EquipmentSlot slot) {
        return CACHE.get(new Key(suitType, slot));
    }

    public static PieceQuads getQuads(TrupeSuitType suitType, EquipmentSlot slot) {
        return get(suitType, slot);
    }

    /**
     * True once any piece has baked; it says nothing about a given type and slot, so callers still
     * need the null check on get.
     */
    public static boolean isReady() {
        return !CACHE.isEmpty();
    }

    public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        // Clearing first means a reload that bakes nothing leaves isReady false instead of serving
        // old quads.
        CACHE.clear();
        // One baker is built per reload and shared by every piece, so its interner deduplicates
        // vectors and material infos across all suits.
        ModelBaker baker = createBaker(
                event.getTextureGetter(),
                event.getBakingResult().missingModels().blockPart());
        for (TrupeSuitType suitType : TrupeSuitType.values()) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                // isArmor decides which slots are tried. matchesSlot recognises only head, chest,
                // legs and feet, so any other slot it admits yields null and stores nothing.
                if (!slot.isArmor()) {
                    continue;
                }
                try {
                    PieceQuads quads = bakePiece(suitType, slot, baker);
                    if (quads != null && !quads.isEmpty()) {
                        CACHE.put(new Key(suitType, slot), quads);
                    }
                } catch (RuntimeException e) {
                    TrupeRpg.LOGGER.warn("Falha ao assar modelo 3D do traje {} ({})", suitType.prefix(), slot, e);
                }
            }
        }
        TrupeRpg.LOGGER.info("Cache 3D de trajes Trupe: {} entradas (blocks atlas)", CACHE.size());
    }

    private static PieceQuads bakePiece(TrupeSuitType suitType, EquipmentSlot slot, ModelBaker baker) {
        ObjGeometry geometry = ObjLoader.INSTANCE.loadGeometry(new ObjGeometry.Settings(
                suitType.objModel(),
                true,
                true,
                true,
                true,
                null));
        Set<String> rootNames = geometry.getRootComponentNames();
        java.util.EnumMap<TrupeSuitModelPos, Set<String>> partsByPos = new java.util.EnumMap<>(TrupeSuitModelPos.class);
        for (String partName : rootNames) {
            // Nocturne parts pass an extra filter that sees the full set of root names before slot
            // matching.
            if (suitType == TrupeSuitType.NOCTURNE
                    && !NocturneSuitModelCorrections.shouldIncludePart(partName, rootNames)) {
                continue;
            }
            if (!matchesSlot(slot, partName)) {
                continue;
            }
            // Parts that match the slot but map to no position are dropped with a debug log.
            TrupeSuitModelPos pos = TrupeSuitModelPos.fromPartName(partName);
            if (pos == null) {
                TrupeRpg.LOGGER.debug("Parte OBJ ignorada (sem posicao): {}", partName);
                continue;
            }
            partsByPos.computeIfAbsent(pos, k -> new HashSet<>()).add(partName);
        }
        // Null means nothing matched, and onModifyBakingResult then stores no entry.
        if (partsByPos.isEmpty()) {
            return null;
        }

        java.util.EnumMap<TrupeSuitModelPos, List<BakedQuad>> opaque = new java.util.EnumMap<>(TrupeSuitModelPos.class);
        java.util.EnumMap<TrupeSuitModelPos, List<BakedQuad>> translucent = new java.util.EnumMap<>(TrupeSuitModelPos.class);
        Set<String> allNames = geometry.getConfigurableComponentNames();
        for (TrupeSuitModelPos pos : TrupeSuitModelPos.VALUES) {
            Set<String> visible = partsByPos.get(pos);
            if (visible == null || visible.isEmpty()) {
                continue;
            }
            // The visibility map covers every configurable component and is true only for this
            // position's parts. Example: with CHEST parts A and B under one position and C under
            // another, the first bake sees A and B true and C false, so its quads come only from A
            // and B.
            Map<String, Boolean> visibility = new HashMap<>();
            for (String name : allNames) {
                visibility.put(name, visible.contains(name));
            }
            ContextMap context = new ContextMap.Builder()
                    .withParameter(NeoForgeModelProperties.PART_VISIBILITY, visibility)
                    .create(ContextKeySet.EMPTY);
            // Builds the name lazily, for example truperpg:<prefix>_suit/chest/<POS>, for debug
            // output.
            ModelDebugName debugName = () -> "truperpg:" + suitType.prefix() + "_suit/"
                    + slot.getName() + "/" + pos.name();
            // Empty texture slots and identity rotation are passed, so any per-position placement
            // comes from bakeTransform applied below.
            QuadCollection baked = geometry.bake(
                    TextureSlots.EMPTY,
                    baker,
                    BlockModelRotation.IDENTITY,
                    debugName,
                    context);
            List<BakedQuad> opaqueQuads = new ArrayList<>();
            List<BakedQuad> translucentQuads = new ArrayList<>();
            Transformation bakeTransform = pos.bakeTransform();
            for (BakedQuad quad : baked.getAll()) {
                BakedQuad transformed = QuadTransforms.applyTransformation(quad, bakeTransform);
                // The opaque/translucent split reads the layer of the untransformed quad; the
                // transformed copy is what gets stored.
                if (quad.materialInfo().layer().translucent()) {
                    translucentQuads.add(transformed);
                } else {
                    opaqueQuads.add(transformed);
                }
            }
            // Only non-empty lists are stored, as immutable copies, so a position with no quads of
            // a kind is absent rather than mapped to an empty list.
            if (!opaqueQuads.isEmpty()) {
                opaque.put(pos, List.copyOf(opaqueQuads));
            }
            if (!translucentQuads.isEmpty()) {
                translucent.put(pos, List.copyOf(translucentQuads));
            }
        }
        return new PieceQuads(opaque, translucent);
    }

    private static boolean matchesSlot(EquipmentSlot slot, String partName) {
        // This is a case-insensitive substring test. For example, "Suit_Helmet_Visor" lowercases
        // to contain "helmet" and goes to HEAD. A name containing both "chest" and "boots" matches
        // both CHEST and FEET.
        String lower = partName.toLowerCase();
        return switch (slot) {
            case HEAD -> lower.contains("helmet");
            case CHEST -> lower.contains("chest");
            case LEGS -> lower.contains("leggings");
            case FEET -> lower.contains("boots");
            default -> false;
        };
    }

    private static ModelBaker createBaker(
            java.util.function.Function<Identifier, TextureAtlasSprite> textureGetter,
            net.minecraft.client.renderer.block.dispatch.BlockStateModelPart missingBlockPart) {
        MaterialBaker materials = new MaterialBaker() {
            @Override
            public Material.Baked get(Material material, ModelDebugName debugName) {
                // Each material is looked up by sprite id through the event's texture getter and
                // keeps its forceTranslucent flag.
                TextureAtlasSprite sprite = textureGetter.apply(material.sprite());
                return new Material.Baked(sprite, material.forceTranslucent());
            }

            @Override
            public Material.Baked resolveSlot(TextureSlots slots, String reference, ModelDebugName debugName) {
                // A null or blank reference falls back to the default-namespace missingno sprite,
                // not forced translucent.
                if (reference == null || reference.isBlank()) {
                    return get(new Material(Identifier.withDefaultNamespace("missingno"), false), debugName);
                }
                Material material = slots.getMaterial(reference);
                return material != null
                        ? get(material, debugName)
                        : reportMissingReference(reference, debugName);
            }

            @Override
            public Material.Baked reportMissingReference(String reference, ModelDebugName debugName) {
                // An unknown reference is parsed as a texture id itself; Identifier.parse throws
                // on invalid text, which the per-piece catch logs.
                TextureAtlasSprite sprite = textureGetter.apply(Identifier.parse(reference));
                return new Material.Baked(sprite, false);
            }
        };
        ModelBaker.Interner interner = new SimpleInterner();
        return new ModelBaker() {
            @Override
            public ResolvedModel getModel(Identifier location) {
                // Only self-contained models can bake here: any request for another model throws,
                // and the per-piece catch turns that into a warning.
                throw new UnsupportedOperationException("Unexpected model dependency: " + location);
            }

            @Override
            public net.minecraft.client.renderer.block.dispatch.BlockStateModelPart missingBlockModelPart() {
                return missingBlockPart;
            }

            @Override
            public MaterialBaker materials() {
                return materials;
            }

            @Override
            public ModelBaker.Interner interner() {
                return interner;
            }

            @Override
            public <T> T compute(ModelBaker.SharedOperationKey<T> key) {
                // Shared operations are computed on every call, with no result cache.
                return key.compute(this);
            }
        };
    }

    /**
     * Strong interners keep one canonical instance per equal vector or material info for the
     * baker's lifetime, which is one reload.
     */
    private static final class SimpleInterner implements ModelBaker.Interner {
        private final com.google.common.collect.Interner<Vector3fc> vectors = Interners.newStrongInterner();
        private final com.google.common.collect.Interner<BakedQuad.MaterialInfo> materials = Interners.newStrongInterner();

        @Override
        public Vector3fc vector(Vector3fc vector) {
            return this.vectors.intern(vector);
        }

        @Override
        public BakedQuad.MaterialInfo materialInfo(BakedQuad.MaterialInfo material) {
            return this.materials.intern(material);
        }
    }
}
