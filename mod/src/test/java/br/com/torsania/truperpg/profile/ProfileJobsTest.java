/*
 * Runs the profile hub's actions against the seeded site data. Three players join once at start;
 * act sends one profile action and returns its result line, and friendship reads the stored
 * friendship row between two site user ids. Result lines are checked by prefix, so a change in the
 * order or text of their fields breaks these tests. The players and site rows are shared by all
 * tests, so friendship and message changes made by one test stay visible to the others.
 */
package br.com.torsania.truperpg.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.network.TrupePayloads;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * /trupe perfil and the profile screen's actions against the site stand-in (seed: Alex = alexsite #2, friend of
 * Steve = Torsania #1; Notch = notchsite #4; bobsite #3 unlinked; one message from Torsania to Alex).
 */
class ProfileJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer s;

    @BeforeAll
    static void start() throws IOException {
        s = SiteTestServer.start(dir);
        // The players join once for all tests, two ticks before the first one runs.
        s.console.run("join Alex", "join Steve", "join Notch", "tick 2");
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    private static final String RESULT = "payload truperpg:profile_action_result {";

    private static String act(String name, String action, int target, String text) {
        // The result is the first line printed after the action that starts with RESULT.
        return s.request(name, new TrupePayloads.ProfileActionPayload(action, target, text, false), RESULT);
    }

    private static JsonObject friendship(int from, int to) {
        // Only the row from one user id to the other counts; null when there is none.
        return s.rows("friendships").stream()
                .filter(f -> f.get("from_user_id").getAsInt() == from && f.get("to_user_id").getAsInt() == to)
                .findFirst().orElse(null);
    }

    @Test
    void perfilOpensTheHubWithFriendsOnlineAsSeenOnThisServer() {
        int skip = s.console.printed("Alex").size();
        s.console.run("Alex: /trupe perfil");
        // The hub payload must carry the player's site name and the friend marked online.
        String open = s.await("Alex", skip, 100, line -> line.startsWith("payload truperpg:open_profile"));
        // The site says every friend is offline; the server marks those playing here as online.
        assertTrue(open.contains("\"site_username\":\"alexsite\"")
                && open.contains("\"username\":\"Torsania\",\"minecraft_username\":\"Steve\",\"minecraft_uuid\":\"5627dd98-e6be-3c21-b8a8-e92344183641\",\"online\":true"), open);
    }

    @Test
    void refreshSendsTheHub() {
        String result = act("Alex", "refresh", 0, "");
        assertTrue(result.startsWith(RESULT + "ok=true, message=, hubJson={") && result.contains("\"online\":true"), result);
    }

    @Test
    void searchFindsSiteUsers() {
        String result = act("Alex", "search", 0, "bob");
        assertTrue(result.startsWith(RESULT + "ok=true, message=1 resultado(s) para \"bob\"., hubJson={")
                && result.contains("\"username\":\"bobsite\""), result);
    }

    @Test
    void friendRequestThenAccept() {
        // The target is the site user id: the request goes to user 4, and the accept names the
        // requester, user 1.
        assertTrue(act("Steve", "friend_request", 4, "").startsWith(RESULT + "ok=true, message=Pedido de amizade enviado para notchsite."));
        // The action is matched without case or surrounding spaces.
        assertTrue(act("Notch", " Friend_Accept ", 1, "").startsWith(RESULT + "ok=true, message=Agora voce e amigo de Torsania."));
        assertEquals("accepted", friendship(1, 4).get("status").getAsString());
    }

    @Test
    void friendRequestThenDecline() {
        assertTrue(act("Alex", "friend_request", 4, "").startsWith(RESULT + "ok=true, message=Pedido de amizade enviado para notchsite."));
        // The decline removes the request or leaves it in a status other than accepted; both pass.
        assertTrue(act("Notch", "friend_decline", 2, "").startsWith(RESULT + "ok=true, message=Pedido recusado."));
        JsonObject declined = friendship(2, 4);
        assertTrue(declined == null || !declined.get("status").getAsString().equals("accepted"), String.valueOf(declined));
    }

    @Test
    void loadAndSendMessages() {
        String chat = act("Alex", "load_messages", 1, "");
        // Loading messages with user 1 fills chatJson and leaves hubJson empty.
        assertTrue(chat.startsWith(RESULT + "ok=true, message=, hubJson=, chatJson={") && chat.contains("Bem-vindo ao servidor!"), chat);
        String sent = act("Alex", "send_message", 1, "Obrigado!");
        assertTrue(sent.startsWith(RESULT + "ok=true, message=Mensagem enviada., hubJson={") && sent.contains("\"content\":\"Obrigado!\""), sent);
        // The sent message must be stored with the sender's site id, 2.
        assertTrue(s.rows("messages").stream()
                .anyMatch(m -> m.get("sender_id").getAsInt() == 2 && m.get("content").getAsString().equals("Obrigado!")));
    }

    @Test
    void refusals() {
        // Messages only between friends: the site's refusal reaches the screen.
        assertEquals(RESULT + "ok=false, message=Voces precisam ser amigos para conversar., hubJson=, chatJson=}",
                act("Notch", "send_message", 3, "oi"));
        // delete_friend is answered as an invalid action.
        assertEquals(RESULT + "ok=false, message=Acao invalida., hubJson=, chatJson=}", act("Alex", "delete_friend", 1, ""));
    }
}
