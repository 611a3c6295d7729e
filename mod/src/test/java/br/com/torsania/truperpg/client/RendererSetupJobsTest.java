/*
 * Starts one server with a client for the whole class and checks how entity rendering is wired
 * once the client has reloaded its resources. One test walks every registered entity type in the
 * mod's namespace and requires a renderer for each. It then pins the concrete renderer class of
 * the mod's entities, the minion and the vanilla trident, and checks the disassembler's special
 * model renderer by codec identity and by baking it. The other test reads the private layer list
 * of each player and mannequin renderer by reflection to see the suit layer standing where the
 * armour layer would be. Both tests only read client state, so their order does not matter.
 */
package br.com.torsania.truperpg.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.client.disassembler.TrupeDisassemblerSpecialRenderer;
import br.com.torsania.truperpg.client.entity.graydemon.GrayDemonRenderer;
import br.com.torsania.truperpg.client.entity.leathern.LeathernRenderer;
import br.com.torsania.truperpg.client.entity.morvath.MorvathRenderer;
import br.com.torsania.truperpg.client.entity.nytherion.NytherionRenderer;
import br.com.torsania.truperpg.client.entity.reddemon.RedDemonRenderer;
import br.com.torsania.truperpg.client.entity.vorthanox.VorthanoxRenderer;
import br.com.torsania.truperpg.client.suit.TrupeSuitHumanoidArmorLayer;
import br.com.torsania.truperpg.client.weapons.TrupeThrownTridentRenderer;
import br.com.torsania.truperpg.content.entity.TrupeEntitiesBootstrap;
import br.com.torsania.truperpg.minions.MinionBootstrap;
import br.com.torsania.truperpg.minions.client.MinionRenderer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import trupesite.TrupeSite;

/** The renderers' setup, as the client's first resource reload leaves it (--client, player Dev). */
class RendererSetupJobsTest {
    /**
     * Static, so JUnit creates one directory before the class-wide server starts and removes it
     * after every test has run.
     */
    @TempDir
    static Path dir;
    static SiteTestServer s;

    @BeforeAll
    static void start() throws IOException {
        s = SiteTestServer.start(dir, TrupeSite.seedFromClasspath(), true);
    }

    @AfterAll
    static void stop() {
        // The server is shared by both tests and is closed only once, after the last of them.
        s.close();
    }

    @Test
    void everyModEntityAndTheTridentHaveTheirRenderersAndTheDisassemblerItsSpecialRenderer() {
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            // Filtering by namespace keeps vanilla types out of the check; the failure message
            // names the key that lacks a renderer.
            if (BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals(TrupeRpg.MODID)) {
                assertNotNull(dispatcher.getRenderer(type), "no renderer for " + BuiltInRegistries.ENTITY_TYPE.getKey(type));
            }
        }
        assertInstanceOf(GrayDemonRenderer.class, dispatcher.getRenderer(TrupeEntitiesBootstrap.GRAY_DEMON.get()));
        assertInstanceOf(RedDemonRenderer.class, dispatcher.getRenderer(TrupeEntitiesBootstrap.RED_DEMON.get()));
        assertInstanceOf(MorvathRenderer.class, dispatcher.getRenderer(TrupeEntitiesBootstrap.MORVATH.get()));
        assertInstanceOf(VorthanoxRenderer.class, dispatcher.getRenderer(TrupeEntitiesBootstrap.VORTHANOX.get()));
        assertInstanceOf(NytherionRenderer.class, dispatcher.getRenderer(TrupeEntitiesBootstrap.NYTHERION.get()));
        assertInstanceOf(LeathernRenderer.class, dispatcher.getRenderer(TrupeEntitiesBootstrap.LEATHERN.get()));
        assertInstanceOf(MinionRenderer.class, dispatcher.getRenderer(MinionBootstrap.MINION.get()));
        // The trident is a vanilla type, so finding the mod's renderer class here shows the mod
        // replaced the vanilla renderer.
        assertInstanceOf(TrupeThrownTridentRenderer.class, dispatcher.getRenderer(EntityType.TRIDENT));

        // The special renderer is registered under its id and bakes from the layer definition the mod registered.
        assertSame(TrupeDisassemblerSpecialRenderer.Unbaked.MAP_CODEC,
                s.console.getLoader().specialModelRenderers().get(TrupeRpg.id("trupe_disassembler")));
        // A fresh Unbaked is baked against the client's current entity model set, and the bake
        // must return a renderer.
        assertNotNull(new TrupeDisassemblerSpecialRenderer.Unbaked()
                .bake(new SpecialModelRenderer.BakingContext(Minecraft.getInstance().getEntityModels())));
    }

    @Test
    void playerAndMannequinRenderersOfBothSkinsCarryTheSuitLayerInPlaceOfTheArmourLayer() throws ReflectiveOperationException {
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        // The field is looked up on LivingEntityRenderer, where it is declared, because
        // getDeclaredField does not search superclasses. If the field is renamed, the test errors
        // with the reflective exception instead of failing an assertion.
        Field layersField = LivingEntityRenderer.class.getDeclaredField("layers");
        layersField.setAccessible(true);
        // Each skin model type is checked for both kinds of renderer, the player's and the
        // mannequin's.
        for (PlayerModelType skin : PlayerModelType.values()) {
            for (LivingEntityRenderer<?, ?, ?> renderer : List.<LivingEntityRenderer<?, ?, ?>>of(
                    dispatcher.getPlayerRenderer(skin), dispatcher.getMannequinRenderer(skin))) {
                List<?> layers = (List<?>) layersField.get(renderer);
                // Exactly one suit layer is required, so a duplicated suit layer fails as well as
                // a missing one.
                assertEquals(1, layers.stream().filter(TrupeSuitHumanoidArmorLayer.class::isInstance).count(), skin + " " + layers);
                // The second instanceof lets the suit layer pass even if it is itself a
                // HumanoidArmorLayer; only a plain armour layer fails.
                assertFalse(layers.stream().anyMatch(l -> l instanceof HumanoidArmorLayer && !(l instanceof TrupeSuitHumanoidArmorLayer)),
                        skin + " keeps the vanilla armour layer: " + layers);
                // Index 0 is safe to read here because the count check above already required one
                // suit layer in the list.
                assertTrue(layers.get(0) instanceof TrupeSuitHumanoidArmorLayer, "the suit layer takes the armour layer's place");
            }
        }
    }
}
