/*
 * Edits a list of colored stops, each with a position from 0 to 1, and hands the result to a
 * callback. Each frame, extractBackground clears the hotspot list, and each draw helper both
 * paints its widgets and registers Hotspot rectangles with an action and a tooltip. mouseClicked
 * checks those rectangles from the last frame, latest first, and then handles presses on the bar,
 * which select or insert a stop and start a drag that mouseDragged and mouseReleased continue.
 * Layout set in init and row counts saved by drawStops are shared with the scroll and selection
 * helpers. Apply passes spec.copy() to the callback; cancel and closing only return to the parent
 * screen.
 */
package dev.solroto.ui;

import dev.solroto.text.ColorUtil;
import dev.solroto.text.Gradient;
import dev.solroto.text.GradientSpec;
import dev.solroto.text.RichText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Multi-stop gradient editor (up to 32 colors).
 * A draggable stop bar on top, a scrollable stop list underneath (colors can
 * be changed index-by-index, not just by dragging), preset chips, and a live
 * preview of the sample text.
 */
public final class GradientScreen extends Screen {
    /** Named presets, stored in {@code #c1:#c2} spec form. */
    private static final String[][] PRESETS = {
        {"Лёд", "#54DAF4:#545EB6"},
        {"Закат", "#FF7A18:#FFD200"},
        {"Огонь", "#FF2E2E:#FF9A3D"},
        {"Неон", "#00F5A0:#00D9F5"},
        {"Роза", "#FF3CAC:#2B86C4"},
        {"Сталь", "#C8D2E3:#6C7A96"},
        {"Золото", "#FFF1A8:#E0A100"},
        {"Изумруд", "#8CFFC1:#1FA35A"}
    };

    /** Preset {@link #PRESETS} gradients, baked once and reused every frame. */
    private static Gradient cachedPreset(String spec) {
        // Bakes each preset spec once with toGradient(9), the same argument the preview uses, and
        // keys it by the spec string so later frames reuse it.
        return PRESET_CACHE.computeIfAbsent(spec, s -> GradientSpec.parse(s).toGradient(9));
    }

    private static final Map<String, Gradient> PRESET_CACHE = new HashMap<>();

    /**
     * Screen restored by both confirm and cancel.
     */
    private final Screen parent;
    private final String sample;
    private final Consumer<GradientSpec> onApply;
    /**
     * Rebuilt on every frame by the draw helpers, so clicks are tested against the layout that was
     * last drawn.
     */
    private final List<Hotspot> hotspots = new ArrayList<>();

    private GradientSpec spec;
    /**
     * Index into spec of the stop that the color button, bar drags and chip highlight act on; it
     * is clamped after removals, preset loads and init.
     */
    private int selected;
    /**
     * First visible row of stop chips; the list shows two rows at a time, so this ranges from 0 to
     * stopRowsTotal - 2.
     */
    private int stopScroll;
    /**
     * Saved by drawStops so that ensureSelectedVisible and mouseScrolled use the row width from
     * the last frame.
     */
    private int chipPerRow = 4;
    private int stopRowsTotal = 1;
    private boolean draggingBar;
    /**
     * Set on each bar press; nothing shown here reads it.
     */
    private long lastBarClick;

    /**
     * Last cursor position from the frame, used by inside() for hover colors and tooltips.
     */
    private double mouseX;
    private double mouseY;
    /**
     * Cleared each frame; when hotspots overlap, the last one under the cursor with a non-null
     * text wins.
     */
    private String tooltip;

    private int winX, winY, winW, winH;
    private int barX, barY, barW, barH;

    public GradientScreen(Screen parent, List<Integer> initialColors, String sample, Consumer<GradientSpec> onApply) {
        super(Component.literal("Item Edit Studio — градиент"));
        this.parent = parent;
        // A null or blank sample falls back to a default line, so the preview always has text to
        // render.
        this.sample = sample == null || sample.isBlank() ? "Пример градиента" : sample;
        this.onApply = onApply;
        this.spec = GradientSpec.even(initialColors);
    }

    @Override
    protected void init() {
        // Caps the window at 580x350 and leaves at least an 8px margin on each side on small
        // screens; the bar spans the window minus 16px padding on each side.
        winW = Math.min(580, width - 16);
        winH = Math.min(350, height - 16);
        winX = (width - winW) / 2;
        winY = (height - winH) / 2;
        barX = winX + 16;
        barY = winY + 44;
        barW = winW - 32;
        barH = 44;
        // init runs again when this screen is shown again, for example after the color picker, so
        // the kept selection is clamped to the current stop count.
        selected = Math.max(0, Math.min(selected, spec.size() - 1));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        // Hotspots and the tooltip are rebuilt from scratch in draw order, so widgets drawn later
        // take click priority in mouseClicked.
        hotspots.clear();
        tooltip = null;
        graphics.fill(0, 0, width, height, Ui.BACKDROP);
        graphics.fillGradient(0, 0, width, height, 0x14000000, 0x60000000);
        Ui.roundRect(graphics, winX + 3, winY + 5, winW, winH, 12, 0x60000000);
        Ui.roundRect(graphics, winX, winY, winW, winH, 12, Ui.WINDOW);
        Ui.roundBorder(graphics, winX, winY, winW, winH, 12, Ui.BORDER);
        Ui.text(graphics, "Редактор градиента", winX + 16, winY + 12, 0xFFEDEDF6);
        Ui.text(graphics, "перетащите точки, клик по полосе добавит новую", winX + 16, winY + 26, 0xFF6C6C84);
        int closeX = winX + winW - 30;
        boolean closeHot = inside(closeX, winY + 10, 18, 18);
        Ui.roundRect(graphics, closeX, winY + 10, 18, 18, 5, closeHot ? 0xFF3A2028 : 0);
        graphics.centeredText(font, Component.literal("✕"), closeX + 9, winY + 15, closeHot ? 0xFFE05A6A : 0xFFA2A2B8);
        // Registered first, so any later hotspot that overlaps it is checked before it.
        addHotspot(closeX, winY + 10, 18, 18, this::cancel, null);

        drawBar(graphics);
        drawStops(graphics);
        drawButtons(graphics);
        drawPresets(graphics);
        drawPreview(graphics);

        if (tooltip != null) {
            graphics.setTooltipForNextFrame(font, Component.literal(tooltip), mouseX, mouseY);
        }
    }

    private void drawBar(GuiGraphicsExtractor graphics) {
        for (int i = 0; i < barW; i++) {
            // Pixel 0 maps to 0.0 and the last pixel maps to 1.0. The markers, clicks and drags
            // use the same barW - 1 scale, so they line up. Math.max keeps a one-pixel
            // bar from dividing by zero.
            int color = spec.colorAt(i / (double) Math.max(1, barW - 1));
            graphics.fill(barX + i, barY, barX + i + 1, barY + barH, 0xFF000000 | color);
        }
        Ui.roundBorder(graphics, barX, barY, barW, barH, 5, Ui.BORDER);
        for (int i = 0; i < spec.size(); i++) {
            GradientSpec.Stop stop = spec.stop(i);
            // Markers use the same barW - 1 scale as the fill, so a stop at 1.0 sits on the last
            // pixel.
            int x = barX + (int) Math.round(stop.position() * (barW - 1));
            boolean sel = i == selected;
            graphics.fill(x - 2, barY - 6, x + 3, barY, sel ? 0xFFFFFFFF : 0xFFB0B0C8);
            graphics.fill(x - 1, barY - 5, x + 2, barY, 0xFF000000 | stop.color());
            graphics.outline(x - 4, barY + barH - 3, 9, 9, 0xFF000000);
            graphics.outline(x - 3, barY + barH - 2, 7, 7, sel ? 0xFFFFFFFF : 0xFF8A8AA4);
        }
    }

    private void drawStops(GuiGraphicsExtractor graphics) {
        int y = barY + barH + 24;
        Ui.text(graphics, "ТОЧКИ", barX, y - 11, 0xFF6C6C84);
        String pos = "позиция " + Math.round(spec.stop(selected).position() * 100) + "%";
        Ui.text(graphics, pos, barX + barW - font.width(pos), y - 11, 0xFF6C6C84);

        int chipW = 118;
        int chipH = 22;
        int gapX = 6;
        // Fits as many 118px chips with 6px gaps as the bar allows, never fewer than 2; for barW
        // 548 this gives (548 + 6) / 124 = 4 per row.
        int perRow = Math.max(2, (barW + gapX) / (chipW + gapX));
        chipPerRow = perRow;
        // Ceiling division: 10 stops at 4 per row gives 3 rows, so the scroll limit is 1.
        stopRowsTotal = Math.max(1, (spec.size() + perRow - 1) / perRow);
        int max = Math.max(0, stopRowsTotal - 2);
        // Re-clamped each frame because removals or preset loads can shrink the row count below
        // the current scroll.
        stopScroll = Math.max(0, Math.min(max, stopScroll));
        if (max > 0) {
            Ui.text(graphics, "колесо — прокрутка", barX + 52, y - 11, 0xFF6C6C84);
        }
        int first = stopScroll * perRow;
        int shown = Math.min(spec.size(), first + perRow * 2);
        for (int i = first; i < shown; i++) {
            int col = (i - first) % perRow;
            int row = (i - first) / perRow;
            int x = barX + col * (chipW + gapX);
            int cy = y + row * (chipH + 5);
            boolean sel = i == selected;
            Ui.roundRect(graphics, x, cy, chipW, chipH, 5, sel ? 0xE623384A : (inside(x, cy, chipW, chipH) ? 0xDC20202E : 0xDC15151F));
            Ui.roundBorder(graphics, x, cy, chipW, chipH, 5, sel ? Ui.ACCENT : Ui.BORDER_SOFT);
            Ui.swatch(graphics, x + 4, cy + 4, 14, spec.stop(i).color(), false, false);
            Ui.text(graphics, ColorUtil.hex(spec.stop(i).color()), x + 22, cy + 7, 0xFFEDEDF6);
            Ui.text(graphics, Math.round(spec.stop(i).position() * 100) + "%", x + chipW - 42, cy + 7, 0xFF6C6C84);
            int idx = i;
            // Narrower than the chip by 18px so the delete button on the right edge gets its own
            // hotspot.
            addHotspot(x, cy, chipW - 18, chipH, () -> {
                selected = idx;
                ensureSelectedVisible();
            }, "Выбрать точку");
            int xButtonX = x + chipW - 17;
            boolean buttonHot = inside(xButtonX, cy, 16, chipH);
            Ui.roundRect(graphics, xButtonX, cy + 3, 14, chipH - 6, 3, buttonHot ? 0xFF3A2028 : 0);
            graphics.centeredText(font, Component.literal("✕"), xButtonX + 7, cy + 7, buttonHot ? 0xFFE05A6A : 0xFF6C6C84);
            addHotspot(xButtonX, cy + 3, 14, chipH - 6, () -> {
                spec.remove(idx);
                // Keeps selected valid when the removed stop was the last one in the list.
                selected = Math.max(0, Math.min(selected, spec.size() - 1));
            }, "Удалить точку");
        }
        if (stopRowsTotal > 2) {
            int sbX = barX + barW - 3;
            int sbY = y;
            int sbH = 2 * (chipH + 5) - 5;
            // The thumb covers two of stopRowsTotal rows, at least 12px; with 3 rows, sbH = 2 * 27
            // - 5 = 49, the thumb is 32, and scroll 1 puts it 17px down.
            int thumb = Math.max(12, sbH * 2 / stopRowsTotal);
            int thumbY = sbY + (sbH - thumb) * stopScroll / (stopRowsTotal - 2);
            graphics.fill(sbX, sbY, sbX + 2, sbY + sbH, 0x30FFFFFF);
            graphics.fill(sbX, thumbY, sbX + 2, thumbY + thumb, Ui.ACCENT);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int y = barY + barH + 24;
        // Accepts wheel input over the two chip rows plus the label above them (2 * 27 = 54 px of
        // rows); one notch moves one row, and scrolling up lowers stopScroll.
        if (scrollY != 0.0d && mouseX >= barX && mouseX < barX + barW && mouseY >= y - 14 && mouseY < y + 54 + 4) {
            int max = Math.max(0, stopRowsTotal - 2);
            stopScroll = Math.max(0, Math.min(max, stopScroll + (scrollY > 0.0d ? -1 : 1)));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void drawButtons(GuiGraphicsExtractor graphics) {
        int stopY = barY + barH + 24;
        int y = stopY + 54 + 6;
        int addW = 96;
        Ui.button(graphics, barX, y, addW, 20, "+ точка", inside(barX, y, addW, 20), Ui.ACCENT, false);
        addHotspot(barX, y, addW, 20, this::addStop, "Добавить точку в середину");

        int colorX = barX + addW + 6;
        Ui.button(graphics, colorX, y, 108, 20, "Цвет точки", inside(colorX, y, 108, 20), Ui.ACCENT_2, false);
        addHotspot(colorX, y, 108, 20, this::pickSelectedColor, "Выбрать цвет выбранной точки");

        int evenX = colorX + 114;
        // The "evenly" button is drawn and clickable only when it fits inside the bar width.
        if (evenX + 96 < barX + barW) {
            Ui.button(graphics, evenX, y, 96, 20, "Поровну", inside(evenX, y, 96, 20), 0xFFA2A2B8, false);
            addHotspot(evenX, y, 96, 20, this::spreadEvenly, "Расставить точки равномерно");
        }
    }

    private void drawPresets(GuiGraphicsExtractor graphics) {
        int y = barY + barH + 24 + 54 + 34;
        Ui.text(graphics, "ПРЕСЕТЫ", barX, y, 0xFF6C6C84);
        int chipW = 54;
        int chipH = 14;
        int gapX = 6;
        // At least 3 chips per row; with barW 548, all eight 54px presets fit in one row.
        int perRow = Math.max(3, (barW + gapX) / (chipW + gapX));
        for (int i = 0; i < PRESETS.length; i++) {
            int col = i % perRow;
            int row = i / perRow;
            int x = barX + col * (chipW + gapX);
            int py = y + 13 + row * (chipH + 5);
            // Stops adding preset rows once a row would reach into the margin left above the
            // preview and buttons at the bottom.
            if (py + chipH > winY + winH - 108) {
                break;
            }
            Gradient gradient = cachedPreset(PRESETS[i][1]);
            for (int s = 0; s < chipW; s++) {
                // Unlike the main bar, the baked preset color is passed as is, with no alpha
                // forced.
                int color = gradient.colorAt(s / (double) (chipW - 1));
                graphics.fill(x + s, py, x + s + 1, py + chipH, color);
            }
            Ui.roundBorder(graphics, x, py, chipW, chipH, 3, inside(x, py, chipW, chipH) ? 0xFFFFFFFF : Ui.BORDER_SOFT);
            String presetSpec = PRESETS[i][1];
            addHotspot(x, py, chipW, chipH, () -> {
                // Loading a preset replaces the whole spec, so selected is clamped to the new size
                // and the chip list scrolls back to the top.
                spec = GradientSpec.parse(presetSpec);
                selected = Math.min(selected, spec.size() - 1);
                stopScroll = 0;
            }, PRESETS[i][0]);
        }
    }

    private void drawPreview(GuiGraphicsExtractor graphics) {
        int applyY = winY + winH - 34;
        int previewY = applyY - 44;
        Ui.text(graphics, "ПРЕДПРОСМОТР", barX, previewY - 13, 0xFF6C6C84);
        Ui.sunken(graphics, barX, previewY, barW, 30, 5);
        Gradient gradient = spec.toGradient(9);
        RichText preview = RichText.plain(sample);
        // The gradient covers the whole sample, from index 0 to its length.
        preview.setGradientRange(0, preview.length(), gradient.stops());
        // Clips the wrapped text to the sunken box so a long sample cannot spill over the buttons
        // below.
        graphics.enableScissor(barX + 4, previewY + 2, barX + barW - 4, previewY + 28);
        graphics.textWithWordWrap(font, TextRender.component(preview, 0xFFFFFF, false), barX + 10, previewY + 4, barW - 20, 0xFFFFFFFF);
        graphics.disableScissor();

        int okW = 120;
        int okX = winX + winW - 16 - okW;
        Ui.button(graphics, okX, applyY, okW, 22, "Применить", inside(okX, applyY, okW, 22), 0xFF54E08A, true);
        addHotspot(okX, applyY, okW, 22, this::confirm, "Применить градиент");
        Ui.button(graphics, okX - 92, applyY, 84, 22, "Отмена", inside(okX - 92, applyY, 84, 22), 0xFFA2A2B8, false);
        addHotspot(okX - 92, applyY, 84, 22, this::cancel, null);
        Ui.text(graphics, "MiniMessage: " + spec.toGradient(9).stopCount() + " цветов", barX, applyY + 7, 0xFF6C6C84);
    }

    private void ensureSelectedVisible() {
        // Falls back to 4 per row if no frame has stored a row width yet.
        int perRow = chipPerRow <= 0 ? 4 : chipPerRow;
        int row = selected / perRow;
        int max = Math.max(0, stopRowsTotal - 2);
        if (row < stopScroll) {
            stopScroll = row;
        }
        if (row >= stopScroll + 2) {
            // A row below the two visible rows becomes the second visible row: with 4 per row,
            // selecting stop 9 (row 2) at scroll 0 sets scroll to 1.
            stopScroll = row - 1;
        }
        stopScroll = Math.max(0, Math.min(max, stopScroll));
    }

    private void addStop() {
        // Caps the spec at 32 stops; at the cap the button does nothing.
        if (spec.size() >= 32) {
            return;
        }
        // The new stop takes the color already shown at the midpoint, so adding it does not change
        // how the gradient looks.
        int color = spec.colorAt(0.5d);
        spec.add(0.5d, color);
        selected = 0;
        for (int i = 0; i < spec.size(); i++) {
            // Selects the first stop at exactly 0.5, which can be an existing stop if one was
            // already there.
            if (spec.stop(i).position() == 0.5d) {
                selected = i;
                break;
            }
        }
        ensureSelectedVisible();
    }

    private void pickSelectedColor() {
        openPicker(spec.stop(selected).color());
    }

    private void openPicker(int color) {
        // The picker returns to this screen, and its result is written to whatever stop is
        // selected when the callback runs.
        Minecraft.getInstance().gui.setScreen(new ColorPickerScreen(this, color, picked -> spec.setColor(selected, picked)));
    }

    private void spreadEvenly() {
        for (int i = 0; i < spec.size(); i++) {
            // Spaces stops at i / (n - 1): with 5 stops they land on 0, 0.25, 0.5, 0.75 and 1,
            // each keeping its color.
            double position = i / (double) (spec.size() - 1);
            spec.stops().set(i, new GradientSpec.Stop(position, spec.stop(i).color()));
        }
    }

    private void confirm() {
        onApply.accept(spec.copy());
        Minecraft.getInstance().gui.setScreen(parent);
    }

    private void cancel() {
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only presses reported as button 1 reach the hotspot and bar handling; all others go
        // straight to the superclass.
        if (event.button() == 1) {
            // Walks the list backwards, so the hotspot registered last (drawn on top) handles an
            // overlapping click.
            for (int i = hotspots.size() - 1; i >= 0; i--) {
                Hotspot hotspot = hotspots.get(i);
                if (event.x() >= hotspot.x && event.x() < hotspot.x + hotspot.w && event.y() >= hotspot.y && event.y() < hotspot.y + hotspot.h) {
                    hotspot.action.run();
                    return true;
                }
            }
            // The hit area reaches 6px past each side and 8px above and below the bar, so the
            // marker tabs drawn above and below it can be grabbed.
            if (event.x() >= barX - 6 && event.x() < barX + barW + 6 && event.y() >= barY - 8 && event.y() < barY + barH + 8) {
                // Same pixel-to-position mapping as drawBar, clamped to 0..1 so presses in the
                // outer margin reach the ends.
                double t = Math.max(0.0d, Math.min(1.0d, (event.x() - barX) / (double) Math.max(1, barW - 1)));
                int nearest = nearestStop(t);
                long now = System.currentTimeMillis();
                if (doubleClick && nearest >= 0) {
                    selected = nearest;
                    openPicker(spec.stop(nearest).color());
                    return true;
                }
                // A press within 12px of the nearest stop selects it: with barW 548, a stop at 0.5
                // and t = 0.51, the gap is 0.01 * 548 ≈ 5.5px, so no new stop is added.
                if (Math.abs(spec.stop(nearest).position() - t) * barW < 12.0d) {
                    selected = nearest;
                    ensureSelectedVisible();
                } else {
                    // Otherwise a stop is inserted with the color already shown at t, then found
                    // again by a 0.001 tolerance so it becomes the selected stop that the drag
                    // will move.
                    spec.add(t, spec.colorAt(t));
                    selected = 0;
                    for (int i = 0; i < spec.size(); i++) {
                        if (Math.abs(spec.stop(i).position() - t) < 0.001d) {
                            selected = i;
                            break;
                        }
                    }
                }
                // Both branches start a drag, so a fresh stop can be placed in one press-and-move.
                draggingBar = true;
                lastBarClick = now;
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Linear scan for the smallest position gap; on a tie the earlier index wins, and it returns 0
     * when there are no stops.
     */
    private int nearestStop(double t) {
        int best = 0;
        double dist = Double.MAX_VALUE;
        for (int i = 0; i < spec.size(); i++) {
            double d = Math.abs(spec.stop(i).position() - t);
            if (d < dist) {
                dist = d;
                best = i;
            }
        }
        return best;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (draggingBar) {
            double t = Math.max(0.0d, Math.min(1.0d, (event.x() - barX) / (double) Math.max(1, barW - 1)));
            // Moves the stop chosen by the press; the position is clamped the same way as in
            // mouseClicked.
            spec.move(selected, t);
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (draggingBar) {
            draggingBar = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public void onClose() {
        // Closing the screen goes through cancel, so edits are not passed to onApply.
        cancel();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void addHotspot(int x, int y, int w, int h, Runnable action, String tooltipText) {
        hotspots.add(new Hotspot(x, y, w, h, action));
        // Sets the tooltip only when the cursor is over this rectangle and text was given, so
        // later matches replace earlier ones.
        if (tooltipText != null && inside(x, y, w, h)) {
            tooltip = tooltipText;
        }
    }

    private boolean inside(int x, int y, int w, int h) {
        // Half-open bounds, so two rectangles that touch edge to edge never both claim the same
        // pixel.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * Screen rectangle from one frame, paired with the action a click inside it runs.
     */
    private record Hotspot(int x, int y, int w, int h, Runnable action) {
    }
}
