package dev.solroto.edit;

import dev.solroto.ModConfig;
import dev.solroto.util.Chat;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Paces apply commands: each step waits its delay in ticks before the next one,
 * so a long name+lore application never fires in one burst.
 */
public final class Scheduler {

    public record Step(Runnable action, int delayTicks) {}

    /**
     * State is static, so only one apply runs at a time; start replaces any queued steps.
     */
    private static final Deque<Step> STEPS = new ArrayDeque<>();
    private static int wait;
    private static int pauseTicks;
    private static int total;
    private static int done;
    private static String label = "";
    private static String lastCommand = "";
    private static boolean running;
    private static boolean aborted;

    private Scheduler() {}

    public static void start(String newLabel, List<Step> steps) {
        STEPS.clear();
        STEPS.addAll(steps);
        total = STEPS.size();
        done = 0;
        wait = 0;
        pauseTicks = 0;
        label = newLabel == null ? "" : newLabel;
        lastCommand = "";
        running = total > 0;
        aborted = false;
        if (!running) Chat.warn("Нечего применять.");
    }

    public static void tick(Minecraft mc) {
        if (!running) return;
        // Never send queued commands onto a disconnected or spawn-less session.
        if (mc.player == null || mc.getConnection() == null) {
            running = false;
            STEPS.clear();
            return;
        }
        // A pause is counted down before the step delay and does not use it up. A delay of 3 plus
        // pause(10) holds the queue for 13 ticks.
        if (pauseTicks > 0) {
            pauseTicks--;
            return;
        }
        if (wait > 0) {
            wait--;
            return;
        }
        Step next = STEPS.poll();
        if (next == null) {
            finish();
            return;
        }
        // If the action aborted, running is now false, so the finish below prints nothing.
        next.action().run();
        done++;
        wait = Math.max(0, next.delayTicks());
        // Close out immediately if that was the last step and its delay is spent,
        // so the chat report doesn't wait a whole extra tick.
        if (STEPS.isEmpty() && wait == 0) finish();
    }

    private static void finish() {
        // An abort or cancel has already set running false, so the success message appears only
        // when the queue ends normally.
        if (running && !aborted) Chat.success("Готово: " + done + " команд.");
        running = false;
        STEPS.clear();
        label = "";
        lastCommand = "";
    }

    /**
     * Stop the running apply immediately: the queue is dropped, nothing further is
     * sent, and already-sent commands stay applied.
     */
    public static void abort(String reason) {
        if (!running) return;
        aborted = true;
        running = false;
        STEPS.clear();
        label = "";
        lastCommand = "";
        Chat.error("Остановлено: " + reason);
    }

    /**
     * Hold the queue for {@code ticks} (a timed wait that survives across ticks —
     * unlike {@code Thread.sleep}). The message is printed so the player sees why
     * the apply paused.
     */
    public static void pause(int ticks, String reason) {
        if (!running) return;
        // Taking the maximum keeps a shorter pause from cutting a longer one.
        pauseTicks = Math.max(pauseTicks, ticks);
        Chat.warn(reason);
    }

    /** Cancel in-flight applying; already-sent commands stay applied. */
    public static void cancel() {
        if (running) {
            aborted = true;
            running = false;
            STEPS.clear();
            label = "";
            lastCommand = "";
            Chat.info("Применение отменено.");
        }
    }

    public static boolean busy() {
        return running;
    }

    public static String status() {
        return running ? label + " · " + done + "/" + total : "";
    }

    public static String lastCommand() {
        return lastCommand;
    }

    public static float progress() {
        // Clamped to 1, so the value stays within 0 to 1 for a progress bar.
        return total <= 0 ? 0f : Math.min(1f, (float) done / total);
    }

    /** Delay between commands, in ticks (50 ms each), from config; at least 2. */
    public static int delayTicks() {
        // At 50 ms per tick, 300 ms gives 6 ticks. Anything under 100 ms, such as 120 ms giving 2
        // after integer division, is raised or rounded to 2.
        return Math.max(2, ModConfig.get().delayMs / 50);
    }

    public static void addCommand(List<Step> steps, String command) {
        // The delay is read from the config when the step list is built, not when the step runs.
        steps.add(new Step(() -> sendCommand(command), delayTicks()));
    }

    public static boolean sendCommand(String cmd) {
        // A blank command is skipped without aborting the run.
        if (cmd == null || cmd.isBlank()) return false;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.getConnection() == null) {
            abort("нет соединения с сервером");
            return false;
        }
        // A newline/CR ends the command line — anything past it would run as a plain
        // chat message or another command, so never send one.
        if (cmd.indexOf('\n') >= 0 || cmd.indexOf('\r') >= 0) {
            abort("в тексте есть перевод строки — команда не отправлена");
            return false;
        }
        int max = ModConfig.get().maxCommandLength;
        if (cmd.length() > max) {
            abort("команда длиннее " + max + " символов — сократите текст");
            return false;
        }
        lastCommand = cmd;
        mc.getConnection().sendCommand(cmd);
        return true;
    }

    public static void addWait(List<Step> steps, int ticks) {
        // A no-op step still counts toward done and total.
        steps.add(new Step(() -> {}, ticks));
    }
}
