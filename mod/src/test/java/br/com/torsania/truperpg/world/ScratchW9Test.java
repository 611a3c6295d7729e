package br.com.torsania.truperpg.world;

import java.nio.file.Path;
import net.minecraft.server.dedicated.ServerConsole;
import br.com.torsania.truperpg.TestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScratchW9Test {
    @Test
    void explore(@TempDir Path dir) throws Exception {
        try (ServerConsole c = TestServer.start(dir, "apiUrl = \"http://127.0.0.1:1234\"")) {
            String[] lines = System.getProperty("lines", "").split(";;");
            if (lines.length == 1 && lines[0].isEmpty()) lines = java.nio.file.Files.readAllLines(Path.of("/tmp/w9lines.txt")).toArray(new String[0]);
            StringBuilder sb = new StringBuilder(); for (String l : lines) { int n = c.printed().size(); c.run(l); sb.append(">>> ").append(l).append("\n"); for (String o : c.printed().subList(n, c.printed().size())) sb.append(o).append("\n"); } java.nio.file.Files.writeString(Path.of("/tmp/w9printed.txt"), sb);
        }
    }
}
