package br.com.torsania.truperpg.client.suit;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.content.suit.TrupeSuitType;

import com.google.common.collect.Interners;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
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

/**
 * Cache das quads 3D assadas de cada peca de armadura por tipo de traje.
 *
 * <h2>Como funciona</h2>
 *
 * <p>O OBJ de cada traje e carregado via {@link ObjLoader}; os grupos de raiz sao filtrados pelo
 * slot da peca, divididos por posicao (BODY/HEAD/braco/perna) e cada posicao e assada num
 * conjunto de quads proprio, ja transformado pelo {@code bakeTransform} da posicao. Em runtime o
 * renderer pega os quads de cada pos e os renderiza via {@code PoseStack} apos aplicar a
 * transformacao da pose de cada membro do {@code HumanoidModel}.
 *
 * <p>O cache e reconstruido em {@code ModifyBakingResult}, usando o {@code textureGetter} do
 * evento para resolver as texturas via {@link MaterialBaker}.
 */
public final class TrupeSuitModelCache {

    /** Chave composicional: tipo do traje + slot da peca. */
    public record Key(TrupeSuitType suitType, EquipmentSlot slot) {}

    /**
     * Quads bakadas para uma peca de armadura, separadas por posicao no corpo. Cada posicao guarda
     * apenas as quads dos grupos de raiz do OBJ que pertencem a ela; posicoes vazias nao aparecem.
     */
    public record PieceQuads(Map<TrupeSuitModelPos, List<BakedQuad>> opaque,
            Map<TrupeSuitModelPos, List<BakedQuad>> translucent) {
        /**
         * A null map is treated as empty; the stored maps are unmodifiable copies.
         */
        public PieceQuads {
            opaque = opaque == null || opaque.isEmpty()
                    ? Map.of()
                    : Map.copyOf(opaque);
            translucent = translucent == null || translucent.isEmpty()
                    ? Map.of()
                    : Map.copyOf(translucent);
        }

        public boolean isEmpty() {
            return opaque.isEmpty() && translucent.isEmpty();
        }
    }

    private static final Map<Key, PieceQuads> CACHE = new HashMap<>();

    private TrupeSuitModelCache() {}

    public static PieceQuads get(TrupeSuitType suitType, EquipmentSlot slot) {
        return CACHE.get(new Key(suitType, slot));
    }

    /**
     * True once at least one piece has been baked; still false if every piece failed or none
     * matched.
     */
    public static boolean isReady() {
        return !CACHE.isEmpty();
    }

    /**
     * Reconstroi o cache a partir do resultado de baking, assando cada peca de armadura de cada
     * tipo de traje. Falhas numa peca sao registradas e nao interrompem as demais.
     */
    public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        // Rebuilt from scratch on every baking result, so a piece that fails or has no matching
        // groups this time is absent and get returns null for it.
        CACHE.clear();
        // One baker serves every suit and slot in this rebuild, so its missing-texture sprite and
        // interned vectors and material infos are shared across all pieces.
        ModelBaker baker = createBaker(event.getTextureGetter(), event.getBakingResult().missingModels().blockPart());

        for (TrupeSuitType suitType : TrupeSuitType.values()) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                // Only armor slots have a keyword in matchesSlot; any other slot would never find
                // a group.
                if (!slot.isArmor()) {
                    continue;
                }
                // Any RuntimeException skips only this piece, including one from Identifier.parse
                // on a bad texture reference or from a model dependency in the baker.
                try {
                    PieceQuads quads = bakePiece(suitType, slot, baker);
                    // Null means no root group matched both this slot and a body position.
                    if (quads != null) {
                        CACHE.put(new Key(suitType, slot), quads);
                    }
                } catch (RuntimeException error) {
                    TrupeRpg.LOGGER.warn("Falha ao assar modelo 3D do traje {} ({})",
                            suitType.prefix(), slot, error);
                }
            }
        }

        TrupeRpg.LOGGER.info("Cache 3D de trajes Trupe: {} entradas", CACHE.size());
    }

    private static PieceQuads bakePiece(TrupeSuitType suitType, EquipmentSlot slot, ModelBaker baker) {
        ObjGeometry geometry = ObjLoader.INSTANCE.loadGeometry(new ObjGeometry.Settings(
                suitType.objModel(), true, true, false, true, null));

        // Descobre quais grupos de raiz pertencem a esta peca (HEAD/CHEST/LEGS/FEET) e a que
        // posicao no corpo cada um pertence. Um grupo de raiz sem correspondencia conhecida e
        // ignorado com aviso em debug.
        Set<String> roots = geometry.getRootComponentNames();
        // A root joins a position only if it names both the slot and the position, e.g.
        // "chest_left_arm" goes to CHEST/LEFT_ARM.
        EnumMap<TrupeSuitModelPos, Set<String>> partsByPos = new EnumMap<>(TrupeSuitModelPos.class);
        for (String root : roots) {
            if (!matchesSlot(slot, root)) {
                continue;
            }
            TrupeSuitModelPos pos = TrupeSuitModelPos.fromPartName(root);
            if (pos == null) {
                TrupeRpg.LOGGER.debug("Parte OBJ ignorada (sem posicao): {}", root);
                continue;
            }
            partsByPos.computeIfAbsent(pos, unused -> new HashSet<>()).add(root);
        }
        if (partsByPos.isEmpty()) {
            return null;
        }

        EnumMap<TrupeSuitModelPos, List<BakedQuad>> opaque = new EnumMap<>(TrupeSuitModelPos.class);
        EnumMap<TrupeSuitModelPos, List<BakedQuad>> translucent = new EnumMap<>(TrupeSuitModelPos.class);

        // The visibility map is keyed by every configurable name, so groups of other positions and
        // other slots are hidden explicitly.
        Set<String> allNames = geometry.getConfigurableComponentNames();

        for (TrupeSuitModelPos pos : TrupeSuitModelPos.VALUES) {
            Set<String> posParts = partsByPos.get(pos);
            if (posParts == null || posParts.isEmpty()) {
                continue;
            }

            // Visibilidade explicita de TODOS os grupos configuraveis: so os desta posicao ficam
            // visiveis e entram no bake.
            Map<String, Boolean> visibility = new HashMap<>();
            for (String name : allNames) {
                // Only exact names listed under this position are true.
                visibility.put(name, posParts.contains(name));
            }
            ContextMap baseExtras = new ContextMap.Builder()
                    .withParameter(NeoForgeModelProperties.PART_VISIBILITY, visibility)
                    .create(ContextKeySet.EMPTY);

            ModelDebugName name = () -> "truperpg:" + suitType.prefix() + "_suit/" + slot.getName() + "/" + pos.name();
            // With empty texture slots, getMaterial finds nothing, so each texture reference in
            // the OBJ goes to reportMissingReference and is parsed as a sprite id.
            QuadCollection baked = geometry.bake(TextureSlots.EMPTY, baker, BlockModelRotation.IDENTITY, name, baseExtras);

            List<BakedQuad> opaqueQuads = new ArrayList<>();
            List<BakedQuad> translucentQuads = new ArrayList<>();
            for (BakedQuad quad : baked.getAll()) {
                // The position transform is baked into the vertices here; at render time only the
                // limb pose from applyTo is added.
                BakedQuad transformed = QuadTransforms.applyTransformation(quad, pos.bakeTransform());
                // The split follows the material layer, which is translucent when the resolved
                // material forces it.
                if (transformed.materialInfo().layer().translucent()) {
                    translucentQuads.add(transformed);
                } else {
                    opaqueQuads.add(transformed);
                }
            }
            // Positions with no quads of a layer are left out of that map, not stored as empty
            // lists.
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
        // Slot keywords are matched case-insensitively; the position match lowercases the name
        // separately.
        String name = partName.toLowerCase();
        return switch (slot) {
            case HEAD -> name.contains("helmet");
            case CHEST -> name.contains("chest");
            case LEGS -> name.contains("leggings");
            case FEET -> name.contains("boots");
            default -> false;
        };
    }

    /**
     * Cria um {@link ModelBaker} minimo capaz de resolver {@link Material} em sprites via o
     * {@code textureGetter}. Dependencias de modelo nao sao suportadas: {@code getModel} lanca
     * UOE se for chamado.
     */
    private static ModelBaker createBaker(Function<Identifier, TextureAtlasSprite> textureGetter,
            BlockStateModelPart missingPart) {
        MaterialBaker materials = new MaterialBaker() {
            private Material.Baked missingBaked;

            @Override
            public Material.Baked get(Material material, ModelDebugName name) {
                return resolve(material.sprite(), material.forceTranslucent(), name);
            }

            @Override
            public Material.Baked resolveSlot(TextureSlots slots, String textureSlot, ModelDebugName name) {
                // A null or blank slot name goes straight to the missing sprite without a warning.
                if (textureSlot == null || textureSlot.isBlank()) {
                    return missing();
                }
                Material material = slots.getMaterial(textureSlot);
                return material != null ? get(material, name) : reportMissingReference(textureSlot, name);
            }

            @Override
            public Material.Baked reportMissingReference(String missingReference, ModelDebugName name) {
                // The reference string itself becomes the sprite id in the block atlas; an
                // unparsable one throws.
                return resolve(Identifier.parse(missingReference), false, name);
            }

            private Material.Baked resolve(Identifier spriteId, boolean forceTranslucent, ModelDebugName name) {
                TextureAtlasSprite sprite = textureGetter.apply(spriteId);
                if (sprite != null) {
                    return new Material.Baked(sprite, forceTranslucent);
                }
                TrupeRpg.LOGGER.warn("Textura de traje ausente no atlas de blocos: {} (modelo {})",
                        spriteId, name.debugName());
                return missing();
            }

            private Material.Baked missing() {
                // The missing-texture material is looked up once per baker and then reused.
                if (missingBaked == null) {
                    TextureAtlasSprite sprite = textureGetter.apply(Identifier.withDefaultNamespace("missingno"));
                    missingBaked = new Material.Baked(sprite, false);
                }
                return missingBaked;
            }
        };

        SimpleInterner interner = new SimpleInterner();
        return new ModelBaker() {
            @Override
            public ResolvedModel getModel(Identifier id) {
                // The OBJ bake must not need other models; a dependency aborts just that piece.
                throw new UnsupportedOperationException("Unexpected model dependency: " + id);
            }

            @Override
            public BlockStateModelPart missingBlockModelPart() {
                return missingPart;
            }

            @Override
            public MaterialBaker materials() {
                return materials;
            }

            @Override
            public Interner interner() {
                return interner;
            }

            @Override
            public <T> T compute(SharedOperationKey<T> key) {
                // No result caching: every request recomputes.
                return key.compute(this);
            }
        };
    }

    private static final class SimpleInterner implements ModelBaker.Interner {
        /**
         * Strong interners keep each equal vector and material info as one shared instance for as
         * long as this baker is referenced.
         */
        private final com.google.common.collect.Interner<Vector3fc> vectors =
                Interners.newStrongInterner();
        private final com.google.common.collect.Interner<BakedQuad.MaterialInfo> materials =
                Interners.newStrongInterner();

        @Override
        public Vector3fc vector(Vector3fc vector3fc) {
            return this.vectors.intern(vector3fc);
        }

        @Override
        public BakedQuad.MaterialInfo materialInfo(BakedQuad.MaterialInfo materialInfo) {
            return this.materials.intern(materialInfo);
        }
    }
}
