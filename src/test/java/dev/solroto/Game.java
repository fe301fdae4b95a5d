package dev.solroto;

import dev.solroto.edit.EditSession;
import dev.solroto.edit.Scheduler;
import dev.solroto.text.RichText;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;

/** Drives the stand-in runner the way a player would, in a game directory of the test's own. */
final class Game {

    static final int BACKGROUND = 0x3A5F3A;
    private static Path dir;

    private Game() {
    }

    static void start(Path gameDir) {
        dir = gameDir;
        Main.start(gameDir, 960, 540);
    }

    /** A fresh player with nothing in hand, nothing open and nothing running. */
    static void reset() {
        Minecraft.getInstance().gui.setScreen(null);
        Scheduler.cancel();
        run("join Steve", "tick");
        EditSession.get().loadFrom(RichText.empty(), null);
    }

    /** Runs the lines and returns what they printed. */
    static List<String> run(String... lines) {
        int from = Main.OUTPUT.size();
        for (String line : lines) Main.run(line);
        List<String> output = new ArrayList<>(Main.OUTPUT.subList(from, Main.OUTPUT.size()));
        for (String line : output) {
            if (line.startsWith("[runner] bad line")) throw new AssertionError(line);
        }
        return output;
    }

    static List<String> server(List<String> output) {
        return output.stream().filter(line -> line.startsWith("[server] /")).toList();
    }

    static String screen() {
        Screen screen = Minecraft.getInstance().gui.screen();
        return screen == null ? "none" : screen.getClass().getSimpleName();
    }

    /** The RGB at a GUI point of the frame the runner draws now. */
    static int pixel(int x, int y) {
        try {
            Path file = dir.resolve("frame.png");
            run("shot " + file);
            BufferedImage image = ImageIO.read(file.toFile());
            Files.delete(file);
            return image.getRGB(x * 2 + 1, y * 2 + 1) & 0xFFFFFF;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
