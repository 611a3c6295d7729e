/*
 * Checks the refusals and limits behind the class jobs, each test with its own player. act sends
 * one RPG action and returns the first result line that carries an outcome, feature sends one
 * feature payload and returns its result line, and join grants levels before any choice. Each
 * check reads the refusal text from that line and, where it matters, confirms in the stored row,
 * the attributes or the held items that nothing changed.
 */
package br.com.torsania.truperpg.playerclass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.network.TrupePayloads;
import com.google.gson.JsonObject;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the class jobs rest on: race and line choice, tiers from level, ability gates, mana, feature refusals. */
class ClassRulesTest {
    @TempDir
    static Path dir;
    static SiteTestServer t;

    @BeforeAll
    static void start() throws Exception {
        t = SiteTestServer.start(dir, SiteTestServer.seedLinking("Rafa", "Lia", "Tito", "Bia", "Mana", "Cris", "Nao", "Esc", "Op"), false);
    }

    @AfterAll
    static void stop() {
        t.close();
    }

    /** Sends an RPG action and returns the result line it got. */
    static String act(String name, String action, String stat) {
        int seen = t.console.printed(name).size();
        t.rpg(name, action, stat, 0);
        // An ok=true line with an empty message and profile is skipped, so the line returned
        // carries the action's outcome.
        return t.await(name, seen, l -> l.startsWith("payload truperpg:rpg_action_result") && !l.contains("ok=true, message=, profileJson=}"));
    }

    static String feature(String name, Object payload) {
        int seen = t.console.printed(name).size();
        // Payloads of more than one type are passed, so the argument is cast to the common payload
        // type.
        t.send(name, (net.minecraft.network.protocol.common.custom.CustomPacketPayload) payload);
        return t.await(name, seen, l -> l.startsWith("payload truperpg:class_feature_result"));
    }

    static void join(String name, int levels) {
        t.console.run("join " + name, "tick 2");
        if (levels > 0) {
            // Levels are granted before the race is chosen, so the tier at line choice comes from
            // them.
            t.console.run("/trupe addnivel rpg " + name + " " + levels, "tick 2");
        }
    }

    @Test
    void theRaceIsChosenOnceAndTheLineMustBeOfIt() {
        join("Rafa", 0);
        assertTrue(act("Rafa", "select_race", "anoes").contains("ok=true"));
        // A second race is refused, and a line of another race is refused too, leaving the line
        // empty.
        assertTrue(act("Rafa", "select_race", "elfos").contains("Raca ja escolhida."));
        assertTrue(act("Rafa", "select_line", "humanos-espada").contains("Linhagem invalida."));
        assertEquals("", ClassRows.str(ClassRows.row(t, "Rafa"), "class_line_id"));
    }

    @Test
    void aLineChosenAtHighLevelStartsAtTheTierTheLevelAllows() {
        // At 600 levels the line starts straight at tier 3.
        join("Lia", 600);
        act("Lia", "select_race", "humanos");
        act("Lia", "select_line", "humanos-espada");
        assertEquals("MestreDaLamina", ClassRows.str(ClassRows.row(t, "Lia"), "class_key"));
        assertEquals(3, ClassRows.row(t, "Lia").get("class_tier").getAsInt());
    }

    @Test
    void evolvingDropsTheFormerPowersModifiers() {
        join("Tito", 0);
        act("Tito", "select_race", "humanos");
        act("Tito", "select_line", "humanos-furia");
        t.console.run("/trupe addnivel rpg Tito 150", "tick 2");
        act("Tito", "evolve_class", "");
        // After 101 ticks only the tier 2 power modifier must remain on attack damage; the tier 1
        // one must be gone.
        t.console.run("tick 101");
        List<String> ids = t.onServer(c -> t.player("Tito").getAttribute(Attributes.ATTACK_DAMAGE).getModifiers().stream()
                .map(AttributeModifier::id).map(Object::toString).filter(id -> id.startsWith("truperpg:class_power_")).toList());
        assertEquals(List.of("truperpg:class_power_berserker_0"), ids);
    }

    @Test
    void abilitiesAreGatedByTierAndPurchase() {
        join("Mana", 0);
        act("Mana", "select_race", "magos");
        act("Mana", "select_line", "magos-arcano");
        // Three gates, three messages: a tier too low, a power not bought, a power of another
        // line.
        assertTrue(act("Mana", "use_class_ability", "magos-arcano_raio").contains("Poder bloqueado"));
        assertTrue(act("Mana", "use_class_ability", "dominio_monarca").contains("Poder nao adquirido."));
        assertTrue(act("Mana", "use_class_ability", "anoes-guerra_provocar").contains("Poder nao pertence a sua linhagem."));
    }

    @Test
    void onlyTheNecromancyLineMayBuyItsPowers() {
        join("Cris", 0);
        act("Cris", "select_race", "magos");
        act("Cris", "select_line", "magos-arcano");
        // The refusal must also leave the power out of the stored purchases.
        assertTrue(act("Cris", "purchase_class_power", "dominio_monarca").contains("ok=false"));
        assertTrue(!ClassRows.str(ClassRows.row(t, "Cris"), "class_purchased_powers").contains("dominio_monarca"));
    }

    @Test
    void featureSavesRefuseWhatTheClassLacks() {
        join("Nao", 0);
        act("Nao", "select_race", "humanos");
        act("Nao", "select_line", "humanos-espada");
        // A human is refused the dwarf stature and the aura save.
        assertTrue(feature("Nao", new TrupePayloads.ClassFeatureSavePayload("dwarf_stature", "{\"active\":true,\"scale\":0.6}"))
                .contains("Apenas anoes podem usar estatura ancestral."));
        assertTrue(feature("Nao", new TrupePayloads.AuraCustomizeSavePayload("{\"r\":1}")).contains("Sua classe nao possui aura."));
    }

    @Test
    void aDwarfsStatureIsClampedToFiftyFivePercent() {
        join("Bia", 0);
        act("Bia", "select_race", "anoes");
        // A scale of 0.1 is raised to the 0.55 floor.
        feature("Bia", new TrupePayloads.ClassFeatureSavePayload("dwarf_stature", "{\"active\":true,\"scale\":0.1}"));
        assertEquals(0.55, t.onServer(c -> t.player("Bia").getAttributeValue(Attributes.SCALE)), 0.001);
    }

    @Test
    void aFullManaCrystalAndAClasslessResetAreRefusedAndKept() {
        join("Esc", 0);
        // A reset item used before any class is chosen is refused and stays in the hand.
        t.console.run("give Esc truperpg:reset_raca", "use Esc", "tick 3");
        assertEquals(1, (int) t.onServer(c -> t.player("Esc").getMainHandItem().getCount()));
        act("Esc", "select_race", "elfos");
        act("Esc", "select_line", "elfos-arco");
        t.onServer(() -> {
            // Slot 0 is emptied so the crystal given next lands in the main hand; a new class has
            // full mana, so the crystal is refused and kept.
            t.player("Esc").getInventory().setItem(0, net.minecraft.world.item.ItemStack.EMPTY);
        });
        t.console.run("give Esc truperpg:mana_crystal", "use Esc", "tick 3");
        assertEquals(1, (int) t.onServer(c -> t.player("Esc").getMainHandItem().getCount()));
        assertTrue(t.console.printed("Esc").stream().anyMatch(l -> l.contains("Sua mana ja esta cheia.")), () -> t.console.printed("Esc").toString());
    }

    @Test
    void resetclasseNeedsAnOperator() {
        join("Op", 0);
        act("Op", "select_race", "elfos");
        // Run by the player, not the console, the reset is refused and the race stays.
        t.console.run("Op: /trupe resetclasse", "tick 3");
        assertEquals("elfos", ClassRows.str(ClassRows.row(t, "Op"), "class_race_id"));
    }
}
