/*
 * Checks how edits become commands, how undo and redo move between whole editor states, and how
 * the scheduler paces sending. All of it runs against one game, started once per class in a
 * temporary folder with a player already joined. The tests change shared ModConfig values. Time
 * advances only through "tick" lines run through Main, and Main's shared OUTPUT list shows what
 * was sent.
 */
package dev.solroto.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solroto.ModConfig;
import dev.solroto.text.MiniMessage;
import dev.solroto.text.RichText;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules behind applying: the commands built, the undo history and the pacing. */
class EditRulesTest {

    @TempDir
    static Path gameDir;

    @BeforeAll
    static void startGame() {
        Main.start(gameDir, 960, 540);
        Main.run("join Steve");
    }

    /**
     * Keeps only the output entries this line added that start with "[server] /", which are the
     * commands sent, so earlier output never counts.
     */
    private static List<String> sentDuring(String line) {
        int from = Main.OUTPUT.size();
        Main.run(line);
        return Main.OUTPUT.subList(from, Main.OUTPUT.size()).stream().filter(l -> l.startsWith("[server] /")).toList();
    }

    @Test
    void loreCommandsKeepLinePositionsForEitherIndexBase() {
        List<RichText> lines = List.of(RichText.plain("A"), RichText.plain(" "), RichText.plain("C"));
        // The blank middle line gets no command yet keeps its slot, so C is set at 3 with base 1;
        // with true the list opens with a reset, which the false call below lacks.
        assertEquals(List.of("ie lore reset", "ie lore set 1 A", "ie lore set 3 C"), CommandBuilder.lore(lines, true));
        ModConfig.get().loreIndexBase = 0;
        ModConfig.get().commandRoot = " /edit ";
        assertEquals(List.of("edit lore set 0 A", "edit lore set 2 C"), CommandBuilder.lore(lines, false));
        assertEquals("edit rename -clear", CommandBuilder.rename(RichText.plain("  ")));
        ModConfig.get().commandRoot = "";
        assertEquals("ie rename <b>x</b>", CommandBuilder.rename(MiniMessage.parse("<b>x")));
        ModConfig.get().loreIndexBase = 1;
        ModConfig.get().commandRoot = "ie";
    }

    @Test
    void undoAndRedoStepThroughWholeEditorStates() {
        EditSession session = EditSession.get();
        session.loadFrom(RichText.plain("A"), List.of(RichText.plain("one")));
        session.setName(RichText.plain("B"));
        session.addLine();
        // setName and addLine were one step each: this undo removes the added line, and the next
        // brings back name A.
        session.undo();
        assertEquals(1, session.lineCount());
        session.undo();
        assertEquals("A", session.name().text());
        // Appended straight to the text, which records no step, so the redo below still finds B.
        session.name().append("!");
        session.redo();
        assertEquals("B", session.name().text());
        assertEquals(1, session.lineCount());
        session.undo();
        // Snapshots are copies: the live edit made after the first undo comes back as it was.
        assertEquals("A!", session.name().text());
        session.setName(RichText.plain("C"));
        // A new edit after an undo drops the redo history.
        assertFalse(session.canRedo());
        // Removing the only line leaves one empty line, not none.
        session.removeLine(0);
        assertEquals(1, session.lineCount());
        assertEquals("", session.line(0).text());
    }

    @Test
    void schedulerWaitsItsDelayAndAPauseOnTopOfIt() {
        ModConfig.get().delayMs = 120;
        assertEquals(2, Scheduler.delayTicks());
        ModConfig.get().delayMs = 150;
        List<Scheduler.Step> steps = new ArrayList<>();
        Scheduler.addCommand(steps, "first");
        Scheduler.addCommand(steps, "second");
        Scheduler.addCommand(steps, "third");
        Scheduler.start("test", steps);
        assertEquals(List.of("[server] /first"), sentDuring("tick"));
        // The shorter pause does not cut the first: the 13 silent ticks are the 3-tick delay for
        // 150 ms, as the tick 3 wait below shows, plus 10.
        Scheduler.pause(10, "wait");
        Scheduler.pause(2, "shorter");
        assertEquals(List.of(), sentDuring("tick 13"));
        assertEquals(List.of("[server] /second"), sentDuring("tick"));
        assertEquals(List.of(), sentDuring("tick 3"));
        assertEquals(List.of("[server] /third"), sentDuring("tick"));
        assertTrue(Scheduler.busy());
        sentDuring("tick 4");
        assertFalse(Scheduler.busy());
    }

    @Test
    void sendingRefusesLineBreaksAndOverlongCommandsButSkipsBlankOnes() {
        Scheduler.start("test", List.of(new Scheduler.Step(() -> {}, 100)));
        // A blank command is refused yet the run goes on; a line break or an overlong command also
        // ends the run.
        assertFalse(Scheduler.sendCommand(" "));
        assertTrue(Scheduler.busy());
        assertFalse(Scheduler.sendCommand("a\nb"));
        assertFalse(Scheduler.busy());
        Scheduler.start("test", List.of(new Scheduler.Step(() -> {}, 100)));
        assertFalse(Scheduler.sendCommand("x".repeat(ModConfig.get().maxCommandLength + 1)));
        assertFalse(Scheduler.busy());
    }
}
