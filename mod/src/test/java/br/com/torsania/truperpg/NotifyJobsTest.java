package br.com.torsania.truperpg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.dedicated.ServerConsole;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /votar's open-url link and toast, and the rule that a toast repeated within 5 s is dropped. */
class NotifyJobsTest {
    @TempDir
    static Path dir;
    static ServerConsole console;

    @BeforeAll
    static void start() throws IOException {
        // A trailing slash on apiUrl is not doubled in the link.
        console = TestServer.start(dir, "apiUrl = \"http://127.0.0.1:1234/\"");
        for (int tick = 0; tick < 200 && TrupeRpg.getSyncBridgeService() == null; tick++) {
            console.run("tick 1");
        }
        console.run("join Alex", "join Steve");
        // The hire-party check toasts each player 3 s after joining: let it pass first.
        for (int tick = 0; tick < 120 && !(ftbToast("Alex") && ftbToast("Steve")); tick++) {
            console.run("tick 1");
        }
    }

    private static boolean ftbToast(String name) {
        return console.printed(name).stream().anyMatch(l -> l.startsWith("payload truperpg:notify_toast {message=FTB Teams"));
    }

    @AfterAll
    static void stop() {
        console.close();
    }

    private static List<String> run(String name, String line) {
        int seen = console.printed(name).size();
        console.run(line);
        List<String> all = console.printed(name);
        return all.subList(seen, all.size()).stream()
                .filter(l -> l.startsWith("chat: [Trupe]") || l.startsWith("payload truperpg:notify_toast")).toList();
    }

    @Test
    void votarSendsTheLinkTheRewardAndAToast() {
        assertEquals(List.of("chat: [Trupe] Clique aqui para votar no site <http://127.0.0.1:1234/votar>",
                "chat: [Trupe] Vote no servidor e ganhe 10 moedas a cada 12 horas.",
                "payload truperpg:notify_toast {message=Abra o link no chat para votar e receber moedas!}"),
                run("Alex", "Alex: /votar"));
    }

    @Test
    void theSameToastWithinFiveSecondsIsDroppedUnlessAnotherCameBetween() {
        String toast = "payload truperpg:notify_toast {message=Abra o link no chat para votar e receber moedas!}";
        assertEquals(toast, run("Steve", "Steve: /votar").get(2));
        // At once again: the chat lines come, the toast does not.
        assertEquals(2, run("Steve", "Steve: /votar").size());
        // Another toast in between makes the same one new again.
        assertEquals(List.of("payload truperpg:notify_toast {message=Sem permissao. Voce precisa ser OP para gerenciar a economia.}"),
                run("Steve", "Steve: /trupe addloja add 1 1 kit"));
        assertEquals(toast, run("Steve", "Steve: /votar").get(2));
    }
}
