/*
 * Drives one shared game server through /rg commands and simulated player actions, and checks what
 * the region code answers and what it lets happen. In the set-up an operator selects two corners
 * and defines the plaza, so every test starts with that region in place. Tests that need more
 * regions call defineAt at their own coordinates (40 to 110, or 6 for the porch inside the plaza),
 * so those regions do not overlap one another. Regions, flags and positions carry over from test
 * to test, so tests that change health or inventory put them back.
 */
package br.com.torsania.truperpg.region;

import static br.com.torsania.truperpg.SiteTestServer.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The /rg jobs and the protection of a region, on one server: Alex is an operator, Bob and Cid are not. The region
 * plaza spans x and z 0..10 (full height) and is defined by Alex in the set-up.
 */
class RegionJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer t;
    /**
     * Output of the plaza's define command, kept so a test can check the set-up's message without
     * defining the region again.
     */
    static List<String> defined;

    @BeforeAll
    static void start() throws Exception {
        t = SiteTestServer.start(dir);
        // Only the first player is made an operator; the other two stay plain players for the
        // permission and protection checks.
        t.console.run("join Alex", "join Bob", "join Cid", "op Alex", "tick 2");
        t.moveTo("Alex", 0, 0, 0);
        // pos1 and pos2 take the block at the player's feet, so these moves set the corners 0,0,0
        // and 10,0,10, which define then stretches to the full world height.
        t.run("Alex", "Alex: /rg pos1");
        t.moveTo("Alex", 10, 0, 10);
        t.run("Alex", "Alex: /rg pos2");
        defined = t.run("Alex", "Alex: /rg define Plaza");
    }

    @AfterAll
    static void stop() {
        t.close();
    }

    /** Alex defines a one-block region at (xz, 0, xz), then runs the lines. */
    static void defineAt(int xz, String region, String... lines) {
        // pos1 and pos2 at one spot give a one-block column, full height like the plaza, so it
        // also covers the y 1 and 2 where other tests place blocks. The operator is left standing
        // at that spot.
        t.moveTo("Alex", xz, 0, xz);
        t.run("Alex", "Alex: /rg pos1", "Alex: /rg pos2", "Alex: /rg define " + region);
        // The extra lines run only after the define, so their flags and priorities apply to an
        // existing region.
        t.run("Alex", lines);
    }

    @Test
    void wandGivesTheSelectionStickWhoseClicksSetPos2AndPos1() {
        // The confirmation message alone does not prove the item, so the held stick is checked
        // next on the server thread.
        assertTrue(has(t.run("Alex", "Alex: /rg wand"), "Voce recebeu a varinha de regiao."));
        // The wand is expected as a stick in the main hand that carries a custom name, which tells
        // it apart from a plain stick.
        boolean named = t.onServer(c -> t.player("Alex").getMainHandItem().is(Items.STICK)
                && t.player("Alex").getMainHandItem().get(DataComponents.CUSTOM_NAME) != null);
        assertTrue(named);
        t.setBlock(30, 0, 30, Blocks.STONE);
        // A use click with the wand sets pos2 and a break click sets pos1, and the break is
        // swallowed: the stone must still be there afterwards.
        assertTrue(has(t.run("Alex", "use Alex 30 0 30"), "Pos2 definida em 30, 0, 30."));
        assertTrue(has(t.run("Alex", "break Alex 30 0 30"), "Pos1 definida em 30, 0, 30."));
        assertEquals(Blocks.STONE, t.blockAt(30, 0, 30));
        // Empties the operator's inventory so the wand is not in hand when other tests place or
        // break blocks as the operator.
        t.onServer(() -> {
            t.player("Alex").getInventory().clearContent();
        });
    }

    @Test
    void pos1AndPos2TakeTheBlockAtThePlayersFeet() {
        t.moveTo("Alex", 3, 1, 4);
        assertTrue(has(t.run("Alex", "Alex: /rg pos1"), "Pos1 definida em 3, 1, 4."));
        t.moveTo("Alex", 5, 1, 6);
        // Only the text before the parenthesis is checked; whatever pos2 prints after it is left
        // unchecked.
        assertTrue(has(t.run("Alex", "Alex: /rg pos2"), "Pos2 definida em 5, 1, 6 ("));
    }

    @Test
    void defineMakesAFullHeightRegionThatDeniesBuilding() {
        // Both corners were taken at y 0, yet the region runs from -64 to 319, so define ignores
        // the selected heights and takes the full world height.
        assertTrue(has(defined, "Regiao Plaza definida de 0, -64, 0 ate 10, 319, 10 ("), defined::toString);
        // A new region denies build, block-break and block-place without any flag command.
        assertTrue(has(t.run("Alex", "Alex: /rg info plaza"), "build=deny block-break=deny block-place=deny"));
    }

    @Test
    void removeDeletesARegion() {
        defineAt(50, "gone");
        // Ids are listed after the §f colour code, and the trailing space keeps a longer id that
        // starts with gone from matching.
        assertTrue(has(t.run("Alex", "Alex: /rg list"), "§fgone "));
        assertTrue(has(t.run("Alex", "Alex: /rg remove gone"), "Regiao gone removida."));
        assertFalse(has(t.run("Alex", "Alex: /rg list"), "§fgone "));
    }

    @Test
    void flagSetsAndClearsAFlagAndRefusesAnUnknownOne() {
        defineAt(60, "flags");
        assertTrue(has(t.run("Alex", "Alex: /rg flag flags pvp deny"), "Flag pvp = deny na regiao flags."));
        assertTrue(has(t.run("Alex", "Alex: /rg info flags"), "pvp=deny"));
        // Setting a flag to none clears it, so info then shows no pvp entry at all.
        t.run("Alex", "Alex: /rg flag flags pvp none");
        assertFalse(has(t.run("Alex", "Alex: /rg info flags"), "pvp="));
        // An unknown flag name is refused, and the refusal echoes the name back.
        assertTrue(has(t.run("Alex", "Alex: /rg flag flags bogus deny"), "Flag invalida: bogus"));
    }

    /** Tab completion of a region argument, as the server answers the client's suggestion request: the ids that start so. */
    @Test
    void regionArgumentCompletesTheDefinedIdsThatStartWithWhatIsTyped() {
        defineAt(40, "keep");
        defineAt(42, "kelp");
        defineAt(44, "moat");
        // Asks the Brigadier dispatcher for suggestions on the server thread, as the server does
        // for a client's tab request.
        List<String> offered = t.onServer(c -> {
            var dispatcher = c.getServer().getCommands().getDispatcher();
            var parse = dispatcher.parse("rg info ke", t.player("Alex").createCommandSourceStack());
            return dispatcher.getCompletionSuggestions(parse).join().getList().stream().map(s -> s.text()).toList();
        });
        // Only ids starting with ke are offered, in this order; moat is left out, and so are plaza
        // and kid, which do not start with ke.
        assertEquals(List.of("keep", "kelp"), offered);
    }

    @Test
    void priorityAndParentAreStored() {
        defineAt(70, "kid");
        assertTrue(has(t.run("Alex", "Alex: /rg priority kid 7"), "Prioridade da regiao kid: 7."));
        // parent links kid to the plaza; info is then checked only for the stored priority.
        assertTrue(has(t.run("Alex", "Alex: /rg parent kid plaza"), "Regiao kid agora herda de plaza."));
        List<String> info = t.run("Alex", "Alex: /rg info kid");
        assertTrue(has(info, "Regiao kid, prioridade 7:"), info::toString);
    }

    @Test
    void ownersAndMembersAreAddedAndRemovedAndBuildThereMeanwhile() {
        defineAt(80, "club");
        // Owners and members are named by player, and info reports only how many there are.
        assertTrue(has(t.run("Alex", "Alex: /rg addowner club Bob"), "Owner adicionado a regiao club."));
        assertTrue(has(t.run("Alex", "Alex: /rg addmember club Cid"), "Member adicionado a regiao club."));
        assertTrue(has(t.run("Alex", "Alex: /rg info club"), "donos: 1, membros: 1"));
        // Both non-operators place inside club, at heights 1 and 2 of its column, while they are
        // owner and member.
        t.console.run("give Bob minecraft:chest 1", "give Cid minecraft:chest 1", "place Bob 80 1 80", "place Cid 80 2 80");
        assertEquals(Blocks.CHEST, t.blockAt(80, 1, 80));
        assertEquals(Blocks.CHEST, t.blockAt(80, 2, 80));
        // Removing both leaves the region with no owners or members, so the later break by the
        // former member must fail and the chest stays.
        t.run("Alex", "Alex: /rg removeowner club Bob", "Alex: /rg removemember club Cid");
        assertTrue(has(t.run("Alex", "Alex: /rg info club"), "donos: 0, membros: 0"));
        t.console.run("break Cid 80 2 80");
        assertEquals(Blocks.CHEST, t.blockAt(80, 2, 80));
    }

    @Test
    void infoAndListShowTheRegions() {
        assertTrue(has(t.run("Alex", "Alex: /rg list"), "§fPlaza §7[0,-64,0 -> 10,319,10]"));
        assertTrue(has(t.run("Alex", "Alex: /rg info nowhere"), "Regiao nao encontrada: nowhere"));
        // A non-operator gets Unknown command, so /rg is not available to plain players at all.
        assertTrue(has(t.run("Bob", "Bob: /rg list"), "Unknown command"));
    }

    @Test
    void bypassTogglesForTheOperator() {
        assertTrue(has(t.run("Alex", "Alex: /rg bypass"), "Bypass de regioes ativado."));
        // The toggle is checked in the service's state too, not only in the message.
        assertTrue(RegionService.get().hasBypass(t.player("Alex").getUUID()));
        assertTrue(has(t.run("Alex", "Alex: /rg bypass"), "Bypass de regioes desativado."));
        assertFalse(RegionService.get().hasBypass(t.player("Alex").getUUID()));
    }

    @Test
    void debugPrintsTheRegionsHereAndTogglesBreakTracing() {
        // 2,0,2 lies only in the plaza, outside the porch at 6,6, so debug lists the plaza with
        // its priority 0.
        t.moveTo("Alex", 2, 0, 2);
        List<String> debug = t.run("Alex", "Alex: /rg debug");
        assertTrue(has(debug, "- Plaza (priority=0) build=deny"), debug::toString);
        assertTrue(has(t.run("Alex", "Alex: /rg debug break"), "Break debug"));
    }

    @Test
    void aPlayerCannotPlaceBreakOrUseInTheRegionButAnOperatorCan() {
        t.console.run("give Bob minecraft:chest 1", "give Alex minecraft:chest 1");
        // A non-operator's place at 1,0,1 inside the plaza leaves air, and the message names the
        // region that denied it.
        List<String> bob = t.run("Bob", "place Bob 1 0 1");
        assertEquals(Blocks.AIR, t.blockAt(1, 0, 1));
        assertTrue(has(bob, "Voce nao pode fazer isso na regiao Plaza."), bob::toString);
        t.run("Alex", "place Alex 2 0 2");
        assertEquals(Blocks.CHEST, t.blockAt(2, 0, 2));
        // The non-operator's use and break on the operator's chest must both fail: the chest
        // stays, and no line starting with menu shows that a container opened.
        bob = t.run("Bob", "use Bob 2 0 2", "break Bob 2 0 2");
        assertEquals(Blocks.CHEST, t.blockAt(2, 0, 2));
        assertTrue(bob.stream().noneMatch(l -> l.startsWith("menu ")), bob::toString);
        // The operator breaks the chest again, which leaves the spot as air for any later test.
        t.run("Alex", "break Alex 2 0 2");
        assertEquals(Blocks.AIR, t.blockAt(2, 0, 2));
    }

    @Test
    void pvpDeniedInTheRegionSparesThePlayersThereOnly() {
        t.run("Alex", "Alex: /rg flag plaza pvp deny");
        t.moveTo("Bob", 4, 0, 4);
        t.moveTo("Cid", 5, 0, 5);
        // Health is read on the server thread; an unchanged value after the hit means the plaza
        // spared the target.
        float before = t.onServer(c -> t.player("Cid").getHealth());
        t.run("Bob", "hit Bob Cid");
        assertEquals(before, t.<Float>onServer(c -> t.player("Cid").getHealth()));
        // At 40 and 41 both players stand outside the plaza's 0 to 10, so the same hit now deals
        // damage.
        t.moveTo("Bob", 40, 0, 40);
        t.moveTo("Cid", 41, 0, 41);
        t.run("Bob", "hit Bob Cid");
        assertTrue(t.<Float>onServer(c -> t.player("Cid").getHealth()) < before);
        // Restores full health so later tests see the target undamaged.
        t.onServer(() -> {
            t.player("Cid").setHealth(t.player("Cid").getMaxHealth());
        });
    }

    @Test
    void timeLockAllowHoldsThePlayersInsideAtNoon() {
        defineAt(100, "noon", "Alex: /rg flag noon time-lock allow");
        t.moveTo("Bob", 100, 0, 100);
        // After 25 ticks the reported total is still 6000, the noon time, so the clock is held for
        // the player standing in the region.
        assertTrue(has(t.run("Bob", "tick 25"), "totalTicks=6000"));
    }

    @Test
    void mobSpawningDeniedCancelsASpawnInTheRegion() {
        defineAt(110, "nomobs", "Alex: /rg flag nomobs mob-spawning deny");
        // The summon fails with the server's usual summon error because the spawn inside nomobs is
        // cancelled.
        assertTrue(has(t.run("console", "spawn minecraft:zombie 110 0 110"), "Unable to summon minecraft:zombie"));
    }

    @Test
    void entryDeniedSendsAPlayerBackButLetsAnOperatorIn() {
        // With entry denied, a non-operator who steps from 92 into the one-block vault at 90 is
        // put back at x 92.5, while the operator steps in and stays at 90.0.
        defineAt(90, "vault", "Alex: /rg flag vault entry deny");
        t.moveTo("Bob", 92, 0, 92);
        // Two ticks after each move let the server see each position before the next move, so the
        // step to 90 is seen as an entry from 92.
        t.console.run("tick 2");
        t.moveTo("Bob", 90, 0, 90);
        t.console.run("tick 2");
        assertEquals(92.5, t.<Double>onServer(c -> t.player("Bob").getX()));
        t.moveTo("Alex", 92, 0, 92);
        t.console.run("tick 2");
        t.moveTo("Alex", 90, 0, 90);
        t.console.run("tick 2");
        assertEquals(90.0, t.<Double>onServer(c -> t.player("Alex").getX()));
    }

    @Test
    void aPlayerWhoChangesWorldIsNotSentToHisOldPlaceInTheNewWorld() {
        // Fresh players and a new flat world keep this test apart from the plaza and the
        // overworld.
        t.console.run("join Dan", "join Eve", "op Dan", "tick 2");
        // The new operator teleports into the new world at 130,2,130 and makes a one-block cell
        // there that denies exit.
        t.run("Dan", "Dan: /mv create cells flat", "Dan: /mv tp \"cells:130,2,130\"", "Dan: /rg pos1",
                "Dan: /rg pos2", "Dan: /rg define cell", "Dan: /rg flag cell exit deny");
        // The other player stands at the same x and z but in the overworld, so only the world
        // tells the two positions apart.
        t.moveTo("Eve", 130, 0, 130);
        t.console.run("tick 2");
        // Teleported to 140 in the new world, the player must stay at x 140 and not be pulled back
        // to 130 as if leaving the cell; rounding allows for a fractional x.
        t.run("Eve", "Dan: /mv tp \"cells:140,2,140\" Eve");
        t.console.run("tick 2");
        assertEquals(140L, Math.round(t.<Double>onServer(c -> t.player("Eve").getX())));
    }

    @Test
    void aHigherPriorityRegionThatAllowsPlacingWinsOverPlaza() {
        // porch is a one-block column at 6,6 inside the plaza, with priority 10 above the plaza's
        // 0 and with block-place allowed.
        defineAt(6, "porch", "Alex: /rg priority porch 10",
                "Alex: /rg flag porch block-place allow");
        t.console.run("give Bob minecraft:chest 1");
        t.moveTo("Bob", 6, 1, 6);
        // 6,3,6 lies in both regions and the higher priority wins; 7,3,7 lies only in the plaza,
        // which denies placing.
        t.run("Bob", "place Bob 6 3 6");
        assertEquals(Blocks.CHEST, t.blockAt(6, 3, 6));
        t.run("Bob", "place Bob 7 3 7");
        assertEquals(Blocks.AIR, t.blockAt(7, 3, 7));
    }
}
