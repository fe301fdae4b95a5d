package dev.solroto.edit;

import dev.solroto.ModConfig;

import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;

/**
 * Reads server messages during a batch job and reacts to them.
 *
 * <ul>
 *   <li>messages matching a denial phrase (no permission, unknown command, ...) —
 *       retrying will not help, the job is aborted;</li>
 *   <li>messages asking to slow down (too fast, cooldown, wait, ...) — the
 *       scheduler is paused and then resumes;</li>
 *   <li>blank or long messages are ignored.</li>
 * </ul>
 */
public final class ChatGuard {

    private static final List<String> PAUSE = List.of(
            "не так быстро", "подождите", "подожди", "кулдаун", "cooldown",
            "slow down", "too fast", "флуд", "спам", "flood", "wait a", "не спамь"
    );

    // The last entry spells the word with a Latin "a".
    private static final List<String> DENY = List.of(
            "нет прав", "нет доступа", "недоступн", "no permission",
            "permission denied", "неизвестная команда", "unknown command", "неизвестная комaнда"
    );

    private ChatGuard() {
    }

    public static void register() {
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            // Only runs while a job is in progress, so ordinary chat never pauses or aborts
            // anything.
            if (!ModConfig.get().chatGuard || !Scheduler.busy()) {
                return;
            }
            // Lowercased with Locale.ROOT so the phrase lists match regardless of case.
            String text = message.getString().toLowerCase(Locale.ROOT);
            if (text.isBlank() || text.length() > 160) {
                return; // ignore blank and long messages
            }
            // Denials are checked first, so a message containing both kinds of phrase aborts
            // rather than pauses.
            for (String w : DENY) {
                if (text.contains(w)) {
                    Scheduler.abort("сервер отклонил команду. Проверьте, что Item Edit куплен и root-команда верна.");
                    return;
                }
            }
            for (String w : PAUSE) {
                if (text.contains(w)) {
                    // Converts milliseconds to ticks at 50 ms each. For example, 3000 ms gives 60
                    // ticks, and 500 ms gives 10, which is raised to 20.
                    int ticks = Math.max(20, ModConfig.get().pauseMs / 50); // minimum one second
                    Scheduler.pause(ticks, "Сервер просит подождать — ставлю паузу.");
                    return;
                }
            }
        });
    }
}
