/*
 * Client entry point. It sets up the config, edit session, key mappings, the itemedit command and
 * the chat guard. It then hooks per-tick work, a save on shutdown and a HUD element.
 */
package dev.solroto;

import dev.solroto.command.StudioCommand;
import dev.solroto.edit.BatchService;
import dev.solroto.edit.ChatGuard;
import dev.solroto.edit.EditSession;
import dev.solroto.edit.Scheduler;
import dev.solroto.ui.EditHud;
import dev.solroto.ui.Theme;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SolroToClient implements ClientModInitializer {

    public static final String MOD_ID = "solroto";
    public static final Logger LOGGER = LoggerFactory.getLogger("Item Edit Studio");

    @Override
    public void onInitializeClient() {
        // Runs before the rest so settings are clamped, and the file path set, before anything
        // else reads ModConfig.get().
        ModConfig.init(LOGGER);
        EditSession.get().init();
        Keybinds.init();
        StudioCommand.register();
        ChatGuard.register();

        // Scheduler.tick runs before Keybinds.tick within the same tick, so a cancel key press
        // reaches the scheduler's work only on the following tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            ModConfig.get().tick();
            Theme.tick(client);
            OverlayGuard.tick(client);
            Scheduler.tick(client);
            BatchService.tick(client);
            Keybinds.tick(client);
        });

        // saveToConfig runs before the direct save so whatever it records lands in the file now
        // rather than after tick's 1200 ms delay.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            EditSession.get().saveToConfig();
            ModConfig.get().save();
        });

        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(MOD_ID, "progress"), EditHud::extract);

        LOGGER.info("Item Edit Studio ready for Minecraft 26.3");
    }
}
