/*
 * Registers two key mappings in one mod category and polls them once per client tick. One opens
 * the studio screen, but only in game with no screen shown. The other cancels the scheduled run,
 * but only with no screen shown. init must run first, since tick skips any mapping that is still
 * null.
 */
package dev.solroto;

import com.mojang.blaze3d.platform.InputConstants;

import dev.solroto.edit.Scheduler;
import dev.solroto.ui.StudioScreen;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public final class Keybinds {

    private static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath(SolroToClient.MOD_ID, "main"));

    private static KeyMapping open;
    private static KeyMapping cancel;

    private Keybinds() {
    }

    public static void init() {
        open = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.solroto.open", InputConstants.Type.KEYBOARD, 12, CATEGORY));
        cancel = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.solroto.cancel", InputConstants.Type.KEYBOARD, 76, CATEGORY));
    }

    public static void tick(Minecraft client) {
        if (open != null) {
            // consumeClick is drained in a loop so every press queued since the last tick is used
            // up now. Presses made while a screen is open are thrown away, not held until it
            // closes.
            while (open.consumeClick()) {
                if (client.gui.screen() == null && client.player != null) {
                    client.gui.setScreen(new StudioScreen(null));
                }
            }
        }
        if (cancel != null) {
            while (cancel.consumeClick()) {
                if (client.gui.screen() == null) {
                    Scheduler.cancel();
                }
            }
        }
    }
}
