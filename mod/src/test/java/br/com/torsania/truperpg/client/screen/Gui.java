package br.com.torsania.truperpg.client.screen;

import static org.junit.jupiter.api.Assertions.fail;

import br.com.torsania.truperpg.SiteTestServer;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.server.dedicated.ServerConsole;

import trupesite.TrupeSite;

/** The local client's screen as the player sees it: its text, and a click on a text it draws. */
final class Gui {
    private Gui() {
    }

    /** A --client start where Dev plays with the seed's alexsite account linked to it. */
    static SiteTestServer startLinkedToAlexsite(Path dir) throws IOException {
        JsonObject seed = TrupeSite.seedFromClasspath();
        JsonObject alex = seed.getAsJsonArray("accounts").get(1).getAsJsonObject();
        alex.addProperty("minecraft_uuid", UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)).toString());
        alex.addProperty("minecraft_username", "Dev");
        return SiteTestServer.start(dir, seed, true);
    }

    /** The lines `screen` prints: the open screen's class, then "text: ..." for each text drawn. */
    static List<String> screen(ServerConsole console) {
        int seen = console.printed("client").size();
        console.run("screen");
        List<String> all = console.printed("client");
        return new ArrayList<>(all.subList(seen, all.size()));
    }

    /** Clicks the middle of the n-th (0 = first) place where the open screen draws exactly text, then lets 2 ticks pass. */
    static void click(ServerConsole console, String text, int n) {
        AtomicReference<List<GuiGraphicsExtractor.Placed>> placed = new AtomicReference<>();
        console.getServer().runAndWait(() -> {
            Minecraft mc = Minecraft.getInstance();
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
            if (mc.screen != null) {
                mc.screen.extractRenderState(graphics, 0, 0, 0.0F);
            }
            placed.set(graphics.placedText);
        });
        List<GuiGraphicsExtractor.Placed> matches = placed.get().stream().filter(p -> p.text().equals(text)).toList();
        if (matches.size() <= n) {
            fail("No " + text + " (#" + n + ") on the screen: " + placed.get().stream().map(GuiGraphicsExtractor.Placed::text).toList());
        }
        GuiGraphicsExtractor.Placed at = matches.get(n);
        console.run("click " + (int) at.x() + " " + (int) at.y(), "tick 2");
    }

    static void click(ServerConsole console, String text) {
        click(console, text, 0);
    }

    /** Clicks the middle of the open screen's n-th widget (in the order the screen added them), then lets 2 ticks pass. */
    static void clickWidget(ServerConsole console, int n) {
        AtomicReference<int[]> at = new AtomicReference<>();
        console.getServer().runAndWait(() -> {
            List<AbstractWidget> widgets = Minecraft.getInstance().screen.children().stream()
                    .filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast).toList();
            AbstractWidget widget = widgets.get(n);
            at.set(new int[] {widget.getX() + widget.getWidth() / 2, widget.getY() + widget.getHeight() / 2});
        });
        console.run("click " + at.get()[0] + " " + at.get()[1], "tick 2");
    }

    /** Clicks 2 pixels below the top edge, in the middle, of the open screen's n-th widget whose message is text. */
    static void clickWidgetTop(ServerConsole console, String text, int n) {
        AtomicReference<int[]> at = new AtomicReference<>();
        console.getServer().runAndWait(() -> {
            AbstractWidget widget = Minecraft.getInstance().screen.children().stream()
                    .filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast)
                    .filter(w -> w.getMessage().getString().equals(text)).toList().get(n);
            at.set(new int[] {widget.getX() + widget.getWidth() / 2, widget.getY() + 2});
        });
        console.run("click " + at.get()[0] + " " + at.get()[1], "tick 2");
    }
}
