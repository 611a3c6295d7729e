package br.com.torsania.truperpg.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.dedicated.ServerConsole;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The site's screens on the local client (Dev, linked to the site account alexsite of the seed), each opened by its
 * command or key and used through clicks and typing on what it draws.
 */
class ClientScreensJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer s;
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

    /** Runs the lines (a command or key that opens a screen), waits for the payload prefix and returns the screen. */
    private static List<String> open(String payload, String... lines) {
        after(() -> c.run(lines), "payload truperpg:" + payload + " ");
        return Gui.screen(c);
    }

    /** Does the action, waits for Dev's line that starts with the prefix, lets the client apply it and returns the line. */
    private static String after(Runnable action, String prefix) {
        int skip = c.printed("Dev").size();
        action.run();
        String line = s.await("Dev", skip, 100, l -> l.startsWith(prefix));
        c.run("tick 2");
        return line;
    }

    @Test
    void shopBuysFromTheStoreSellsFromTheInventoryAndOffersNoBuyForPix() {
        int skip = c.printed("Dev").size();
        c.run("/clear Dev", "give Dev minecraft:diamond 3");
        List<String> shop = open("open_shop", "Dev: /trupe shop");
        assertEquals("screen br.com.torsania.truperpg.client.screen.TrupeShopScreen", shop.get(0));
        // The sell tab lists what the economy catalog prices, which reaches the client once, after a first shop opens.
        s.await("Dev", 0, 100, line -> line.startsWith("payload truperpg:economy_sync "));
        // Three kits (300) cost more than the balance: the screen refuses before asking the server.
        Gui.click(c, "Comprar");
        Gui.click(c, "+");
        Gui.click(c, "+");
        int asked = c.printed("Dev").size();
        Gui.click(c, "Confirmar");
        assertTrue(Gui.screen(c).contains("text: Moedas insuficientes para esta compra."));
        assertTrue(s.since("Dev", asked).stream().noneMatch(l -> l.contains("shop_action_result")));
        Gui.click(c, "Cancelar");
        Gui.click(c, "Comprar", 1);
        Gui.click(c, "+");
        Gui.click(c, "Confirmar");
        s.await("Dev", skip, 100, line -> line.startsWith("payload truperpg:shop_action_result {ok=true, message=Compra concluida! 2x Pao"));
        Gui.click(c, "Vender");
        assertTrue(Gui.screen(c).containsAll(List.of("text: Diamante", "text: No inventario: 3")));
        Gui.click(c, "Vender", 1);
        Gui.click(c, "Confirmar");
        s.await("Dev", skip, 100, line -> line.contains("message=Vendido: 1 item(ns) por 10 moedas."));
        c.run("tick 2");
        assertTrue(Gui.screen(c).contains("text: Vendido: 1 item(ns) por 10 moedas."));
        // The PIX listing is paid on the site only: it shows so and has no buy button.
        Gui.click(c, "Marketplace");
        List<String> market = Gui.screen(c);
        assertTrue(market.contains("text: PIX no site"), market::toString);
        assertEquals(1, market.stream().filter("text: Comprar"::equals).count(), market::toString);
        c.run("close");
    }

    @Test
    void mailboxClaimsADelivery() {
        List<String> mailbox = open("open_mailbox", "Dev: /trupe mochila");
        assertEquals("screen br.com.torsania.truperpg.client.screen.TrupeMailboxScreen", mailbox.get(0));
        after(() -> Gui.click(c, "Resgatar"), "payload truperpg:notify_toast {message=Item resgatado!}");
        assertTrue(Gui.screen(c).contains("text: Item resgatado!"));
        c.run("close");
    }

    @Test
    void profileShowsEachTab() {
        List<String> profile = open("open_profile", "Dev: /trupe perfil");
        assertEquals("screen br.com.torsania.truperpg.client.screen.TrupeProfileScreen", profile.get(0));
        assertTrue(profile.contains("text: Sem bio no site."), profile::toString);
        Gui.click(c, "Amigos");
        assertTrue(Gui.screen(c).contains("text: Torsania"));
        Gui.click(c, "Compras");
        assertTrue(Gui.screen(c).contains("text: Nenhuma compra"));
        Gui.click(c, "Servicos");
        assertTrue(Gui.screen(c).contains("text: #1 Escolta na mineracao"));
        Gui.click(c, "Msgs");
        assertTrue(Gui.screen(c).contains("text: (1 nova(s)) Bem-vindo ao servidor!"));
        c.run("close");
    }

    @Test
    void wikiOpensAWikiAndItsTopic() {
        List<String> wiki = open("open_wiki", "Dev: /trupe wiki");
        assertEquals("screen br.com.torsania.truperpg.client.screen.TrupeWikiScreen", wiki.get(0));
        after(() -> Gui.click(c, "Abrir"), "payload truperpg:wiki_action_result {ok=true, message=, view=detail");
        assertEquals("screen br.com.torsania.truperpg.client.screen.TrupeWikiDetailScreen", Gui.screen(c).get(0));
        Gui.click(c, "Topicos");
        after(() -> Gui.click(c, "Abrir"), "payload truperpg:wiki_action_result {ok=true, message=, view=topic");
        List<String> topic = Gui.screen(c);
        assertEquals("screen br.com.torsania.truperpg.client.screen.TrupeWikiTopicScreen", topic.get(0));
        assertTrue(topic.contains("text: Ganhe XP minerando e lutando."), topic::toString);
        c.run("close");
    }

    @Test
    void addMarketRefusesAFormWithoutDescriptionThenPublishes() {
        c.run("/clear Dev", "give Dev minecraft:emerald 2");
        List<String> form = open("open_add_market", "Dev: /trupe addmarket");
        assertEquals("screen br.com.torsania.truperpg.client.screen.TrupeAddMarketScreen", form.get(0));
        int skip = c.printed("Dev").size();
        Gui.click(c, "Titulo do anuncio");
        c.run("type Esmeraldas");
        Gui.click(c, "0.00");
        c.run("type 12");
        Gui.click(c, "Moedas");
        Gui.click(c, "Publicar");
        s.await("Dev", skip, 100, line -> line.equals(
                "payload truperpg:marketplace_action_result {ok=false, message=Preencha titulo, descricao e preco.}"));
        Gui.click(c, "Descricao do anuncio");
        c.run("type Duas esmeraldas");
        after(() -> Gui.click(c, "Publicar"), "payload truperpg:marketplace_action_result {ok=true");
        assertTrue(s.site.state().toString().contains("\"title\":\"Esmeraldas\""));
        c.run("close");
    }

    @Test
    void rpgScreenOpensOnJWithEachTab() {
        List<String> rpg = open("open_rpg", "key key.truperpg.rpg");
        assertEquals("screen br.com.torsania.truperpg.client.screen.TrupeRpgScreen", rpg.get(0));
        assertTrue(rpg.contains("text: Escolha sua especializacao"), rpg::toString);
        Gui.click(c, "Status");
        assertTrue(Gui.screen(c).contains("text: ATRIBUTOS DO JOGADOR"));
        Gui.click(c, "Classes");
        assertTrue(Gui.screen(c).contains("text: Escolha sua raca"));
        after(() -> Gui.click(c, "Ranking"), "payload truperpg:rpg_ranking ");
        assertTrue(Gui.screen(c).contains("text: RANKING DE JOGADORES"));
        c.run("close");
    }

    @Test
    void evolutionOpensOnKWithTheHeldEquipment() {
        c.run("give Dev minecraft:diamond_sword 1");
        List<String> evolution = open("open_evolution", "key key.truperpg.evolution");
        assertEquals("screen br.com.torsania.truperpg.client.screen.TrupeEvolutionScreen", evolution.get(0));
        assertTrue(c.printed("Dev").stream().anyMatch(line -> line.startsWith("payload truperpg:open_evolution")
                && line.contains("\"item_id\":\"minecraft:diamond_sword\"")));
        c.run("close");
    }

    @Test
    void phoneOpensOnPAndEachAppOpensInIt() {
        c.run("key key.truperpg.phone", "tick 5");
        assertEquals("screen br.com.torsania.truperpg.client.phone.TrupePhoneScreen", Gui.screen(c).get(0));
        // The home icons, in their order: profile, shop, mailbox, messages, wiki; each app's first widget goes back home.
        String[] apps = {"open_profile", "open_shop", "open_mailbox", "open_profile", "open_wiki"};
        String[] shown = {"text: Sem bio no site.", "text: Loja", "text: Mochila", "text: Mensagens", "text: Wiki"};
        for (int i = 0; i < apps.length; i++) {
            int widget = i;
            after(() -> Gui.clickWidget(c, widget), "payload truperpg:" + apps[i] + " ");
            List<String> phone = Gui.screen(c);
            assertEquals("screen br.com.torsania.truperpg.client.phone.TrupePhoneScreen", phone.get(0));
            assertTrue(phone.contains(shown[i]), phone::toString);
            Gui.clickWidget(c, 0);
        }
        c.run("close");
        assertEquals(null, Minecraft.getInstance().screen);
    }

    @Test
    void phoneAcceptsAFriendRequestOnTheFriendsTab() {
        // Notch (notchsite) asks alexsite, Dev's account, to be friends from his own client.
        c.run("join Notch", "tick 2");
        s.request("Notch", new br.com.torsania.truperpg.network.TrupePayloads.ProfileActionPayload("friend_request", 2, "", false),
                "payload truperpg:profile_action_result {ok=true");
        c.run("key key.truperpg.phone", "tick 5");
        after(() -> Gui.clickWidget(c, 0), "payload truperpg:open_profile ");
        // The profile's friend count is labelled Amigos too: the tab is the second.
        Gui.click(c, "Amigos", 1);
        List<String> friends = Gui.screen(c);
        assertTrue(friends.contains("text: notchsite"), friends::toString);
        // The request's row has its accept button beside it: the click reaches the site.
        String result = after(() -> Gui.clickWidgetTop(c, "Sim", 0), "payload truperpg:profile_action_result ");
        assertTrue(result.contains("ok=true, message=Agora voce e amigo de notchsite."), result);
        c.run("close", "leave Notch", "tick 2");
    }

    @Test
    void phoneSearchesAPlayerAndAsksHimToBeFriends() {
        c.run("key key.truperpg.phone", "tick 5");
        after(() -> Gui.clickWidget(c, 0), "payload truperpg:open_profile ");
        Gui.click(c, "Amigos", 1);
        Gui.clickWidgetTop(c, "Buscar", 0);
        c.run("type bob");
        // The OK button beside the search box sends the search.
        String found = after(() -> Gui.clickWidgetTop(c, "OK", 0), "payload truperpg:profile_action_result ");
        assertTrue(found.contains("bobsite"), found);
        String asked = after(() -> Gui.clickWidgetTop(c, "+ Add", 0), "payload truperpg:profile_action_result ");
        assertTrue(asked.contains("ok=true"), asked);
        c.run("close", "tick 2");
    }

    @Test
    void theHudShowsTheRpgLevelBarAfterALevelUp() {
        // The client has seen the linked profile (the RPG screen), then a level-up shows the bar with the new level.
        open("open_rpg", "key key.truperpg.rpg");
        c.run("close");
        String toast = after(() -> c.run("/trupe addnivel rpg Dev 5"), "payload truperpg:notify_toast {message=Admin adicionou +5 niveis RPG");
        String level = toast.replaceAll(".*\\(nivel (\\d+)\\).*", "$1");
        List<String> hud = Gui.screen(c);
        assertEquals("screen none (hud)", hud.get(0));
        assertTrue(hud.contains("text: " + level), hud + " " + toast);
    }

    @Test
    void bankCardOpensTheBankWhichRefusesATransferWithoutReceiverThenTransfers() {
        c.run("/clear Dev", "give Dev truperpg:bank_card 1");
        List<String> bank = open("open_bank", "use Dev");
        assertEquals("screen br.com.torsania.truperpg.client.screen.TrupeBankScreen", bank.get(0));
        Gui.click(c, "Transferir");
        Gui.click(c, "Transferir", 1);
        assertTrue(Gui.screen(c).contains("text: Selecione um destinatario."));
        int skip = c.printed("Dev").size();
        Gui.click(c, "Buscar jogador...");
        c.run("type Tors");
        s.await("Dev", skip, 100, line -> line.startsWith("payload truperpg:bank_search_result ") && line.contains("Torsania"));
        c.run("tick 2");
        Gui.click(c, "Torsania · @Steve · MC verificado");
        Gui.click(c, "0.00");
        c.run("type 15", "resize 1280 720");
        // The window resized: the amount typed stays in its field (then the window's size at the start again).
        List<String> resized = Gui.screen(c);
        c.run("resize 854 480");
        assertTrue(resized.contains("text: 15"), resized::toString);
        skip = c.printed("Dev").size();
        // At this GUI size the note box lies over the button's lower part and takes clicks there: its top strip is clicked.
        Gui.clickWidgetTop(c, "Transferir", 1);
        String result = s.await("Dev", skip, 100, line -> line.startsWith("payload truperpg:bank_action_result "));
        assertTrue(result.contains("ok=true"), result);
        // The statement shows the transfer as sent.
        Gui.click(c, "Extrato");
        assertTrue(Gui.screen(c).contains("text: - 15 moedas"));
        c.run("close");
    }

    @Test
    void aTradeInviteOpensOnTheClientAndItsAcceptOpensTheTrade() {
        c.run("join Steve", "tick 2");
        after(() -> c.sendFromClient("Steve",
                new br.com.torsania.truperpg.network.TrupePayloads.BankTradeInvitePayload("", 0, "Dev")), "payload truperpg:trade_invite_notify ");
        assertEquals("screen br.com.torsania.truperpg.client.screen.TradeInviteScreen", Gui.screen(c).get(0));
        Gui.click(c, "Aceitar");
        c.run("tick 2");
        assertEquals("screen br.com.torsania.truperpg.client.screen.TrupeTradeScreen", Gui.screen(c).get(0));
        // Dev replaces the field's 0.00 with a coin offer: Steve's side of the trade shows it.
        int skip = c.printed("Steve").size();
        Gui.clickWidgetTop(c, "Moedas", 0);
        c.run("type \\b\\b\\b\\b5");
        s.await("Steve", skip, 100, line -> line.startsWith("payload truperpg:trade_state ") && line.contains("partnerCoins=5.00"));
        Gui.clickWidgetTop(c, "Cancelar trade", 0);
        c.run("leave Steve", "tick 2");
        c.run("close");
    }
}
