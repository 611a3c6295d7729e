/*
 * Drives trades on a fresh test server for each test, by sending client payloads as each player
 * and reading the payloads and messages logged for them. openTrade sends an invite, accepts it
 * using the notice's inviteId, and returns the session id from the first trade_state line. Tests
 * then shift items in from hotbar slot 45, set coins and toggle ready. Each check covers both
 * sides: inventories counted on the server thread, whether a player's open menu is a
 * TrupeTradeMenu, site coin balances and the trades the site recorded. Waits given a start index
 * look only at lines printed after it.
 */
package br.com.torsania.truperpg.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.blocks.BlockTestUtil;
import br.com.torsania.truperpg.network.TrupePayloads;

import java.io.IOException;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Trades between Alex (alexsite, 250 coins) and Steve (Torsania, 5000 coins) against the site stand-in: invite,
 * accept, offers (shift-click from the hotbar, menu slot 45), coins, ready and the completion at the site; a cancel
 * and a logout that give the offers back. A fresh server each, as a logout changes who is online; the local client is
 * Dev's (linked).
 */
class TradeJobsTest {
    /**
     * The temp directory and server are per instance and rebuilt before each test, so every test
     * starts with the same players online.
     */
    @TempDir
    Path dir;
    SiteTestServer s;

    @BeforeEach
    void start() throws IOException {
        // The seed links Dev as well, so Dev can take part in trades alongside Alex and Steve.
        s = SiteTestServer.start(dir, SiteTestServer.seedLinking("Dev"), true);
        // Two ticks let both joins settle before a test begins.
        s.console.run("join Alex", "join Steve", "tick 2");
    }

    @AfterEach
    void stop() {
        s.close();
    }

    private String value(String line, String key) {
        // Captures the text after key= up to the next comma or closing brace, and the first match
        // wins. For "fromName=Alex, inviteId=7}" and key fromName it returns Alex.
        Matcher m = Pattern.compile(key + "=([^,}]*)").matcher(line);
        assertTrue(m.find(), line);
        return m.group(1);
    }

    /** from invites to, who accepts; returns the session id both menus show. */
    private String openTrade(String from, String to) {
        // Line counts are taken before the invite so the waits below cannot match a notice or
        // state left over from an earlier exchange.
        int seenTo = s.console.printed(to).size();
        int seenFrom = s.console.printed(from).size();
        s.console.sendFromClient(from, new TrupePayloads.BankTradeInvitePayload("", 0, to));
        String invite = s.await(to, seenTo, 100, l -> l.startsWith("payload truperpg:trade_invite_notify"));
        assertEquals(from, value(invite, "fromName"));
        s.console.sendFromClient(to, new TrupePayloads.TradeInviteResponsePayload(value(invite, "inviteId"), true));
        String state = s.await(from, seenFrom, 100, l -> l.startsWith("payload truperpg:trade_state"));
        assertEquals(to, value(state, "partnerName"));
        // Both trade menus must actually be open on the server, not just the state sent to the
        // inviter.
        assertTrue(s.onServer(() -> s.player(from).containerMenu instanceof TrupeTradeMenu
                && s.player(to).containerMenu instanceof TrupeTradeMenu));
        return value(state, "sessionId");
    }

    private int count(ServerPlayer player, Item item) {
        // Counted on the server thread, where the inventory changes.
        return s.onServer(() -> BlockTestUtil.count(player, item));
    }

    private void action(String name, String session, int action, String value) {
        s.console.sendFromClient(name, new TrupePayloads.TradeActionPayload(session, action, value));
    }

    @Test
    void tradeFromInviteToCompletionSwapsItemsAndCoins() {
        s.console.run("give Alex minecraft:diamond 3", "give Steve minecraft:emerald 5");
        String session = openTrade("Alex", "Steve");
        // Slot 45 is the first hotbar slot in the trade menu, and the shift-click moves that stack
        // into the offer.
        s.console.run("shift Alex 45", "shift Steve 45");
        // The offered diamonds leave Alex's inventory at once, before any completion.
        assertEquals(0, count(s.player("Alex"), Items.DIAMOND));
        // "10,5" is read with a comma as the decimal mark, giving 10.5 coins. Alex goes from 250
        // to 239.5 and Steve from 5000 to 5010.5.
        action("Alex", session, TrupePayloads.TradeActionPayload.ACTION_SET_COINS, "10,5");
        int seenAlex = s.console.printed("Alex").size();
        int seenSteve = s.console.printed("Steve").size();
        action("Alex", session, TrupePayloads.TradeActionPayload.ACTION_TOGGLE_READY, "");
        action("Steve", session, TrupePayloads.TradeActionPayload.ACTION_TOGGLE_READY, "");
        // The completion message carries a TRD- reference and names the partner.
        String done = s.await("Alex", seenAlex, 100, l -> l.contains("concluido: TRD-"));
        assertTrue(done.contains("Steve"), done);
        // The site answers the initiator's bank: Alex gets it, Steve none of Alex's.
        String bank = s.await("Alex", seenAlex, 5, l -> l.startsWith("payload truperpg:bank_action_result"));
        // The bank result sent to Alex shows 250 − 10.5 = 239.5.
        assertTrue(bank.contains("\"site_username\":\"alexsite\"") && bank.contains("\"balance\":239.5"), bank);
        assertTrue(s.since("Steve", seenSteve).stream().noneMatch(l -> l.startsWith("payload truperpg:bank_action_result")),
                s.since("Steve", seenSteve)::toString);
        // The items have crossed over: Steve holds the 3 diamonds and Alex the 5 emeralds.
        assertEquals(3, count(s.player("Steve"), Items.DIAMOND));
        assertEquals(5, count(s.player("Alex"), Items.EMERALD));
        assertEquals(239.5, s.coins("alexsite"));
        assertEquals(5010.5, s.coins("Torsania"));
        // Exactly one trade is recorded at the site.
        assertEquals(1, s.site.state().getAsJsonArray("trades").size());
        assertTrue(s.onServer(() -> !(s.player("Alex").containerMenu instanceof TrupeTradeMenu)));
    }

    @Test
    void cancelGivesTheOffersBack() {
        s.console.run("give Alex minecraft:diamond 2");
        String session = openTrade("Alex", "Steve");
        s.console.run("shift Alex 45");
        assertEquals(0, count(s.player("Alex"), Items.DIAMOND));
        // The partner cancels, not the player who offered, and Alex's diamonds still come back.
        action("Steve", session, TrupePayloads.TradeActionPayload.ACTION_CANCEL, "");
        // One tick for the returned items to reach the inventory.
        s.console.run("tick 1");
        assertEquals(2, count(s.player("Alex"), Items.DIAMOND));
        assertTrue(s.console.printed("Alex").stream().anyMatch(l -> l.contains("Trade cancelado.")), s.console.printed("Alex").toString());
        // No trade is recorded at the site for a cancelled trade.
        assertEquals(0, s.site.state().getAsJsonArray("trades").size());
    }

    @Test
    void closingTheTradeScreenCancelsItAndGivesTheOffersBack() {
        s.console.run("give Steve minecraft:emerald 2");
        openTrade("Steve", "Dev");
        s.console.run("shift Steve 45", "close", "tick 1");
        // After the close, Steve's 2 offered emeralds are back with him and his trade menu is
        // gone.
        assertEquals(2, count(s.player("Steve"), Items.EMERALD));
        assertTrue(s.onServer(() -> !(s.player("Steve").containerMenu instanceof TrupeTradeMenu)));
    }

    /** Alex's trade with Steve, who offers 4 emeralds. */
    private ServerPlayer steveOffersFourEmeralds() {
        // Shared setup for the logout and death tests. The count of 0 confirms that the offer left
        // Steve's inventory.
        s.console.run("give Steve minecraft:emerald 4");
        openTrade("Alex", "Steve");
        s.console.run("shift Steve 45");
        ServerPlayer steve = s.player("Steve");
        assertEquals(0, count(steve, Items.EMERALD));
        return steve;
    }

    @Test
    void logoutGivesTheOffersBack() {
        ServerPlayer steve = steveOffersFourEmeralds();
        // The partner leaving, not the owner, is what returns Steve's offer here.
        s.console.run("leave Alex");
        assertEquals(4, count(steve, Items.EMERALD));
        assertTrue(s.onServer(() -> !(steve.containerMenu instanceof TrupeTradeMenu)));
    }

    @Test
    void deathCancelsTheTradeAndDropsTheOfferWhereItsOwnerDied() {
        ServerPlayer steve = steveOffersFourEmeralds();
        // At most 40 hits, stopping as soon as Steve is no longer alive.
        for (int hits = 0; hits < 40 && s.onServer(steve::isAlive); hits++) {
            s.console.run("hit Alex Steve");
        }
        s.await("Alex", 0, 5, l -> l.contains("Trade cancelado."));
        assertTrue(s.onServer(() -> !(s.player("Alex").containerMenu instanceof TrupeTradeMenu)));
        // The 4 emeralds lie as item entities within 2 blocks of Steve's bounding box, where he
        // died, rather than back in his inventory.
        assertEquals(4, s.onServer(() -> steve.level().getEntitiesOfClass(ItemEntity.class, steve.getBoundingBox().inflate(2)).stream()
                .filter(item -> item.getItem().is(Items.EMERALD)).mapToInt(item -> item.getItem().getCount()).sum()));
    }

    @Test
    void coinsAreParsedToCentsAndASiteRefusalKeepsTheOffersAndClearsReady() {
        s.console.run("give Alex minecraft:diamond 2");
        String session = openTrade("Alex", "Steve");
        s.console.run("shift Alex 45");
        int seen = s.console.printed("Alex").size();
        // "1,239" is 1.239 coins, which is rounded to cents and shown as 1.24 in selfCoins.
        action("Alex", session, TrupePayloads.TradeActionPayload.ACTION_SET_COINS, "1,239");
        assertEquals("1.24", value(s.await("Alex", seen, 5, l -> l.startsWith("payload truperpg:trade_state")), "selfCoins"));
        // 300 coins is more than Alex's 250, so the site refuses the completion.
        action("Alex", session, TrupePayloads.TradeActionPayload.ACTION_SET_COINS, "300");
        seen = s.console.printed("Alex").size();
        action("Alex", session, TrupePayloads.TradeActionPayload.ACTION_TOGGLE_READY, "");
        action("Steve", session, TrupePayloads.TradeActionPayload.ACTION_TOGGLE_READY, "");
        s.await("Alex", seen, 100, l -> l.contains("Saldo insuficiente para concluir o trade."));
        // After the refusal both ready flags are cleared, while the coins stay set and the trade
        // stays open.
        String state = s.await("Alex", seen, 5, l -> l.startsWith("payload truperpg:trade_state") && l.contains("selfReady=false, partnerReady=false"));
        assertEquals("300.00", value(state, "selfCoins"));
        assertEquals(0, count(s.player("Alex"), Items.DIAMOND));
        assertEquals(0, count(s.player("Steve"), Items.DIAMOND));
        assertTrue(s.onServer(() -> s.player("Alex").containerMenu instanceof TrupeTradeMenu));
        // The balance is unchanged and no trade is recorded.
        assertEquals(250.0, s.coins("alexsite"));
        assertEquals(0, s.site.state().getAsJsonArray("trades").size());
    }

    /**
     * to accepts first's invite in the tick second's invite to it is checked, so second's invite, created after its
     * profile lookups, reaches to in first's trade; returns that invite's id.
     */
    private String inviteIntoTrade(String first, String second, String to) {
        int seen = s.console.printed(to).size();
        s.console.sendFromClient(first, new TrupePayloads.BankTradeInvitePayload("", 0, to));
        String firstInvite = s.await(to, seen, 100, l -> l.startsWith("payload truperpg:trade_invite_notify"));
        int seenAgain = s.console.printed(to).size();
        // Both sends run in one server task, so the accept and the check of the second invite fall
        // in the same tick.
        s.onServer(() -> {
            s.console.sendFromClient(second, new TrupePayloads.BankTradeInvitePayload("", 0, to));
            s.console.sendFromClient(to, new TrupePayloads.TradeInviteResponsePayload(value(firstInvite, "inviteId"), true));
        });
        // Returns the id from the second notice, the one that arrives while to is already trading.
        return value(s.await(to, seenAgain, 100, l -> l.startsWith("payload truperpg:trade_invite_notify")), "inviteId");
    }

    @Test
    void acceptingAnInviteInAnotherTradeCancelsThatTrade() {
        s.console.run("give Steve minecraft:emerald 4", "give Dev minecraft:diamond 2");
        // Dev's invite to Steve is accepted while Alex's invite to Steve is still pending.
        String alexInvite = inviteIntoTrade("Dev", "Alex", "Steve");
        s.await("Dev", 0, 100, l -> l.startsWith("payload truperpg:trade_state"));
        s.console.run("shift Steve 45", "shift Dev 45");
        // Steve accepting Alex's invite cancels the trade with Dev, so both offers return to their
        // owners.
        s.console.sendFromClient("Steve", new TrupePayloads.TradeInviteResponsePayload(alexInvite, true));
        assertEquals(4, count(s.player("Steve"), Items.EMERALD));
        assertEquals(2, count(s.player("Dev"), Items.DIAMOND));
        assertTrue(s.onServer(() -> !(s.player("Dev").containerMenu instanceof TrupeTradeMenu)));
        s.await("Dev", 0, 5, l -> l.contains("Trade cancelado."));
    }

    @Test
    void aTradeCompletedAfterItsPartnerJoinedAnotherLeavesThatTradeLinked() {
        s.console.run("give Steve minecraft:emerald 4");
        // Alex accepts Steve's invite, and Dev's invite to Alex is left pending.
        String alexInvite = inviteIntoTrade("Steve", "Dev", "Alex");
        String session = value(s.await("Steve", 0, 100, l -> l.startsWith("payload truperpg:trade_state")), "sessionId");
        s.console.run("shift Steve 45");
        // Both ready, and Alex accepts Dev's invite while the site's answer to the completion is in flight; Dev's
        // trade may open before that answer comes, and the completion must not close it.
        int seen = s.console.printed("Steve").size();
        // All three actions run in one server task. The ready toggles start the completion, and
        // Alex joins Dev's trade before the site answers.
        s.onServer(() -> {
            action("Steve", session, TrupePayloads.TradeActionPayload.ACTION_TOGGLE_READY, "");
            action("Alex", session, TrupePayloads.TradeActionPayload.ACTION_TOGGLE_READY, "");
            s.console.sendFromClient("Alex", new TrupePayloads.TradeInviteResponsePayload(alexInvite, true));
        });
        s.await("Steve", seen, 100, l -> l.contains("concluido: TRD-"));
        // The emeralds reached Alex, so the completion went through.
        assertEquals(4, count(s.player("Alex"), Items.EMERALD));
        // Alex is still in Dev's trade, so an invite to him is refused ("Esse jogador ja esta em um trade.").
        assertTrue(s.onServer(() -> TradeSessionManager.getForPlayer(s.player("Alex")) != null
                && TradeSessionManager.getForPlayer(s.player("Alex")) == TradeSessionManager.getForPlayer(s.player("Dev"))));
    }

    @Test
    void declinedInviteOpensNoTrade() {
        int seenSteve = s.console.printed("Steve").size();
        int seenAlex = s.console.printed("Alex").size();
        s.console.sendFromClient("Alex", new TrupePayloads.BankTradeInvitePayload("", 0, "Steve"));
        String invite = s.await("Steve", seenSteve, 100, l -> l.startsWith("payload truperpg:trade_invite_notify"));
        // false declines the invite.
        s.console.sendFromClient("Steve", new TrupePayloads.TradeInviteResponsePayload(value(invite, "inviteId"), false));
        s.await("Alex", seenAlex, 5, l -> l.contains("Steve recusou o trade."));
        // Alex has no session and Steve has no trade menu.
        assertTrue(s.onServer(() -> TradeSessionManager.getForPlayer(s.player("Alex")) == null
                && !(s.player("Steve").containerMenu instanceof TrupeTradeMenu)));
    }
}
