/*
 * Draws a centred guide window over a darkened backdrop, with numbered workflow steps, a shortcut
 * reference box and two controls that both return to the parent screen. Window geometry is
 * computed in init from the current screen size. The background pass redraws everything each frame
 * and rebuilds the clickable hotspot list, so click handling matches the most recent frame. Clicks
 * are hit-tested against those hotspots, newest first.
 */
package dev.solroto.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Short onboarding screen listing the core workflow of the editor. */
public final class GuideScreen extends Screen {
    /**
     * Each entry becomes one numbered, word-wrapped item, and array order sets the numbering,
     * starting at 1.
     */
    private static final String[] STEPS = {
        "Возьми предмет в руку и нажми I.",
        "Печатай название. Выделяй мышью; B / I / U — стиль.",
        "Цвет — кнопка «Цвет» внизу. Затем «Готово» или Enter.",
        "Описание — вкладка сверху. Клик по строке — редактировать, колесо — прокрутка.",
        "Градиент — «Редактор» справа: тяни точки, клик по точке меняет цвет.",
        "Много предметов — «Инвентарь». Для брони нужен свободный слот в хотбаре.",
        "«Применить» — команды уходят сами, с паузами. Ничего вводить в чат не нужно."
    };

    /**
     * Screen handed back by onClose, so leaving the guide returns to whatever opened it.
     */
    private final Screen parent;
    /**
     * Cleared and refilled on every draw; a click that arrives before the first draw finds no
     * hotspots and falls through to the superclass.
     */
    private final List<Hotspot> hotspots = new ArrayList<>();

    /**
     * Pointer position captured by the draw pass and read by inside() for hover states.
     */
    private double mouseX;
    private double mouseY;
    /**
     * Window rectangle, set in init and reused by every draw.
     */
    private int winX;
    private int winY;
    private int winW;
    private int winH;

    public GuideScreen(Screen parent) {
        super(Component.literal("Item Edit Studio — гайд"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The window is capped at 500x360 but keeps an 8-pixel margin on each side; for example, a
        // 400-wide screen gives winW 384 and winX 8.
        winW = Math.min(500, this.width - 16);
        winH = Math.min(360, this.height - 16);
        winX = (this.width - winW) / 2;
        winY = (this.height - winH) / 2;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        // Hotspots are rebuilt from scratch, so rectangles from an earlier layout never linger.
        hotspots.clear();

        graphics.fill(0, 0, this.width, this.height, Ui.BACKDROP);
        graphics.fillGradient(0, 0, this.width, this.height, 0x14000000, 0x60000000);

        // The shadow is offset 3 right and 5 down and drawn first, so the window covers all of it
        // except that offset edge.
        Ui.roundRect(graphics, winX + 3, winY + 5, winW, winH, 12, 0x60000000);
        Ui.roundRect(graphics, winX, winY, winW, winH, 12, Ui.WINDOW);
        Ui.roundBorder(graphics, winX, winY, winW, winH, 12, Ui.BORDER);

        Ui.text(graphics, "Гайд", winX + 18, winY + 14, 0xFFEDEDF6);
        Ui.text(graphics, "коротко о главном", winX + 18, winY + 28, 0xFF6C6C84);

        int closeSize = 20;
        int closeX = winX + winW - 14 - closeSize;
        int closeY = winY + 12;
        boolean closeHover = inside(closeX, closeY, closeSize, closeSize);
        Ui.roundRect(graphics, closeX, closeY, closeSize, closeSize, 5, closeHover ? 0xFF3A2028 : 0x00000000);
        graphics.centeredText(this.font, Component.literal("✕"),
            closeX + closeSize / 2, closeY + 6, closeHover ? 0xFFE05A6A : 0xFFA2A2B8);
        // The hit area extends 6 pixels beyond the 20-pixel button on every side, making a 32x32
        // target.
        addHotspot(closeX - 6, closeY - 6, closeSize + 12, closeSize + 12, this::onClose, null);

        int y = winY + 50;
        int textWrap = winW - 36;
        int n = 1;
        for (String step : STEPS) {
            // The call returns the y just below the wrapped block; the text starts at winX + 44
            // and wraps at winW - 62.
            int bottom = graphics.textWithWordWrap(this.font, Component.literal(step),
                winX + 44, y, textWrap - 26, 0xFFEDEDF6);
            // Rows are at least 10 pixels tall, so a one-line step still gets a full-height hover
            // band.
            int h = Math.max(10, bottom - y);

            // The hover band spans almost the full window width and pads the row by 3 pixels above
            // and below.
            boolean hover = mouseX >= winX + 10 && mouseX < winX + winW - 10
                && mouseY >= y - 3 && mouseY < bottom + 3;
            Ui.roundRect(graphics, winX + 12, y - 3, winW - 24, h + 6, 4, hover ? 0xFF1E1E2C : 0x00000000);
            Ui.text(graphics, n + ".", winX + 18, y, Ui.ACCENT);

            // A 9-pixel gap separates consecutive steps.
            y = bottom + 9;
            n++;
        }

        // The box sits 74 pixels above the window bottom, which leaves room for the button row at
        // winH - 36.
        int boxY = winY + winH - 74;
        Ui.sunken(graphics, winX + 14, boxY, winW - 28, 30, 5);
        graphics.centeredText(this.font,
            Component.literal("I — открыть · Ctrl+B/I/U — стиль · Ctrl+Z — отмена"),
            winX + winW / 2, boxY + 5, 0xFFA2A2B8);
        graphics.centeredText(this.font,
            Component.literal("Ctrl+V — вставить · Esc — закрыть · /itemedit name ТЕКСТ"),
            winX + winW / 2, boxY + 17, 0xFF6C6C84);

        int bbW = 130;
        int bbH = 24;
        int bbX = winX + winW - 16 - bbW;
        int bbY = winY + winH - 36;
        Ui.button(graphics, bbX, bbY, bbW, bbH, "Понятно",
            inside(bbX, bbY, bbW, bbH), 0xFF54E08A, true);
        addHotspot(bbX, bbY, bbW, bbH, this::onClose, "Закрыть гайд");
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
        // Only button 1 is hit-tested. The loop runs from the last hotspot added, so a later
        // hotspot wins where two overlap. A miss, or any other button, goes to the superclass.
        if (event.button() == 1) {
            for (int i = hotspots.size() - 1; i >= 0; i--) {
                Hotspot hotspot = hotspots.get(i);
                if (event.x() >= hotspot.x && event.x() < hotspot.x + hotspot.w
                    && event.y() >= hotspot.y && event.y() < hotspot.y + hotspot.h) {
                    hotspot.action.run();
                    return true;
                }
            }
        }
        return super.mouseClicked(event, isDoubleClick);
    }

    private void addHotspot(int x, int y, int w, int h, Runnable action, String tip) {
        hotspots.add(new Hotspot(x, y, w, h, action));
    }

    /**
     * Half-open test: the left and top edges count as inside, the right and bottom edges do not.
     */
    private boolean inside(int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private record Hotspot(int x, int y, int w, int h, Runnable action) {}
}
