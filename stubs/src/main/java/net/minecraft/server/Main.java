// Stand-in for Minecraft's dedicated server entry point (net.minecraft.server.Main): main([--client [--username name]]
// [server folder]) starts the console in the server folder and feeds it standard input until stop or the end of input.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.dedicated.ServerConsole;

public class Main {
    public static void main(String[] args) throws IOException {
        boolean client = false;
        String username = "Dev";
        Path serverDir = Path.of(".");
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--client" -> client = true;
                case "--universe", "--serverDir" -> serverDir = Path.of(args[++i]);
                case "--username" -> username = args[++i];
                default -> serverDir = Path.of(args[i]);
            }
        }
        try {
            ServerConsole console = ServerConsole.start(serverDir.toAbsolutePath().normalize(), client, username, System.out);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            // The lines that are there at once are handled together, as a server handles its console input each tick.
            List<String> lines = new ArrayList<>();
            for (String line; (line = in.readLine()) != null; ) {
                lines.add(line);
                if (!in.ready()) {
                    if (!console.run(lines.toArray(String[]::new))) {
                        break;
                    }
                    lines.clear();
                }
            }
            console.stop();
        } catch (RuntimeException | IOException | Error error) {
            error.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }
}
