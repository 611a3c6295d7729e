/*
 * Runs in @Order sequence against one server, and each test builds on the class state Dev is left
 * with. The first test has the power manager key refused before any class is chosen, then picks
 * race and line through the RPG screen's clicks, switches a power and saves an aura. The second
 * test uses the reset item, picks the dwarves and saves a stature. The last one resets again,
 * chooses an elf line by direct requests, levels up and evolves, switches a power on and checks
 * for invisibility while a sword is held. Each step waits through awaitDev for Dev's printed line
 * after a skip count, so lines from earlier steps never satisfy a wait.
 */
package br.com.torsania.truperpg.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.dedicated.ServerConsole;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The class screens on the local client (Dev, linked to alexsite): the RPG class choice, then what ; opens. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClassScreensJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer s;
    /**
     * Points to the same console as s.console and is kept only as a shorter name.
     */
    static ServerConsole c;

    @BeforeAll
    static void start() throws IOException {
        s = Gui.startLinkedToAlexsite(dir);
        c = s.console;
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    private static String awaitDev(int skip, String prefix) {
        // Searches only the lines printed after skip. The two ticks that follow let the client
        // apply the payload before the screen is read.
        String line = s.await("Dev", skip, 100, l -> l.startsWith(prefix));
        c.run("tick 2");
        return line;
    }

    @Test
    @Order(1)
    void semicolonRefusesBeforeTheClassIsChosenThenOpensThePowerManagerAndTheAura() {
        // Taking the count before pressing the key means only the refusal caused by this press can
        // match.
        int skip = c.printed("Dev").size();
        c.run("key key.truperpg.power_manager");
        awaitDev(skip, "chat: §c[Classe] §fConfigure sua raca e linhagem no RPG antes de usar este menu.");

        // The RPG screen's class tab: the race (Magos, the fifth), then its first line.
        c.run("key key.truperpg.rpg");
        awaitDev(skip, "payload truperpg:open_rpg ");
        // An evolution action first (the specialization): its answer carries no races, and the tab keeps those it has.
        Gui.click(c, "Combate");
        awaitDev(skip, "payload truperpg:rpg_action_result {ok=true, message=Especializacao escolhida.");
        Gui.click(c, "Classes");
        // The skip is taken again before the race click, and the line choice that follows waits
        // against the same skip.
        skip = c.printed("Dev").size();
        // The index counts from zero, the same way it does for the other clicks in this class.
        Gui.click(c, "Selecionar", 4);
        awaitDev(skip, "payload truperpg:rpg_action_result {ok=true, message=Raca escolhida.");
        Gui.click(c, "Escolher");
        awaitDev(skip, "payload truperpg:rpg_action_result {ok=true, message=Linhagem escolhida.");
        assertTrue(Gui.screen(c).contains("text: Aprendiz Arcano"));
        c.run("close");

        skip = c.printed("Dev").size();
        // With a class now chosen, the same key gets a power_manager feature payload instead of
        // the chat refusal.
        c.run("key key.truperpg.power_manager");
        awaitDev(skip, "payload truperpg:open_class_feature {json={\"feature\":\"power_manager\"");
        List<String> manager = Gui.screen(c);
        // The first line of the screen dump names the open screen's class.
        assertEquals("screen br.com.torsania.truperpg.client.screen.TrupePowerManagerScreen", manager.get(0));
        assertTrue(manager.containsAll(List.of("text: Bola de Fogo", "text: OFF")), manager::toString);
        Gui.click(c, "OFF");
        Gui.click(c, "Salvar");
        awaitDev(skip, "payload truperpg:class_feature_result {ok=true, message=Poderes atualizados.}");
        // After the save answer, the toggle that was clicked shows ON.
        assertTrue(Gui.screen(c).contains("text: ON"));

        Gui.click(c, "Aura");
        awaitDev(skip, "payload truperpg:open_class_feature {json={\"feature\":\"aura\"");
        List<String> aura = Gui.screen(c);
        assertEquals("screen br.com.torsania.truperpg.client.screen.TrupeAuraCustomizerScreen", aura.get(0));
        Gui.click(c, "Pilar");
        // The skip is taken after the click on Pilar, so only the save's result can match. Only
        // its ok flag is checked.
        skip = c.printed("Dev").size();
        Gui.click(c, "Salvar");
        String saved = awaitDev(skip, "payload truperpg:class_feature_result ");
        assertTrue(saved.contains("ok=true"), saved);
        c.run("close");
    }

    @Test
    @Order(2)
    void aDwarfsSemicolonOpensTheStatureScreenWhoseSaveIsStored() {
        // The race reset item clears the class; the RPG class tab then chooses the dwarves and their first line.
        c.run("give Dev truperpg:reset_raca 1", "use Dev", "tick 5");
        int skip = c.printed("Dev").size();
        c.run("key key.truperpg.rpg");
        awaitDev(skip, "payload truperpg:open_rpg ");
        Gui.click(c, "Classes");
        // Index 1, the second race button, which is the dwarves according to the comment above.
        Gui.click(c, "Selecionar", 1);
        awaitDev(skip, "payload truperpg:rpg_action_result {ok=true, message=Raca escolhida.");
        Gui.click(c, "Escolher");
        awaitDev(skip, "payload truperpg:rpg_action_result {ok=true, message=Linhagem escolhida.");
        c.run("close");

        skip = c.printed("Dev").size();
        c.run("key key.truperpg.power_manager");
        // For a dwarf the power manager key opens the stature feature instead of the power
        // manager.
        awaitDev(skip, "payload truperpg:open_class_feature {json={\"feature\":\"dwarf_stature\"");
        List<String> stature = Gui.screen(c);
        assertEquals("screen br.com.torsania.truperpg.client.screen.TrupeDwarfStatureScreen", stature.get(0));
        Gui.click(c, "Minimo");
        skip = c.printed("Dev").size();
        Gui.click(c, "Salvar");
        awaitDev(skip, "payload truperpg:class_feature_result {ok=true, message=Estatura ancestral salva.}");
        // since returns Dev's lines after skip. The sync line must match exactly, including active
        // true and scale 0.55 for the Minimo choice.
        assertTrue(s.since("Dev", skip).contains(
                "payload truperpg:dwarf_stature_sync {json={\"active\":true,\"scale\":0.55}}"), stature::toString);
        c.run("close");
    }

    @Test
    @Order(4)
    void theFrostMonarchEngagesTheIceVeilInThePowerManagerAndHidesHoldingASword() {
        c.run("give Dev truperpg:reset_raca 1", "use Dev", "tick 5");
        // Race and line are chosen by request here, without the RPG screen's clicks.
        s.rpg("Dev", "select_race", "elfos", 0);
        s.rpg("Dev", "select_line", "elfos-natureza", 0);
        c.run("/trupe addnivel rpg Dev 1000", "tick 2", "/trupe addnivel rpg Dev 100", "tick 2");
        // The class is evolved only after the two level grants above have each had their ticks.
        s.rpg("Dev", "evolve_class", "", 0);
        int skip = c.printed("Dev").size();
        c.run("key key.truperpg.power_manager");
        awaitDev(skip, "payload truperpg:open_class_feature {json={\"feature\":\"power_manager\"");
        List<String> manager = Gui.screen(c);
        assertTrue(manager.contains("text: Veu Gelido"), manager::toString);
        // Index 3 counting from zero, so this clicks the fourth OFF toggle on the screen.
        Gui.click(c, "OFF", 3);
        Gui.click(c, "Salvar");
        awaitDev(skip, "payload truperpg:class_feature_result {ok=true, message=Poderes atualizados.}");
        c.run("close");
        s.hold("Dev", Items.IRON_SWORD, 1);
        c.run("tick 3");
        // Invisibility is read on the server player, three ticks after the iron sword is put in
        // Dev's hand.
        assertTrue((boolean) s.onServer(c -> s.player("Dev").hasEffect(MobEffects.INVISIBILITY)));
    }
}
