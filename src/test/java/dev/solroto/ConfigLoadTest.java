/*
 * Writes a config file with out-of-range and null values, starts a separate JVM on the game's main
 * class in the same directory, and reads back what that run saved. It checks that numbers are
 * clamped into range, that a null preset list is replaced by six entries, and that the other
 * values come through unchanged.
 */
package dev.solroto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The config file as the next start of the game reads it. */
class ConfigLoadTest {

    @TempDir
    Path gameDir;

    @Test
    void theNextStartClampsOutOfRangeValuesAndKeepsTheRest() throws IOException, InterruptedException {
        Path file = gameDir.resolve("config/solroto/config.json");
        Files.createDirectories(file.getParent());
        // 50 is raised to 150, 99999 lowered to 20000, 1 raised to 2, and 7 lowered to 1, as the
        // assertions below expect.
        Files.writeString(file, "{\"delayMs\": 50, \"pauseMs\": 99999, \"maxGradientStops\": 1, \"loreIndexBase\": 7,"
                + " \"commandRoot\": \"/edit\", \"gradientPresets\": null, \"savedName\": \"<b>Kept</b>\"}", StandardCharsets.UTF_8);

        // A second game process, started as the README starts it, with the same game directory.
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main", "--gameDir", gameDir.toString())
                .redirectErrorStream(true).redirectOutput(gameDir.resolve("log.txt").toFile()).start();
        // The child's standard input is closed at once, so it reads end of input.
        game.getOutputStream().close();
        // waitFor returns false on timeout; the child must exit within 60 seconds.
        assertEquals(true, game.waitFor(60, TimeUnit.SECONDS));

        JsonObject saved = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(150, saved.get("delayMs").getAsInt());
        assertEquals(20000, saved.get("pauseMs").getAsInt());
        assertEquals(2, saved.get("maxGradientStops").getAsInt());
        assertEquals(1, saved.get("loreIndexBase").getAsInt());
        assertEquals("/edit", saved.get("commandRoot").getAsString());
        assertEquals(6, saved.getAsJsonArray("gradientPresets").size());
        assertEquals("<b>Kept</b>", saved.get("savedName").getAsString());
    }
}
