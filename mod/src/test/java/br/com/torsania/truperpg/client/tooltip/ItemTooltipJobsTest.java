package br.com.torsania.truperpg.client.tooltip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.artefact.client.ArtefactClientLayout;
import br.com.torsania.truperpg.blocks.rune_table.RuneEnchantedTableLayout;
import br.com.torsania.truperpg.network.TrupePayloads;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.server.dedicated.ServerConsole;
import net.minecraft.world.inventory.Slot;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import trupesite.TrupeSite;

/** Item tooltips as the local client draws them: the inventory open (E), the mouse over a slot (--client, player Dev). */
class ItemTooltipJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer s;
    static ServerConsole c;

    @BeforeAll
    static void start() throws IOException {
        s = SiteTestServer.start(dir, TrupeSite.seedFromClasspath(), true);
        c = s.console;
    }

    /** Each test starts with an empty inventory, so the items it gives land in the first hotbar slots. */
    @BeforeEach
    void emptyInventory() {
        s.onServer(() -> s.player("Dev").getInventory().clearContent());
        c.run("tick 1");
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    /** The tooltip's text: what the inventory screen draws after its own labels. */
    private static List<String> tooltip(List<String> shown) {
        List<String> text = shown.stream().filter(l -> l.startsWith("text: ")).toList();
        return text.subList(text.indexOf("text: Inventory") + 1, text.size());
    }

    /** What the open inventory shows with the mouse over the first slot holding the item. */
    private static List<String> hover(String itemId) {
        c.run("key key.inventory");
        int[] xy = s.onServer(() -> {
            AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) Minecraft.getInstance().screen;
            Slot slot = screen.getMenu().slots.stream().filter(sl -> SiteTestServer.id(sl.getItem()).equals(itemId)).findFirst().orElseThrow();
            return new int[] {screen.getLeftPos() + slot.x + 8, screen.getTopPos() + slot.y + 8};
        });
        c.run("move " + xy[0] + " " + xy[1]);
        List<String> shown = s.run("client", "screen");
        c.run("close", "move 0 0");
        return shown;
    }

    @Test
    void craftedToolShowsItsDurabilityArtisanThenItsLevelRarityAndCategoryPills() {
        c.run("craft Dev minecraft:iron_pickaxe", "tick 2");
        assertEquals(List.of("text: Iron Pickaxe", "text: Durabilidade: 250 / 250", "text: Feito por: ", "text: Dev",
                "text: Nv. 0", "text: COMUM", "text: TOOL"), tooltip(hover("minecraft:iron_pickaxe")));
    }

    @Test
    void levelledToolShowsItsToolLevelLines() {
        c.run("give Dev minecraft:iron_pickaxe", "op Dev", "Dev: /trupe addnivel 5");
        // Two of its 5 points go to the fortune node, as the evolution screen sends them.
        s.send("Dev", new TrupePayloads.EvolutionActionPayload("unlock", "inv:0", "evolution_fortune:1", 2));
        List<String> shown = tooltip(hover("minecraft:iron_pickaxe"));
        assertEquals(List.of("text: Durabilidade: 250 / 250", "text: Pontos livres: 3", "text: Fortuna: +2 fortune"), shown.subList(1, 4), shown::toString);
    }

    @Test
    void pricedItemShowsItsPriceRarityAndCategoryPillsAndCommonUnpricedItemsNone() {
        // The catalog (diamond: rare, $ 10) reaches the client once, after a first shop opens.
        int skip = c.printed("Dev").size();
        c.run("Dev: /trupe shop");
        s.await("Dev", skip, 100, line -> line.startsWith("payload truperpg:economy_sync "));
        c.run("close", "give Dev minecraft:diamond 1", "give Dev minecraft:bread 1", "tick 2");
        List<String> diamond = hover("minecraft:diamond");
        assertEquals(List.of("text: Diamond", "text: $ 10", "text: RARO", "text: ITEM"), tooltip(diamond));
        // Its frame is the rare rarity's own.
        assertTrue(diamond.stream().anyMatch(l -> l.startsWith("sprite: truperpg:tooltip/rare_frame ")), diamond::toString);
        assertEquals(List.of("text: Bread"), tooltip(hover("minecraft:bread")));
    }

    @Test
    void suitPieceWithAnArtefactShowsItsArtefactSlots() {
        c.run("give Dev truperpg:trupesuit_bodyarmor", "use Dev", "give Dev truperpg:blood_rune", "tick 2", "key key.inventory");
        // The chest piece's toggle opens its storage; the rune goes in by a shift-click from the hotbar (menu slot 54).
        int[] toggle = s.onServer(() -> {
            AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) Minecraft.getInstance().screen;
            return new int[] {screen.getLeftPos() + ArtefactClientLayout.pieceToggleX(2, false) + 2,
                    screen.getTopPos() + ArtefactClientLayout.pieceToggleY(2, false) + 2};
        });
        c.run("click " + toggle[0] + " " + toggle[1], "tick 2", "shift Dev 54", "close", "tick 2");
        List<String> shown = tooltip(hover("truperpg:trupesuit_bodyarmor"));
        assertEquals("text: Artefatos", shown.getLast(), shown::toString);
    }

    @Test
    void runeTableOptionTooltipIsOnlyTheEnchantmentName() {
        c.run("give Dev truperpg:rune_enchanted_table 1", "place Dev -3 0 0", "use Dev -3 0 0");
        // Chisel, hammer and a blank rune go into the table's slots 0, 1 and 2 (as RuneEnchantedTableJobsTest).
        String[] tools = {"rune_chisel_iron", "rune_hammer_iron", "rune_common"};
        for (int n = 0; n < tools.length; n++) {
            c.run("give Dev truperpg:" + tools[n] + " 1");
            String id = "truperpg:" + tools[n];
            int from = s.onServer(() -> s.player("Dev").containerMenu.slots.stream().filter(sl -> sl.index > 2
                    && SiteTestServer.id(sl.getItem()).equals(id)).findFirst().orElseThrow().index);
            c.run("slot Dev " + from, "slot Dev " + n);
        }
        c.run("tick 2");
        int[] bar = s.onServer(() -> {
            AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) Minecraft.getInstance().screen;
            return new int[] {screen.getLeftPos() + RuneEnchantedTableLayout.OPTION_X + 40, screen.getTopPos() + RuneEnchantedTableLayout.OPTION_Y[0] + 9};
        });
        c.run("move " + bar[0] + " " + bar[1]);
        List<String> shown = s.run("client", "screen");
        c.run("close", "move 0 0");
        // The hovered option's rune shows the enchantment it would carry in place of its own name and lines.
        assertTrue(shown.stream().anyMatch(l -> l.matches("text: .+ [IVX]+")), shown::toString);
        assertTrue(shown.stream().noneMatch(l -> l.startsWith("text: Runa ")), shown::toString);
    }
}
