/*
 * Runs the batch job end to end through Game's scripted lines. Each test starts from a reset
 * player with a stick in slot 0, a diamond sword in slot 9 and an iron helmet in slot 39, the name
 * set to "Renamed" and the batch screen open. Slot selection and apply are fixed clicks at GUI
 * coordinates in the 960 by 540 window that Game.start opens. Results are checked against the
 * printed server and chat lines, the screen left open, and the items in each slot.
 */
package dev.solroto;

import static dev.solroto.Game.run;
import static dev.solroto.Game.screen;
import static dev.solroto.Game.server;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Inventory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The batch job: inventory items are swapped into the hotbar, edited and swapped back. */
class BatchJobTest {

    /**
     * Clicks at GUI coordinates; they only hit their targets while the batch screen keeps its
     * layout.
     */
    private static final String APPLY = "click 650 438";
    private static final String MAIN_SLOT_9 = "click 105 111";
    private static final String HELMET_SLOT_39 = "click 213 285";

    @TempDir
    static Path gameDir;

    @BeforeAll
    static void startGame() {
        Game.start(gameDir);
    }

    @BeforeEach
    void fresh() {
        Game.reset();
        // The stick in hotbar slot 0 stays selected, and hotbar slot 1 is left empty.
        run("item 0 stick", "item 9 diamond_sword", "item 39 iron_helmet", "/itemedit name Renamed", "/itemedit batch");
    }

    /**
     * Display name of an inventory slot on the client.
     */
    private static String item(int slot) {
        return Minecraft.getInstance().player.getInventory().getItem(slot).getHoverName().getString();
    }

    @Test
    void batchSwapsEachItemInRenamesItAndSwapsItBack() {
        // After apply the screen closes and the job runs over ticks; 80 ticks are enough to finish
        // it.
        run(MAIN_SLOT_9, HELMET_SLOT_39, APPLY);
        assertEquals("none", screen());
        List<String> output = run("tick 80");
        // Each item is swapped into hotbar column 1, selected, renamed and swapped back before the
        // next one starts. At the end slot 0 is selected again. Only lines starting with
        // "[server]" are compared, in order.
        assertEquals(List.of(
                "[server] SWAP menu slot 4 <-> hotbar 1",
                "[server] ServerboundSetCarriedItemPacket[slot=1]",
                "[server] /ie rename Renamed",
                "[server] SWAP menu slot 4 <-> hotbar 1",
                "[server] SWAP menu slot 0 <-> hotbar 1",
                "[server] ServerboundSetCarriedItemPacket[slot=1]",
                "[server] /ie rename Renamed",
                "[server] SWAP menu slot 0 <-> hotbar 1",
                "[server] ServerboundSetCarriedItemPacket[slot=0]"),
                output.stream().filter(line -> line.startsWith("[server]")).toList());
        assertTrue(output.contains("[chat] [ItemEdit] Готово: 11 команд."));
        Inventory inventory = Minecraft.getInstance().player.getInventory();
        // The rename is only sent as a command, so client names are unchanged, and slot 1, used
        // for the swaps, is empty again.
        assertEquals(List.of("Stick", "Air", "Diamond Sword", "Iron Helmet"), List.of(item(0), item(1), item(9), item(39)));
        assertEquals(0, inventory.getSelectedSlot());
    }

    @Test
    void batchRefusesWhatItCannotDoSafely() {
        // With nothing selected, apply prints nothing but its own echo line.
        assertEquals(List.of("> " + APPLY), run(APPLY));
        run(MAIN_SLOT_9);

        run("container open");
        // Each refusal is checked on the second output line, after the echo.
        assertTrue(run(APPLY).contains("[chat] [ItemEdit] Закройте открытый контейнер и попробуйте снова."));
        run("container close");

        ModConfig.get().batchSwapItems = false;
        assertTrue(run(APPLY).get(1).startsWith("[chat] [ItemEdit] Для предметов из инвентаря включите"));
        ModConfig.get().batchSwapItems = true;

        run(HELMET_SLOT_39);
        // Filling every hotbar slot leaves no column for the helmet, which gets the armour
        // refusal.
        for (int slot = 1; slot < 9; slot++) run("item " + slot + " stick");
        assertTrue(run(APPLY).get(1).startsWith("[chat] [ItemEdit] Надетая броня или предмет в левой руке не переставляется"));

        // A 260-character name breaks the 250-character command limit reported in the reply.
        run("/itemedit name " + "x".repeat(260), "/itemedit batch", MAIN_SLOT_9);
        assertTrue(run(APPLY).get(1).startsWith("[chat] [ItemEdit] Команда длиннее 250 символов."));

        run("leave");
        // Once the player has left, apply prints nothing and the batch screen stays open.
        assertEquals(List.of("> " + APPLY), run(APPLY));
        assertEquals("BatchScreen", screen());
    }

    @Test
    void aRejectedSwapStopsTheJobBeforeAnyCommand() {
        // The hotbar column planned for the helmet gets a stick, which the helmet slot refuses.
        run(HELMET_SLOT_39, APPLY, "item 1 stick");
        List<String> output = run("tick 20");
        // No command reaches the server when the first swap fails.
        assertEquals(List.of(), server(output));
        assertTrue(output.stream().anyMatch(line -> line.startsWith("[chat] [ItemEdit] Остановлено: не удалось переставить предмет из слота 40")));
        assertEquals(List.of("Stick", "Iron Helmet"), List.of(item(1), item(39)));
    }
}
