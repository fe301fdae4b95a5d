/*
 * Draws a centred progress box near the bottom of the screen while the Scheduler reports it is
 * busy, showing its status text, a progress bar and the last command sent. It does nothing when
 * the HUD is turned off in ModConfig or there is no player.
 */
package dev.solroto.ui;

import dev.solroto.ModConfig;
import dev.solroto.edit.Scheduler;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Small on-screen progress indicator while the scheduler is busy. */
public final class EditHud {
    private EditHud() {}

    public static void extract(GuiGraphicsExtractor g, DeltaTracker delta) {
        if (!ModConfig.get().showHud || !Scheduler.busy()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        int sw = g.guiWidth(), sh = g.guiHeight();
        Component status = Component.literal(Scheduler.status());
        // Box width follows the status text plus padding, clamped to 210..380 px, e.g. a 100 px
        // status gives 134, raised to 210.
        int w = Math.max(210, Math.min(380, mc.font.width(status) + 34));
        int x = (sw - w) / 2;
        int y = sh - 74;

        Ui.roundRect(g, x, y, w, 40, 7, 0xE0101018);
        Ui.roundBorder(g, x, y, w, 40, 7, Ui.ACCENT);
        g.fillGradient(x + 8, y, x + w - 8, y + 1, Ui.ACCENT, Ui.ACCENT_2);
        g.centeredText(mc.font, status, x + w / 2, y + 7, 0xFFE8F6FF);

        int barW = w - 20;
        // Progress is clamped to 0..1 before scaling, e.g. a 190 px bar at 0.5 fills 95 px.
        int fill = Math.round(barW * Math.max(0f, Math.min(1f, Scheduler.progress())));
        g.fill(x + 10, y + 22, x + 10 + barW, y + 25, 0x403A3A4A);
        g.fill(x + 10, y + 22, x + 10 + fill, y + 25, 0xFF54E08A);

        String cmd = Scheduler.lastCommand();
        if (cmd != null && !cmd.isEmpty()) {
            // Shortened to fit inside the box's 10 px side padding.
            String trimmed = Ui.truncate(cmd, w - 20);
            g.centeredText(mc.font, Component.literal(trimmed), x + w / 2, y + 29, 0xFF8A8AA4);
        }
    }
}
