/*
 * Tests how site hire contracts are tied to FTB Teams parties. Setup adds a second contract to the
 * seed, creates the party Guilda, joins four players, and waits until the login sync has moved
 * both contracts out of "pending". Tests then read contract rows from the site's state, party
 * ranks and printed chat lines, all on that one shared server. The logout test has the highest
 * order so it runs after the rest, since it makes Alex leave. servicoSync repeats the sync command
 * because a sync asked while another is running gives no report.
 */
package br.com.torsania.truperpg.hire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertFalse;

import br.com.torsania.truperpg.SiteTestServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.TeamRank;
import dev.ftb.mods.ftbteams.data.PartyTeam;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * /trupe servico, /trupe servico sync and the party sync at login, against the site stand-in. Seed: contract #1 with
 * Steve employer and Alex contractor; added here: contract #2 with Notch employer (in no FTB party) and Alex
 * contractor. Steve is in the FTB party "Guilda" before anyone joins.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HireJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer s;
    static PartyTeam guilda;

    @BeforeAll
    static void start() throws IOException {
        JsonObject seed = trupesite.TrupeSite.seedFromClasspath();
        // Order 2 is active with sync pending and no party bound yet, so the login sync must
        // decide it.
        seed.getAsJsonArray("hire_contracts").add(JsonParser.parseString("{\"order_id\":2,\"listing_title\":\"Obra\","
                + "\"employer_id\":4,\"contractor_id\":2,\"status\":\"active\",\"party_name\":\"Trupe-2\",\"party_team_id\":null,"
                + "\"party_active\":false,\"sync_status\":\"pending\",\"sync_message\":\"\"}"));
        s = SiteTestServer.start(dir, seed, false);
        // Created on the server thread with a fixed owner UUID before any player joins, so the
        // party exists when the login sync looks for the employer's party.
        guilda = s.onServer(() -> FTBTeamsAPI.api().getManager().createParty(
                UUID.fromString("5627dd98-e6be-3c21-b8a8-e92344183641"), "Guilda"));
        s.console.run("join Steve", "join Alex", "join Notch", "join Bob");
        // Blocks until neither contract is pending, passing 400 as the limit to until. Every test
        // relies on this login sync having finished.
        s.until(400, () -> !"pending".equals(contract(1).get("sync_status").getAsString())
                && !"pending".equals(contract(2).get("sync_status").getAsString()), "the login sync of both contracts");
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    private static JsonObject contract(int orderId) {
        // Reads the site's current state on each call, so a test sees what the sync last wrote.
        for (var c : s.site.state().getAsJsonArray("hire_contracts")) {
            if (c.getAsJsonObject().get("order_id").getAsInt() == orderId) {
                return c.getAsJsonObject();
            }
        }
        // An unknown order id fails the test, with that id as the message.
        throw new AssertionError(orderId);
    }

    /**
     * Steve's /trupe servico sync until it reports; a sync asked while another player's (the login passes at 3 and
     * 12 s, retried every 4 s) runs is put off without a report, so it is asked again, a few times at most.
     */
    private static void servicoSync() {
        // At most 6 asks of up to 60 ticks each, 360 ticks in all, before the test fails.
        for (int attempt = 0; attempt < 6; attempt++) {
            int seen = s.console.printed("Steve").size();
            s.console.run("Steve: /trupe servico sync");
            for (int tick = 0; tick < 60; tick++) {
                // Only lines after this ask's mark count, so a report left by an earlier test is
                // not taken for this one.
                if (s.since("Steve", seen).stream().anyMatch(l -> l.contains("Servicos sincronizados (1)."))) {
                    return;
                }
                // Ticks one at a time so the sync can run and print between checks.
                s.console.run("tick 1");
            }
        }
        throw new AssertionError("No sync report: " + s.console.printed("Steve"));
    }

    @Test
    void loginSyncMakesTheContractorAnAllyOfTheEmployersParty() {
        JsonObject c = contract(1);
        // The login sync bound contract 1 to the employer's party Guilda and stored that party's
        // team id.
        assertEquals("active", c.get("sync_status").getAsString());
        assertTrue(c.get("party_active").getAsBoolean());
        assertEquals("Guilda", c.get("party_name").getAsString());
        assertEquals(guilda.getId().toString(), c.get("party_team_id").getAsString());
        // Alex, the contractor, holds the ALLY rank in Guilda.
        assertEquals(TeamRank.ALLY, s.onServer(() -> guilda.getRankForPlayer(s.player("Alex").getUUID())));
        assertTrue(s.console.printed("Alex").stream().anyMatch(l -> l.contains("Prestador adicionado como aliado da party \"Guilda\"")),
                s.console.printed("Alex").toString());
    }

    @Test
    void employerInNoPartyIsReportedAsConflict() {
        JsonObject c = contract(2);
        // With no employer party to bind, contract 2 is marked conflict and left inactive with a
        // null team id.
        assertEquals("conflict", c.get("sync_status").getAsString());
        assertFalse(c.get("party_active").getAsBoolean());
        assertTrue(c.get("party_team_id").isJsonNull());
    }

    @Test
    void servicoListsThePlayersContractsAndBinding() {
        List<String> lines = s.run("Steve", "Steve: /trupe servico");
        // Steve sees contract 1 as the employer. Contract 2, which he is not part of, is not
        // listed.
        assertTrue(lines.contains("chat: [Trupe] Servico #1 | Contratante | Party: Guilda"), lines.toString());
        assertTrue(lines.stream().noneMatch(l -> l.contains("Servico #2")), lines.toString());
        assertTrue(lines.contains("chat: [Trupe] Binding local: #1 -> Guilda"), lines.toString());
    }

    @Test
    void servicoForAPlayerInNoContractSaysSo() {
        List<String> lines = s.run("Bob", "Bob: /trupe servico");
        // Bob is in neither contract, so the reply counts the site's 2 active contracts and says
        // none matches.
        assertTrue(lines.stream().anyMatch(l -> l.contains("O site tem 2 servico(s) ativo(s), mas nenhum bate")), lines.toString());
    }

    @Test
    void servicoSyncReportsTheSyncedContracts() {
        servicoSync();
        // Alex is still an ally after the resync, so the existing rank is kept.
        assertEquals(TeamRank.ALLY, s.onServer(() -> guilda.getRankForPlayer(s.player("Alex").getUUID())));
    }

    /**
     * Last, as Alex leaves: Steve's /trupe servico sync re-syncs the contract bound at login (one sync at a time, each
     * reading the bindings the one before stored), then Alex's logout removes the ally Trupe added.
     */
    @Test
    @Order(Integer.MAX_VALUE)
    void contractorLogoutAfterAResyncRemovesTheAllyTrupeAdded() {
        servicoSync();
        // The UUID is read before the leave, while the player can still be looked up by name.
        UUID alex = s.player("Alex").getUUID();
        s.console.run("leave Alex", "tick 2");
        // NONE shows the logout removed the rank the sync had given.
        assertEquals(TeamRank.NONE, s.onServer(() -> guilda.getRankForPlayer(alex)));
    }

    @Test
    void contractUuidsParseDashedOrBareHexAndMatchByUuidOrNick() {
        UUID id = UUID.fromString("36532b5e-c442-3dbb-a24c-c7e55d0f979a");
        // The row holds a dashed UUID, the same UUID as bare hex with spaces around it, non-hex
        // text, JSON null and an empty string.
        JsonObject row = JsonParser.parseString("{\"a\":\"36532b5e-c442-3dbb-a24c-c7e55d0f979a\","
                + "\"b\":\" 36532b5ec4423dbba24cc7e55d0f979a \",\"c\":\"nope\",\"d\":null,\"e\":\"\"}").getAsJsonObject();
        assertEquals(id, HirePartyUuid.parse(row, "a"));
        // The padded 32-digit bare form parses to the same UUID as the dashed one, so parse trims
        // the value and accepts it without dashes.
        assertEquals(id, HirePartyUuid.parse(row, "b"));
        assertNull(HirePartyUuid.parse(row, "c"));
        assertNull(HirePartyUuid.parse(row, "d"));
        assertNull(HirePartyUuid.parse(row, "e"));
        // A key absent from the row gives null, the same as JSON null.
        assertNull(HirePartyUuid.parse(row, "missing"));
        // With no contract UUID the nick decides, and " Alex " matches "alex" despite the spaces
        // and case.
        assertTrue(HirePartyUuid.matchesPlayer(UUID.randomUUID(), "alex", null, " Alex "));
        // With a UUID given that is not the player's, and a different nick, the result is false.
        assertFalse(HirePartyUuid.matchesPlayer(UUID.randomUUID(), "Steve", id, "Alex"));
    }
}
