/*
 * Exercises the mod through Game's scripted input: slash commands, key codes, clicks at GUI
 * coordinates, ticks and screenshots. Each test starts from Game.reset. The checks read the edit
 * session's name and lore as MiniMessage, the open screen's class name, the printed server and
 * chat lines, the config, and pixel colours from a captured frame. The game starts once per class
 * in a temporary directory, and reset does not clear the config, so values such as recent colours
 * and presets carry over between tests.
 */
package dev.solroto;

import static dev.solroto.Game.pixel;
import static dev.solroto.Game.run;
import static dev.solroto.Game.screen;
import static dev.solroto.Game.server;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solroto.edit.EditSession;
import dev.solroto.text.MiniMessage;
import dev.solroto.text.RichText;
import dev.solroto.ui.Ui;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The player's jobs, through the mod as its entry point joins it to the game's stand-in. */
class StudioJobsTest {

    @TempDir
    static Path gameDir;

    /**
     * Five characters whose colours step evenly from #FF0000 to #0000FF, which import is expected
     * to detect as one gradient.
     */
    private static final String GRADIENT_NAME = "[{\"text\":\"B\",\"color\":\"#FF0000\"},{\"text\":\"l\",\"color\":\"#BF0040\"},"
            + "{\"text\":\"a\",\"color\":\"#800080\"},{\"text\":\"d\",\"color\":\"#4000BF\"},{\"text\":\"e\",\"color\":\"#0000FF\"}]";

    @BeforeAll
    static void startGame() {
        Game.start(gameDir);
    }

    @BeforeEach
    void fresh() {
        Game.reset();
    }

    /**
     * The current name written as MiniMessage.
     */
    private static String name() {
        return MiniMessage.write(EditSession.get().name());
    }

    @Test
    void itemeditCommandOpensScreensAndEditsNameAndLore() {
        // Each subcommand opens its own screen.
        run("/itemedit");
        assertEquals("StudioScreen", screen());
        run("/itemedit settings");
        assertEquals("SettingsScreen", screen());
        run("/itemedit batch");
        assertEquals("BatchScreen", screen());
        run("/itemedit guide");
        assertEquals("GuideScreen", screen());

        // The named colour red is written back as #FF5555.
        assertTrue(run("/itemedit name <red>Меч").contains("[chat] [ItemEdit] Название: <red>Меч"));
        assertEquals("StudioScreen", screen());
        assertEquals("<color:#FF5555>Меч</color>", name());
        run("/itemedit lore 3 <b>Третья");
        assertEquals(3, EditSession.get().lineCount());
        assertEquals("<b>Третья</b>", MiniMessage.write(EditSession.get().line(2)));
        run("/itemedit undo");
        assertEquals("", EditSession.get().line(2).text());

        // The argument parser rejects indexes above 30 and incomplete commands; any other slash
        // command goes to the server unchanged.
        assertTrue(run("/itemedit lore 31 x").get(1).startsWith("[chat] Integer must not be more than 30, found 31"));
        assertTrue(run("/itemedit lore").get(1).startsWith("[chat] Unknown or incomplete command"));
        assertEquals(List.of("[server] /say hi"), server(run("/say hi")));
    }

    @Test
    void studioStylesColoursAndGradientsTheNameAndEditsLoreLines() {
        run("key 12", "tick", "type Hello", "key 4 ctrl", "key 5 ctrl", "click 176 211");
        assertEquals("<b><color:#FF5555>Hello</color></b>", name());
        // The click applies a gradient around the bold text already there.
        run("click 100 314");
        assertEquals("<gradient:#54DAF4:#545EB6><b>Hello</b></gradient>", name());

        run("click 200 78", "type Line one", "key 40", "type Line two");
        assertEquals(List.of("Line one", "Line two"), EditSession.get().lore().stream().map(RichText::text).toList());
        run("key 29 ctrl");
        assertEquals(List.of("Line one", ""), EditSession.get().lore().stream().map(RichText::text).toList());
        // Undoing a new line leaves the editor on a line that still exists.
        run("key 40", "key 29 ctrl", "type !");
        assertEquals(List.of("Line one", "!"), EditSession.get().lore().stream().map(RichText::text).toList());
    }

    @Test
    void gradientEditorAddsAndDragsStopsAndAppliesThem() {
        // Every applied gradient is remembered and drawn as a preset chip, past the 64 the chips cache keeps.
        run("/itemedit");
        // Sixty gradients are applied, but the preset list keeps only 12 entries.
        for (int i = 0; i < 60; i++) run("click 637 297", "click " + (280 + i * 2) + " 200", "click 620 396", "click 854 341");
        assertEquals(12, ModConfig.get().gradientPresets.size());
        run("key 41");
        run("/itemedit", "type Hello", "key 4 ctrl", "click 703 341");
        assertEquals("GradientScreen", screen());
        run("click 480 160 right");
        run("click 690 422");
        // After the right click the applied gradient has two stops.
        assertEquals(2, EditSession.get().name().glyph(0).gradient.stopCount());

        run("key 4 ctrl", "click 703 341", "click 480 160", "drag 480 160 650 160", "click 690 422");
        assertEquals("StudioScreen", screen());
        // Three uneven stops are resampled into an even palette of six colours.
        assertEquals(6, EditSession.get().name().glyph(0).gradient.stopCount());
        // The newest preset is stored first.
        assertEquals(3, ModConfig.get().gradientPresets.get(0).split(":").length);
    }

    @Test
    void colourPickerPreviewsAppliesRemembersAndCancels() {
        run("/itemedit", "type Hello", "key 4 ctrl", "click 390 505");
        assertEquals("ColorPickerScreen", screen());
        // The pixel at 476, 192 is read before and after each click; pixel() doubles the GUI
        // coordinates when reading the frame.
        int seed = pixel(476, 192);
        run("click 300 200");
        int square = pixel(476, 192);
        assertNotEquals(seed, square);
        run("click 400 298");
        assertNotEquals(square, pixel(476, 192));
        // After the seven key presses, typing a full hex colour makes the preview show exactly
        // 0x12AB34.
        run("click 500 250", "key 42", "key 42", "key 42", "key 42", "key 42", "key 42", "key 42", "type #12AB34");
        assertEquals(0x12AB34, pixel(476, 192));
        run("click 620 396");
        assertEquals("StudioScreen", screen());
        assertEquals("<color:#12AB34>Hello</color>", name());
        // The applied colour heads the recent list.
        assertEquals("#12AB34", ModConfig.get().recentColors.get(0));

        run("click 390 505");
        // The first recent swatch shows the remembered colour.
        assertEquals(0x12AB34, pixel(459, 287));
        // Changing the colour and then cancelling leaves the name unchanged.
        run("click 300 200", "click 510 396");
        assertEquals("<color:#12AB34>Hello</color>", name());
        // Closing by key after a change also leaves the name unchanged.
        run("click 390 505", "click 300 200", "key 41");
        assertEquals("StudioScreen", screen());
        assertEquals("<color:#12AB34>Hello</color>", name());

        // A recent colour chosen from inside the gradient editor becomes the gradient's first
        // stop.
        run("click 703 341", "click 360 277", "click 459 287", "click 620 396");
        assertEquals("GradientScreen", screen());
        run("click 690 422");
        assertEquals(0x12AB34, EditSession.get().name().glyph(0).gradient.stop(0));
    }

    @Test
    void importReadsTheHeldItemAndFindsItsGradient() {
        assertTrue(run("/itemedit import").contains("[chat] [ItemEdit] Возьмите предмет в руку."));
        // The lore colour "gray" is read back as #AAAAAA.
        run("item 0 diamond_sword " + GRADIENT_NAME + " [{\"text\":\"Sharp\",\"color\":\"gray\"}]", "select 0");
        assertTrue(run("/itemedit import").contains("[chat] [ItemEdit] Считано: строк 1, градиентов 1"));
        assertEquals("Blade", EditSession.get().name().text());
        assertEquals(0xFF0000, EditSession.get().detections().get(0).gradient().stop(0));
        assertEquals("<color:#AAAAAA>Sharp</color>", MiniMessage.write(EditSession.get().line(0)));

        EditSession.get().loadFrom(RichText.empty(), null);
        run("/itemedit");
        // The studio's click imports the same item with the same result.
        assertTrue(run("click 74 509").contains("[chat] [ItemEdit] Считано с предмета: название, строк: 1, градиентов: 1"));
        assertEquals("Blade", EditSession.get().name().text());
    }

    @Test
    void applySendsPacedCommandsAndCancelStopsThem() {
        // Commands are paced: the rename is sent on the first tick, nothing follows for 8 ticks,
        // the lore reset comes on the next tick, and the lore set within the 9 ticks after that.
        run("/itemedit name Sword", "/itemedit lore 1 Sharp", "click 860 505");
        assertEquals("none", screen());
        assertEquals(List.of("[server] /ie rename Sword"), server(run("tick")));
        assertEquals(List.of(), server(run("tick 8")));
        assertEquals(List.of("[server] /ie lore reset"), server(run("tick")));
        assertEquals(List.of("[server] /ie lore set 1 Sharp"), server(run("tick 9")));

        // A key press during the job cancels it, and no further commands are sent.
        run("/itemedit apply", "tick", "key 76");
        List<String> after = run("tick 40");
        assertTrue(after.contains("[chat] [ItemEdit] Применение отменено."));
        assertEquals(List.of(), server(after));
        run("/itemedit apply", "tick");
        assertTrue(run("/itemedit cancel").contains("[chat] [ItemEdit] Применение отменено."));
        assertEquals(List.of(), server(run("tick 40")));
    }

    @Test
    void chatGuardPausesOnSlowDownAndAbortsOnRefusal() {
        run("/itemedit name Sword", "/itemedit lore 2 Sharp", "key 41", "/itemedit apply", "tick");
        // A slow-down reply pauses the job: nothing is sent for 50 ticks, then one command within
        // the next 9.
        assertTrue(run("server Не так быстро!").contains("[chat] [ItemEdit] Сервер просит подождать — ставлю паузу."));
        assertEquals(List.of(), server(run("tick 50")));
        assertEquals(1, server(run("tick 9")).size());

        // A refusal reply stops the job; its notice is the third output line.
        assertTrue(run("server Неизвестная команда").get(2).startsWith("[chat] [ItemEdit] Остановлено: сервер отклонил"));
        assertEquals(List.of(), server(run("tick 40")));
        run("/itemedit apply");
        assertTrue(run("server " + "Подождите ".repeat(20)).size() == 2);
    }

    @Test
    void hudShowsOnlyWhileCommandsAreBeingSent() {
        run("/itemedit name Sword", "key 41");
        // The sampled pixel shows plain background unless commands are being sent.
        assertEquals(Game.BACKGROUND, pixel(380, 490));
        run("/itemedit apply", "tick");
        assertNotEquals(Game.BACKGROUND, pixel(380, 490));
        run("tick 40");
        assertEquals(Game.BACKGROUND, pixel(380, 490));
    }

    @Test
    void overlayIsHiddenWhileTheStudioIsOpenAndALoadingOverlayIsDropped() {
        // The other overlay is hidden while the studio is open and returns after it closes; a
        // loading overlay is not restored.
        run("overlay other", "/itemedit", "tick");
        assertTrue(run("screen").get(1).endsWith("overlay=none"));
        run("key 41", "tick");
        assertTrue(run("screen").get(1).endsWith("overlay=net.minecraft.client.gui.screens.Overlay"));

        run("overlay loading", "/itemedit", "tick", "key 41", "tick");
        assertEquals(List.of("> screen", "[screen] none overlay=none"), run("screen"));
    }

    @Test
    void settingsAreSavedAndTheNicknameThemeFollowsThePlayer() throws IOException {
        run("modmenu");
        assertEquals("SettingsScreen", screen());
        // A right click followed by a left click on the same spot leaves the delay at 450.
        run("click 734 136 right", "click 734 136");
        assertEquals(450, ModConfig.get().delayMs);
        assertTrue(run("click 688 458").contains("[chat] [ItemEdit] Настройки сохранены."));
        assertEquals("none", screen());
        assertTrue(Files.readString(gameDir.resolve("config/solroto/config.json")).contains("\"delayMs\": 450"));

        // The settings click at 400, 400 switches the nickname theme on and off; while it is on,
        // the accent follows whichever player has joined.
        int accent = Ui.ACCENT;
        run("/itemedit", "modmenu", "click 400 400");
        int steve = Ui.ACCENT;
        assertNotEquals(accent, steve);
        run("join Alex", "tick");
        assertNotEquals(steve, Ui.ACCENT);
        run("click 400 400");
        assertEquals(accent, Ui.ACCENT);
        run("key 41");
        assertEquals("StudioScreen", screen());
        assertEquals(Minecraft.getInstance().player.getName().getString(), "Alex");
    }
}
