/*
 * Drives each class job end to end on one shared server with the site up. choose sends the same
 * race and line actions the RPG screen's buttons send, and each test then waits for the reply line
 * printed for that player before reading the stored class row through ClassRows. Every test acts
 * on its own seeded player, so rows, cooldowns and mana don't cross tests, while the server and
 * its tick clock are shared. Most waits first take the count of lines already printed for the
 * player, so only replies that come after the action can match.
 */
package br.com.torsania.truperpg.playerclass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.network.TrupePayloads;
import com.google.gson.JsonObject;
import java.nio.file.Path;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The class jobs a player drives from the RPG screen, the feature screens and commands, on one server with the site up. */
class ClassJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer t;

    @BeforeAll
    static void start() throws Exception {
        // Each name a test below joins as is in this list; a test with a new player name needs its
        // name added here.
        t = SiteTestServer.start(dir, SiteTestServer.seedLinking("Ana", "Bia", "Caio", "Duda", "Eva", "Fabio", "Gil", "Hugo", "Ines", "Joao", "Jose", "Kai"), false);
    }

    @AfterAll
    static void stop() {
        t.close();
    }

    /** Joins and picks a race and a line, as the RPG screen's buttons send them. */
    static void choose(String name, String race, String line) {
        // choose may be called for a player already online, as in the attribute test that joins
        // first and the reset test that chooses again, so the join is sent only when the server
        // has no such player.
        if (t.player(name) == null) {
            t.console.run("join " + name, "tick 2");
        }
        // The count is taken before each action so await skips earlier lines; without it the race
        // reply, or one from an earlier test step, could satisfy the wait.
        int seen = t.console.printed(name).size();
        t.rpg(name, "select_race", race, 0);
        t.await(name, seen, l -> l.contains("message=Raca escolhida."));
        seen = t.console.printed(name).size();
        // The line is sent only after the race reply arrives, since a line is accepted only for
        // the chosen race.
        t.rpg(name, "select_line", line, 0);
        t.await(name, seen, l -> l.contains("message=Linhagem escolhida."));
    }

    @Test
    void choosingARaceAndALineGivesTheTierOneClass() {
        choose("Ana", "humanos", "humanos-espada");
        JsonObject row = ClassRows.row(t, "Ana");
        assertEquals("humanos", ClassRows.str(row, "class_race_id"));
        assertEquals("Escudeiro", ClassRows.str(row, "class_key"));
        assertEquals(1, row.get("class_tier").getAsInt());
    }

    @Test
    void evolvingTheClassFollowsTheLevel() {
        choose("Caio", "humanos", "humanos-furia");
        // The grant of 150 RPG levels happens before the evolve action; the tier comes from the
        // level, so the line's tier 1 class moves to its tier 2 class.
        t.console.run("/trupe addnivel rpg Caio 150", "tick 2");
        int seen = t.console.printed("Caio").size();
        // evolve_class takes no target, so the text argument is empty.
        t.rpg("Caio", "evolve_class", "", 0);
        t.await("Caio", seen, l -> l.contains("message=Tier de classe sincronizado."));
        JsonObject row = ClassRows.row(t, "Caio");
        assertEquals("Berserker", ClassRows.str(row, "class_key"));
        assertEquals(2, row.get("class_tier").getAsInt());
    }

    @Test
    void buyingAPowerSpendsSiteCoinsAndOwnsIt() {
        choose("Duda", "magos", "magos-necromancia");
        int seen = t.console.printed("Duda").size();
        // Waiting for ok=true before reading the row makes sure the purchase was saved, as the
        // check reads the store and not the reply.
        t.rpg("Duda", "purchase_class_power", "dominio_monarca", 0);
        t.await("Duda", seen, l -> l.contains("rpg_action_result {ok=true"));
        assertTrue(ClassRows.str(ClassRows.row(t, "Duda"), "class_purchased_powers").contains("dominio_monarca"), () -> ClassRows.row(t, "Duda").toString());
    }

    @Test
    void auraCommandOpensThePowerManagerAndItsSaveStoresTheEnabledPowers() {
        choose("Eva", "magos", "magos-arcano");
        // The name before the colon runs the command as that player, not from the console.
        t.console.run("Eva: /trupe aura", "tick 2");
        t.await("Eva", 0, l -> l.startsWith("payload truperpg:open_class_feature") && l.contains("\"feature\":\"power_manager\""));
        int seen = t.console.printed("Eva").size();
        // The enabled powers travel as a JSON array in text; the stored column keeps the same text
        // form.
        t.send("Eva", new TrupePayloads.ClassFeatureSavePayload("power_manager", "[\"magos-arcano_fogo\", \"magos-arcano_raio\"]"));
        t.await("Eva", seen, l -> l.contains("Poderes atualizados."));
        // raio needs tier 3: only what the tier unlocks is kept
        assertEquals("[\"magos-arcano_fogo\"]", ClassRows.str(ClassRows.row(t, "Eva"), "class_enabled_powers"));
    }

    @Test
    void auraCustomizerSaveStoresTheAura() {
        choose("Fabio", "magos", "magos-necromancia");
        int seen = t.console.printed("Fabio").size();
        // Only the green value 200 is checked, by text, in the stored aura column.
        t.send("Fabio", new TrupePayloads.AuraCustomizeSavePayload("{\"r\":10,\"g\":200,\"b\":30,\"style\":\"pulse\",\"use_custom_color\":true}"));
        t.await("Fabio", seen, l -> l.contains("Aura personalizada salva."));
        assertTrue(ClassRows.str(ClassRows.row(t, "Fabio"), "aura_custom").contains("200"), () -> ClassRows.row(t, "Fabio").toString());
    }

    @Test
    void dwarfStatureSaveScalesTheDwarf() {
        choose("Bia", "anoes", "anoes-guerra");
        int seen = t.console.printed("Bia").size();
        // A scale of 0.6 is above the 0.55 floor, so the attribute must equal the saved value.
        t.send("Bia", new TrupePayloads.ClassFeatureSavePayload("dwarf_stature", "{\"active\":true,\"scale\":0.6}"));
        t.await("Bia", seen, l -> l.contains("Estatura ancestral salva."));
        assertEquals(0.6, t.onServer(c -> t.player("Bia").getAttributeValue(Attributes.SCALE)), 0.001);
    }

    @Test
    void classBonusesAreAppliedAsAttributes() {
        // The player joins before the choice so the base max health can be read without any class
        // bonus.
        t.console.run("join Gil", "tick 2");
        double before = t.onServer(c -> t.player("Gil").getAttributeValue(Attributes.MAX_HEALTH));
        choose("Gil", "humanos", "humanos-espada");
        // The bonus shows as an attribute only after ticks pass; 101 ticks are run before reading
        // it.
        t.console.run("tick 101");
        double after = t.onServer(c -> t.player("Gil").getAttributeValue(Attributes.MAX_HEALTH));
        assertTrue(after > before, before + " -> " + after);
    }

    @Test
    void resetClasseCommandClearsTheClass() {
        choose("Hugo", "elfos", "elfos-arco");
        t.console.run("/trupe resetclasse Hugo", "tick 5");
        t.await("Hugo", 0, l -> l.contains("\"class_key\":\"\"") || l.contains("Classe resetada"));
        JsonObject row = ClassRows.row(t, "Hugo");
        assertEquals("", ClassRows.str(row, "class_race_id"));
        assertEquals(0, row.get("class_tier").getAsInt());
    }

    @Test
    void resetClasseAlsoDropsTheEnabledPowersTheAuraAndItsOutline() {
        choose("Jose", "magos", "magos-arcano");
        t.send("Jose", new TrupePayloads.ClassFeatureSavePayload("power_manager", "[\"magos-arcano_fogo\"]"));
        t.send("Jose", new TrupePayloads.AuraCustomizeSavePayload("{\"r\":10,\"g\":222,\"b\":30,\"outline_enabled\":true,\"use_custom_color\":true}"));
        // The aura save turns outline_enabled on, so the player glows before the reset.
        assertTrue((boolean) t.onServer(c -> t.player("Jose").isCurrentlyGlowing()));
        int seen = t.console.printed("Jose").size();
        t.console.run("/trupe resetclasse Jose", "tick 5");
        t.await("Jose", seen, l -> l.contains("Classe resetada") || l.contains("classe foi resetada"));
        assertFalse((boolean) t.onServer(c -> t.player("Jose").isCurrentlyGlowing()));
        // Choosing the same race and line again checks that the reset kept nothing: the power is
        // listed but not enabled, and the aura no longer has the green value 222.
        choose("Jose", "magos", "magos-arcano");
        String manager = t.run("Jose", "Jose: /trupe aura", "tick 2").toString();
        assertTrue(manager.contains("magos-arcano_fogo") && !manager.contains("\"enabled\":true"), manager);
        String aura = t.request("Jose", TrupePayloads.AuraOpenRequestPayload.INSTANCE, "payload truperpg:open_class_feature");
        assertFalse(aura.contains("222"), aura);
    }

    @Test
    void anAbilityIsRefusedWhileItsCooldownRuns() {
        choose("Joao", "magos", "magos-arcano");
        int seen = t.console.printed("Joao").size();
        t.rpg("Joao", "use_class_ability", "magos-arcano_fogo", 0);
        // Two casts in a row: the second comes while the first's cooldown runs.
        t.rpg("Joao", "use_class_ability", "magos-arcano_fogo", 0);
        // fogo's cooldown at tier 1 is 60 ticks, 4 of them passed: the second cast is refused, the third allowed
        t.console.run("tick 56");
        t.rpg("Joao", "use_class_ability", "magos-arcano_fogo", 0);
        // Only casts one and three answer ok=true, so the count since the first cast is 2.
        assertEquals(2, t.since("Joao", seen).stream().filter(l -> l.contains("rpg_action_result {ok=true")).count(), t.since("Joao", seen)::toString);
    }

    @Test
    void anAbilityIsRefusedOnceItsCastsSpendTheMana() {
        choose("Kai", "elfos", "elfos-fe");
        // milagre costs 48 and less than that comes back in its 110-tick cooldown: a cast finds too little mana
        String last = "";
        // At most six casts, stopping at the first refusal; the 110 ticks before each cast let the
        // cooldown end, so the refusal can only come from mana.
        for (int cast = 0; cast < 6 && !last.contains("Mana insuficiente"); cast++) {
            t.console.run("tick 110");
            last = t.request("Kai", new TrupePayloads.RpgActionPayload("use_class_ability", "elfos-fe_milagre", 0), "payload truperpg:rpg_action_result");
        }
        assertTrue(last.contains("Mana insuficiente"), last);
    }

    @Test
    void manaCrystalRefillsSpentManaAndIsSpent() {
        choose("Ines", "magos", "magos-arcano");
        // A cast first spends mana, since a crystal used at full mana is refused and kept.
        t.rpg("Ines", "use_class_ability", "magos-arcano_fogo", 0);
        int seen = t.console.printed("Ines").size();
        // Two crystals are given and one used, so the held stack must drop to 1.
        t.console.run("give Ines truperpg:mana_crystal 2", "use Ines", "tick 1");
        t.await("Ines", seen, l -> l.contains("Mana restaurada"));
        assertEquals(1, (int) t.onServer(c -> t.player("Ines").getMainHandItem().getCount()));
    }
}
