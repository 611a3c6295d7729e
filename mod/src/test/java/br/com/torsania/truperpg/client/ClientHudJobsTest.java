/*
 * Starts a server with the local client and reads what that client shows: payloads are sent on the
 * server thread to player Dev and followed by two ticks, tooltips are built from the client's own
 * copy of a given item, and the "screen" command prints the HUD text and toasts. Toasts are shared
 * across tests on this one client, so each toast test clears the queue and the toast manager
 * first. The economy check first opens and closes the shop so the price catalog reaches the
 * client.
 */
package br.com.torsania.truperpg.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.client.notify.TrupeToastQueue;
import br.com.torsania.truperpg.network.TrupePayloads;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.dedicated.ServerConsole;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import trupesite.TrupeSite;

/** The local client's toasts, tooltips and HUD layers, on payloads the server sends (--client, player Dev). */
class ClientHudJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer s;
    static ServerConsole c;

    @BeforeAll
    static void start() throws IOException {
        s = SiteTestServer.start(dir, TrupeSite.seedFromClasspath(), true);
        c = s.console;
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    private static void toClient(CustomPacketPayload payload) {
        // Sent on the server thread; the two ticks give the client time to receive and handle it
        // before anything reads the screen.
        s.onServer(() -> PacketDistributor.sendToPlayer(s.player("Dev"), payload));
        c.run("tick 2");
    }

    /** No toast up or waiting, as after a new login. */
    private static void clearToasts() {
        s.onServer(() -> {
            // Both the waiting queue and the toasts already up are cleared, so none left from an
            // earlier test shows.
            TrupeToastQueue.clear();
            Minecraft.getInstance().getToastManager().clear();
        });
    }

    /** The tooltip lines of a fresh stack of the item as the local client gets them (given to Dev). */
    private static List<String> tooltip(String itemId) {
        return tooltipComponents(itemId).stream().map(Component::getString).toList();
    }

    private static List<Component> tooltipComponents(String itemId) {
        // One tick lets the given stack reach the client's inventory before the search below.
        c.run("give Dev " + itemId + " 1", "tick 1");
        return s.onServer(() -> {
            Minecraft mc = Minecraft.getInstance();
            // The first stack with that id in the client player's 36 main slots; orElseThrow fails
            // if none arrived.
            ItemStack stack = java.util.stream.IntStream.range(0, 36).mapToObj(mc.player.getInventory()::getItem)
                    .filter(st -> SiteTestServer.id(st).equals(itemId)).findFirst().orElseThrow();
            // The NORMAL flag builds the plain tooltip, not the advanced one.
            return stack.getTooltipLines(Item.TooltipContext.of(mc.level), mc.player, TooltipFlag.Default.NORMAL);
        });
    }

    @Test
    void disassemblerTooltipShowsItsModeEfficiencyAndHint() {
        assertEquals(List.of("Desmontador Trupe", "Modo: Normal",
                "Eficiencia: 20", "Agache e use para trocar o modo"), tooltip("truperpg:trupe_disassembler"));
    }

    @Test
    void warpTokenTooltipIsOnlyItsNameInTheArtefactColour() {
        List<Component> lines = tooltipComponents("truperpg:warp_spawn");
        assertEquals(1, lines.size(), lines.toString());
        assertEquals("Warp Spawn", lines.get(0).getString());
        // Only that the name has a colour is checked, not which.
        assertTrue(lines.get(0).getStyle().getColor() != null);
    }

    @Test
    void toolTooltipShowsItsDurability() {
        // 1561 of 1561 is a fresh diamond pickaxe's full durability.
        assertEquals(List.of("Diamond Pickaxe", "Durabilidade: 1561 / 1561"),
                tooltip("minecraft:diamond_pickaxe"));
    }

    @Test
    void monarchCinematicDarkensTheHudWithItsTitleAndCaster() {
        toClient(new TrupePayloads.MonarchDomainCinematicPayload("Bob", 3000));
        List<String> shown = screen();
        assertTrue(shown.contains("text: Domínio do Monarca"), shown.toString());
        assertTrue(shown.contains("text: Executado por Bob"), shown.toString());
    }

    @Test
    void economyTooltipColoursThePricedItemsNameWithItsRarityOnly() {
        // The catalog (diamond: rare, #5555FF) reaches the client once, after a first shop opens.
        int skip = c.printed("Dev").size();
        // skip holds how many lines Dev already had, so await only looks at newer lines for the
        // economy sync.
        c.run("Dev: /trupe shop");
        s.await("Dev", skip, 100, line -> line.startsWith("payload truperpg:economy_sync "));
        // Closes the shop again before the tooltips are built.
        c.run("close", "tick 1");
        assertEquals(0x5555FF, tooltipComponents("minecraft:diamond").get(0).getStyle().getColor().getValue());
        // Bread is neither priced nor of a vanilla rarity above common: its name keeps no colour.
        assertEquals(null, tooltipComponents("minecraft:bread").get(0).getStyle().getColor());
    }

    @Test
    void entityHeadBarShowsTheNameOfTheMobInFrontOfThePlayer() {
        // A wolf the server spawns 4 blocks ahead of Dev (yaw 0 looks to +z); the client's level gets it from the server.
        var dev = s.player("Dev");
        // Coordinates are cut to whole blocks; +4 on z is straight ahead at yaw 0.
        s.spawn("minecraft:wolf", (int) dev.getX(), (int) dev.getY(), (int) dev.getZ() + 4);
        c.run("tick 2");
        List<String> shown = screen();
        assertTrue(shown.contains("text: Wolf"), shown.toString());
        // The backreference requires the same number on both sides, e.g. "text: 8/8", a mob at
        // full health.
        assertTrue(shown.stream().anyMatch(l -> l.matches("text: (\\d+)/\\1")), shown.toString());
    }

    @Test
    void artefactTooltipListsItsBuffs() {
        assertEquals(List.of("Runa de Sangue", "+20% Max Health"),
                tooltip("truperpg:blood_rune"));
    }

    /** What `screen` prints: the HUD's (or screen's) text, then the toasts drawn over it. */
    private static List<String> screen() {
        return s.run("client", "screen");
    }

    @Test
    void notifyToastsAreShownOneAtATimeByTheQueue() {
        clearToasts();
        // Each send is followed by two ticks, so both toasts have reached the queue before the
        // screen is read.
        toClient(new TrupePayloads.NotifyToastPayload("Primeiro aviso"));
        toClient(new TrupePayloads.NotifyToastPayload("Segundo aviso"));
        List<String> shown = screen();
        assertTrue(shown.contains("text: Trupe"), shown.toString());
        assertTrue(shown.contains("text: Primeiro aviso"), shown.toString());
        // The second waits in the queue while the first is up.
        assertFalse(shown.contains("text: Segundo aviso"), shown.toString());
    }

    @Test
    void blankNotifyToastIsDropped() {
        clearToasts();
        // A message of only spaces; no "Trupe" title means no toast was shown.
        toClient(new TrupePayloads.NotifyToastPayload("   "));
        assertFalse(screen().contains("text: Trupe"));
    }

    @Test
    void marketplaceSpotlightToastShowsTitleSellerAndPrice() {
        clearToasts();
        // The price 12.5 must show with two decimals; the last two arguments are not checked on
        // screen.
        toClient(new TrupePayloads.MarketplaceSpotlightToastPayload(1, "Espada Lendaria", "Bob", 12.5, "pix", "Armas"));
        List<String> shown = screen();
        assertTrue(shown.contains("text: Marketplace Trupe"), shown.toString());
        assertTrue(shown.contains("text: Espada Lendaria"), shown.toString());
        // The seller and price are joined by a bullet (U+2022) with two spaces on each side.
        assertTrue(shown.contains("text: Bob  \u2022  R$ 12.50"), shown.toString());
    }
}
