package br.com.torsania.truperpg.bank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.network.TrupePayloads;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ATM and the bank card, transfers and the recipient search against the site stand-in (seed: Alex 250 coins as
 * alexsite, Steve 5000 as Torsania, Notch 0 as notchsite).
 */
class BankJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer s;

    @BeforeAll
    static void start() throws IOException {
        s = SiteTestServer.start(dir);
        // The ticks let all three joins complete before any test runs.
        s.console.run("join Alex", "join Steve", "join Notch", "tick 2");
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    @Test
    void atmOpensTheBankWithBalanceAndHistory() {
        int seen = s.console.printed("Alex").size();
        s.console.run("give Alex truperpg:atm", "place Alex 3 64 3", "use Alex 3 64 3");
        // Uses await rather than a direct read, because the balance and history come back through
        // the site.
        String line = s.await("Alex", seen, 100, l -> l.startsWith("payload truperpg:open_bank"));
        // The payload must carry the player's own site account name alongside the balance and
        // history fields.
        assertTrue(line.contains("\"balance\":") && line.contains("\"history\"") && line.contains("alexsite"), line);
    }

    @Test
    void bankCardOpensTheBank() {
        int seen = s.console.printed("Steve").size();
        s.console.run("give Steve truperpg:bank_card", "use Steve");
        String line = s.await("Steve", seen, 100, l -> l.startsWith("payload truperpg:open_bank"));
        assertTrue(line.contains("Torsania"), line);
    }

    @Test
    void transferMovesCoinsAndTellsTheReceiver() {
        int seenNotch = s.console.printed("Notch").size();
        // The amount "12,50" uses a decimal comma; the balance check below shows it is read as
        // 12.5.
        String line = s.request("Steve", new TrupePayloads.BankTransferPayload("notchsite", "12,50", "ajuda", 0),
                "payload truperpg:bank_action_result");
        assertTrue(line.contains("true"), line);
        // The receiver's account starts at 0 in the seed, so its balance equals the amount sent.
        assertEquals(12.5, s.coins("notchsite"));
        // The notice to the receiver names the sender's account.
        s.await("Notch", seenNotch, 20, l -> l.contains("Torsania"));
    }

    @Test
    void transferWithTooFewCoinsIsRefused() {
        // The sending account holds 0 coins in the seed, so 999 is more than its balance.
        String line = s.request("Notch", new TrupePayloads.BankTransferPayload("alexsite", "999", "", 0),
                "payload truperpg:bank_action_result");
        assertTrue(line.contains("Saldo insuficiente"), line);
        // The recipient's balance stays at its seeded 250, showing the refusal moved nothing.
        assertEquals(250.0, s.coins("alexsite"));
    }

    @Test
    void recipientSearchListsOtherAccounts() {
        int seen = s.console.printed("Alex").size();
        s.console.sendFromClient("Alex", new TrupePayloads.BankSearchPayload("notch"));
        // The search term is only part of the username, yet the account must be listed.
        s.await("Alex", seen, 100, l -> l.startsWith("payload truperpg:bank_search_result") && l.contains("\"username\":\"notchsite\""));
    }

    @Test
    void blankFieldsAndShortSearchesAreAnsweredWithoutTheSite() {
        int seen = s.console.printed("Alex").size();
        s.console.sendFromClient("Alex", new TrupePayloads.BankTransferPayload("  ", "10", "", 0));
        s.console.sendFromClient("Alex", new TrupePayloads.BankTransferPayload("notchsite", " ", "", 0));
        s.console.sendFromClient("Alex", new TrupePayloads.BankSearchPayload("n"));
        // Two ticks suffice here because no site call is made; since reads only the lines printed
        // after seen.
        s.console.run("tick 2");
        var lines = s.since("Alex", seen);
        // A refusal carries ok=false, a message naming the missing field and an empty bankJson.
        assertTrue(lines.contains("payload truperpg:bank_action_result {ok=false, message=Informe o destinatario., bankJson=}"), lines.toString());
        assertTrue(lines.contains("payload truperpg:bank_action_result {ok=false, message=Informe o valor., bankJson=}"), lines.toString());
        // A one-letter search is answered with ok true and an empty result list instead of an
        // error.
        assertTrue(lines.contains("payload truperpg:bank_search_result {json={\"ok\":true,\"results\":[]}}"), lines.toString());
    }
}
