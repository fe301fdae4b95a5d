/*
 * Each tick, checks whether the open screen is one of five mod screens. On the first such tick it
 * takes the current overlay off and keeps it. Once another screen or none is shown, it puts that
 * overlay back or discards it if it is a LoadingOverlay. describeOverlay returns the current
 * overlay's class name, or "null" when there is none.
 */
package dev.solroto;

import dev.solroto.ui.BatchScreen;
import dev.solroto.ui.ColorPickerScreen;
import dev.solroto.ui.GradientScreen;
import dev.solroto.ui.SettingsScreen;
import dev.solroto.ui.StudioScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;

/**
 * Прячет overlay, пока открыто одно из наших окон; после закрытия возвращает его,
 * а зависший экран загрузки (LoadingOverlay) отбрасывает.
 */
public final class OverlayGuard {

    /**
     * Static state shared across ticks. suspended is set only when an overlay was actually
     * removed, so an empty overlay slot leaves nothing to restore.
     */
    private static Overlay saved;
    private static boolean suspended;

    private OverlayGuard() {
    }

    public static void tick(Minecraft client) {
        Screen screen = client.gui.screen();
        boolean ours = screen instanceof StudioScreen
                || screen instanceof ColorPickerScreen
                || screen instanceof GradientScreen
                || screen instanceof BatchScreen
                || screen instanceof SettingsScreen;

        // Moving between two of these screens leaves suspended true, so saved is not overwritten
        // and the overlay stays hidden.
        if (ours) {
            if (!suspended) {
                Overlay overlay = client.gui.overlay();
                if (overlay != null) {
                    saved = overlay;
                    suspended = true;
                    client.gui.setOverlay(null);
                    SolroToClient.LOGGER.info("Item Edit Studio: temporarily hid overlay {}",
                            overlay.getClass().getName());
                }
            }
            return;
        }

        if (suspended) {
            if (saved instanceof LoadingOverlay) {
                SolroToClient.LOGGER.info("Item Edit Studio: dropped stuck loading overlay");
            } else {
                client.gui.setOverlay(saved);
                SolroToClient.LOGGER.info("Item Edit Studio: restored overlay");
            }
            // Both are reset on either path, so the next mod screen can store a fresh overlay.
            saved = null;
            suspended = false;
        }
    }

    public static String describeOverlay(Minecraft client) {
        Overlay overlay = client.gui.overlay();
        return overlay == null ? "null" : overlay.getClass().getName();
    }
}
