/*
 * Drives a server with a client through the artefact flow. A player wears the four trupesuit
 * pieces, opens the chest piece's storage by clicking its toggle on the inventory screen, and
 * shift-clicks a rune into the grid. Max health then rises from 20 to 24, and the rune's tooltip
 * names the attribute. A second test checks which worn pieces open a storage, that the grid turns
 * away items that are not artefacts, and that the bonus follows the chest out of and back into its
 * armour slot. Both tests share one server and console.
 */
package br.com.torsania.truperpg.artefact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.artefact.client.ArtefactClientLayout;
import br.com.torsania.truperpg.artefact.client.ArtefactStorageScreen;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.dedicated.ServerConsole;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An artefact placed in a worn trupesuit piece's storage (opened by the piece's toggle in the
 * inventory) gives its attribute bonus, and its tooltip lists it; then the rules that rests on.
 */
class ArtefactJobsTest {
    @TempDir
    static Path serverDir;
    static SiteTestServer server;
    static ServerConsole console;

    @BeforeAll
    static void start() throws IOException {
        server = SiteTestServer.startWithoutMobPurge(serverDir, true);
        console = server.console;
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    /**
     * Builds the stack's tooltip with the client's level and player, then renders each line to
     * plain text so tests can search it by substring.
     */
    static List<String> tooltip(ItemStack stack) {
        List<Component> lines = stack.getTooltipLines(Item.TooltipContext.of(Minecraft.getInstance().level),
                Minecraft.getInstance().player, TooltipFlag.Default.NORMAL);
        return lines.stream().map(ServerConsole::render).toList();
    }

    /**
     * Any "menu" line for the artefact storage type in the player's output counts, including lines
     * printed earlier on the shared server.
     */
    static boolean menuOpened(String name) {
        return console.printed(name).stream().anyMatch(l -> l.startsWith("menu truperpg:artefact_storage"));
    }

    @Test
    void anArtefactInTheWornChestGivesItsBonus() {
        // Each give-and-use equips one piece from the hand slot, so all four end up worn and the
        // chest sits in its armour slot.
        for (String piece : List.of("helmet", "bodyarmor", "pants", "boots")) {
            console.run("give Dev truperpg:trupesuit_" + piece, "use Dev");
        }
        console.run("give Dev truperpg:blood_rune", "tick 2");
        ServerPlayer dev = server.player("Dev");
        // 20 is the base max health: the rune carried loose in the inventory gives nothing yet.
        assertEquals(20.0, dev.getAttributeValue(Attributes.MAX_HEALTH));

        // In the inventory, the chest piece's toggle opens that piece's storage.
        console.run("key key.inventory");
        InventoryScreen inventory = assertInstanceOf(InventoryScreen.class, Minecraft.getInstance().screen);
        // Piece index 2 is the chest. The +2 offset puts the click inside the toggle rather than
        // on its top-left corner.
        int x = inventory.getLeftPos() + ArtefactClientLayout.pieceToggleX(2, false) + 2;
        int y = inventory.getTopPos() + ArtefactClientLayout.pieceToggleY(2, false) + 2;
        console.run("click " + x + " " + y, "tick 2");
        assertTrue(menuOpened("Dev"), () -> console.printed("Dev").toString());
        assertInstanceOf(ArtefactStorageScreen.class, Minecraft.getInstance().screen);

        // The shift-click on the rune in the hotbar's first slot (menu slot 54), as the server gets it.
        server.onServer(() -> dev.containerMenu.clicked(54, 0, ClickType.QUICK_MOVE, dev));
        console.run("tick 2");
        // inventoryIndex(2) maps the chest piece to its inventory index; the worn stack there
        // holds the artefact list.
        ItemStack chest = dev.getInventory().getItem(ArtefactSlots.inventoryIndex(2));
        assertEquals("truperpg:blood_rune", SiteTestServer.id(TrupeSuitArtefacts.getArtefact(chest, 0)));
        // 24 is the base 20 plus 4 from the rune; the tolerance absorbs floating-point sums of
        // modifiers.
        assertEquals(24.0, dev.getAttributeValue(Attributes.MAX_HEALTH), 0.001);

        // The tooltip is built on the rune as it is stored on the chest, so it reflects the
        // artefact in place.
        List<String> runeTooltip = tooltip(TrupeSuitArtefacts.getArtefact(chest, 0));
        assertTrue(runeTooltip.stream().anyMatch(l -> l.contains("Max Health")), runeTooltip::toString);
        // Closing leaves the shared client with no open menu for the next test.
        console.run("close");
    }

    @Test
    void onlyWornTrupesuitPiecesHoldArtefactsAndOnlyArtefactsGoIn() {
        // Both pieces are equipped from the hand slot before the loose items are given. The
        // diamond therefore lands in hotbar slot 0 (menu slot 54) and the rune in slot 1 (menu
        // slot 55).
        console.run("join Ana", "give Ana truperpg:trupesuit_bodyarmor", "use Ana", "give Ana truperpg:nocturne_helmet", "use Ana",
                "give Ana minecraft:diamond", "give Ana truperpg:blood_rune", "tick 2");
        ServerPlayer ana = server.player("Ana");

        // The nocturne helmet (piece 3) has no storage; the trupesuit chest (piece 2) has.
        server.onServer(() -> ArtefactBootstrap.openPiece(ana, 3));
        console.run("tick 1");
        // This holds only because nothing earlier has opened a storage for this player.
        assertFalse(menuOpened("Ana"));
        server.onServer(() -> ArtefactBootstrap.openPiece(ana, 2));
        console.run("tick 1");
        assertTrue(menuOpened("Ana"));

        // A diamond stays out of the grid; the rune goes in.
        server.onServer(() -> ana.containerMenu.clicked(54, 0, ClickType.QUICK_MOVE, ana));
        server.onServer(() -> ana.containerMenu.clicked(55, 0, ClickType.QUICK_MOVE, ana));
        console.run("tick 2");
        ItemStack chest = ana.getInventory().getItem(ArtefactSlots.inventoryIndex(2));
        assertEquals("truperpg:blood_rune", SiteTestServer.id(TrupeSuitArtefacts.getArtefact(chest, 0)));
        assertTrue(TrupeSuitArtefacts.getArtefact(chest, 1).isEmpty());
        // Summing diamond counts over all 36 main slots lets the diamond move anywhere in the
        // inventory. The total of exactly 1 shows it was neither lost nor copied.
        assertEquals(1, java.util.stream.IntStream.range(0, 36).map(i -> SiteTestServer.id(ana.getInventory().getItem(i))
                .equals("minecraft:diamond") ? ana.getInventory().getItem(i).getCount() : 0).sum(), "the one diamond stays in the inventory");

        // Taken off, the chest gives nothing; worn again, the rune it keeps counts again.
        server.onServer(() -> {
            // The storage menu is closed before the chest stack it shows is moved.
            ana.closeContainer();
            ana.getInventory().setItem(ArtefactSlots.inventoryIndex(2), ItemStack.EMPTY);
            // Slot 5 is in the hotbar, outside the armour slots, so the chest is carried but not
            // worn.
            ana.getInventory().setItem(5, chest);
        });
        console.run("tick 2");
        assertEquals(20.0, ana.getAttributeValue(Attributes.MAX_HEALTH), 0.001);
        // Moving the chest to hotbar slot 0, the hand slot, lets the next use equip it again.
        server.onServer(() -> ana.getInventory().setItem(0, ana.getInventory().removeItemNoUpdate(5)));
        console.run("use Ana", "tick 2");
        // The rune stored on the stack survived both moves, so the same 4-point bonus returns.
        assertEquals(24.0, ana.getAttributeValue(Attributes.MAX_HEALTH), 0.001);
    }
}
