/*
 * Lets the player choose an RGB colour in three ways: by dragging on a saturation/brightness
 * square and a hue strip, by typing into a HEX field, or by clicking a recent-colour swatch. The
 * colour is kept twice, as hue/saturation/brightness floats and as a 24-bit rgb int. setRgb
 * derives the floats from rgb, and setHsb derives rgb from the floats and rewrites the field
 * through showHex. Each frame's draw rebuilds the hotspot list, and mouseClicked tests those
 * rectangles before it starts a drag. Only confirm calls the callback and records the colour in
 * the config; cancel and Escape just return to the parent.
 */
package dev.solroto.ui;

import dev.solroto.ModConfig;
import dev.solroto.text.ColorUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Colour picker: saturation/brightness square and hue strip for the mouse, a HEX field, the RGB
 * values and the recent colours. Only «Применить» hands the colour to the caller.
 */
public final class ColorPickerScreen extends Screen {

    /**
     * Square width in GUI pixels; the hue strip below it uses the same width, so one x-to-fraction
     * mapping serves both.
     */
    private static final int SV_W = 160;
    private static final int SV_H = 120;
    private static final int HUE_H = 10;

    /**
     * Screen restored by both confirm and cancel.
     */
    private final Screen parent;
    /**
     * Text drawn in the current colour beside the preview.
     */
    private final String sample;
    /**
     * Receives the 24-bit colour with no alpha, and only from confirm.
     */
    private final IntConsumer onPick;
    /**
     * Clickable rectangles rebuilt during every draw; a click is matched against those of the last
     * frame drawn.
     */
    private final List<Hotspot> hotspots = new ArrayList<>();

    /**
     * Hue in [0, 1), kept while a grey is shown so the strip marker does not jump.
     */
    private float hue;
    private float saturation;
    private float brightness;
    /**
     * Always 24 bits: setRgb and setHsb both mask the alpha away.
     */
    private int rgb;
    /** Set while the HEX field is rewritten from here, so its responder does not echo back. */
    private boolean syncing;
    /**
     * Set by a click in the square or strip, cleared together on release; pickAt checks the hue
     * flag first.
     */
    private boolean draggingSv;
    private boolean draggingHue;

    /**
     * Mouse position from the latest draw call, used by inside() for hover states and tooltips.
     */
    private double mouseX;
    private double mouseY;
    /**
     * Tooltip of the hotspot under the mouse, cleared at the start of each frame.
     */
    private String tooltip;
    private EditBox hexBox;

    private int winX, winY, winW, winH;
    /**
     * Top-left of the square, top of the hue strip, and left edge of the side column, all derived
     * in init.
     */
    private int svX, svY, hueY, sideX;

    public ColorPickerScreen(Screen parent, int seed, IntConsumer onPick) {
        this(parent, seed, null, onPick);
    }

    /**
     * setRgb does not write the HEX field, which is needed here because the field is only created
     * in init, where showHex then displays the seed.
     */
    public ColorPickerScreen(Screen parent, int seed, String sample, IntConsumer onPick) {
        super(Component.literal("Item Edit Studio — цвет"));
        this.parent = parent;
        // A null or blank sample falls back to the default preview text.
        this.sample = sample == null || sample.isBlank() ? "Пример текста" : sample;
        this.onPick = onPick;
        // The seed may carry alpha; only RGB is picked.
        setRgb(seed & 0xFFFFFF);
    }

    @Override
    protected void init() {
        // The window is at most 440 by 300 and shrinks to keep 8 px free on each side. For
        // example, a width of 960 gives winW 440 and winX 260.
        winW = Math.min(440, width - 16);
        winH = Math.min(300, height - 16);
        winX = (width - winW) / 2;
        winY = (height - winH) / 2;
        // The square sits below the two title lines, the strip 8 px under the square, and the side
        // column 16 px to the square's right.
        svX = winX + 16;
        svY = winY + 46;
        hueY = svY + SV_H + 8;
        sideX = svX + SV_W + 16;

        // The field's position must match the sunken box that drawSide draws at sideX + 28, winY +
        // 121.
        hexBox = new EditBox(font, sideX + 34, winY + 123, 70, 16, Component.literal("hex"));
        hexBox.setBordered(false);
        hexBox.setTextColor(0xFFEDEDF6);
        // Seven characters fit "#RRGGBB".
        hexBox.setMaxLength(7);
        showHex();
        // A complete colour typed into the field takes over; an unfinished one waits.
        hexBox.setResponder(value -> {
            // parseHex gives -1 for partial input. The responder calls only setRgb, so text the
            // player typed, such as lower-case digits, is not rewritten under the cursor.
            int parsed = ColorUtil.parseHex(value);
            if (!syncing && parsed >= 0) setRgb(parsed);
        });
        addRenderableWidget(hexBox);
    }

    /**
     * RGBtoHSB takes the three channel bytes. For example, 0x12AB34 gives brightness 171/255 ≈
     * 0.67 and saturation (171 − 18)/171 ≈ 0.89. The field is left alone; callers that need it
     * call showHex.
     */
    private void setRgb(int value) {
        rgb = value & 0xFFFFFF;
        float[] hsb = Color.RGBtoHSB((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, null);
        // A grey has no hue of its own; the strip keeps the hue it had.
        if (hsb[1] > 0f) hue = hsb[0];
        saturation = hsb[1];
        brightness = hsb[2];
    }

    /**
     * The floats are stored as given rather than recomputed from the rounded rgb, so the markers
     * stay exactly where the mouse put them.
     */
    private void setHsb(float h, float s, float b) {
        hue = h;
        saturation = s;
        brightness = b;
        // HSBtoRGB returns an opaque ARGB value; the mask drops its alpha.
        rgb = Color.HSBtoRGB(hue, saturation, brightness) & 0xFFFFFF;
        showHex();
    }

    private void showHex() {
        syncing = true;
        hexBox.setValue(ColorUtil.hex(rgb));
        syncing = false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The mouse is stored before drawing so that hover checks and tooltips in this frame use
        // the current position.
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        // Hotspots are added in drawing order: close, recent swatches, Apply, Cancel. mouseClicked
        // scans from the end, so a later one wins where rectangles overlap.
        hotspots.clear();
        tooltip = null;
        graphics.fill(0, 0, width, height, Ui.BACKDROP);
        graphics.fillGradient(0, 0, width, height, 0x14000000, 0x60000000);
        Ui.roundRect(graphics, winX + 3, winY + 5, winW, winH, 12, 0x60000000);
        Ui.roundRect(graphics, winX, winY, winW, winH, 12, Ui.WINDOW);
        Ui.roundBorder(graphics, winX, winY, winW, winH, 12, Ui.BORDER);
        Ui.text(graphics, "Цвет", winX + 16, winY + 12, 0xFFEDEDF6);
        Ui.text(graphics, "квадрат и полоса оттенка, HEX или недавние", winX + 16, winY + 26, 0xFF6C6C84);
        int closeX = winX + winW - 30;
        boolean closeHot = inside(closeX, winY + 10, 18, 18);
        // Colour 0 has zero alpha, which makes roundRect draw nothing when the close button is not
        // hovered.
        Ui.roundRect(graphics, closeX, winY + 10, 18, 18, 5, closeHot ? 0xFF3A2028 : 0);
        graphics.centeredText(font, Component.literal("✕"), closeX + 9, winY + 15, closeHot ? 0xFFE05A6A : 0xFFA2A2B8);
        addHotspot(closeX, winY + 10, 18, 18, this::cancel, null);

        drawPicker(graphics);
        drawSide(graphics);
        drawButtons(graphics);

        // The tooltip is read only after all hotspots are added, since each matching addHotspot
        // overwrites it.
        if (tooltip != null) {
            graphics.setTooltipForNextFrame(font, Component.literal(tooltip), mouseX, mouseY);
        }
    }

    private void drawPicker(GuiGraphicsExtractor graphics) {
        // Each column runs from full brightness at the top to black at the bottom.
        for (int i = 0; i < SV_W; i++) {
            // Saturation i/(SV_W − 1) makes the first column exactly 0 and the last exactly 1, the
            // same scale the marker and pickAt use.
            int top = Color.HSBtoRGB(hue, i / (float) (SV_W - 1), 1f);
            graphics.fillGradient(svX + i, svY, svX + i + 1, svY + SV_H, 0xFF000000 | top, 0xFF000000);
        }
        Ui.roundBorder(graphics, svX - 1, svY - 1, SV_W + 2, SV_H + 2, 2, Ui.BORDER);
        // Inverse of pickAt. Saturation 0.5 gives 0.5 × 159 = 79.5, which rounds to column 80;
        // brightness 1 puts the marker on the top row.
        int markX = svX + Math.round(saturation * (SV_W - 1));
        int markY = svY + Math.round((1f - brightness) * (SV_H - 1));
        graphics.outline(markX - 3, markY - 3, 7, 7, 0xFF000000);
        graphics.outline(markX - 2, markY - 2, 5, 5, 0xFFFFFFFF);

        for (int i = 0; i < SV_W; i++) {
            // The strip divides by SV_W, so its last column is 159/160 and never repeats the red
            // of hue 0.
            graphics.fill(svX + i, hueY, svX + i + 1, hueY + HUE_H, Color.HSBtoRGB(i / (float) SV_W, 1f, 1f));
        }
        Ui.roundBorder(graphics, svX - 1, hueY - 1, SV_W + 2, HUE_H + 2, 2, Ui.BORDER);
        // The marker uses the SV_W − 1 scale, the same one pickAt uses when turning x into a hue.
        int hueX = svX + Math.round(hue * (SV_W - 1));
        graphics.fill(hueX - 1, hueY - 2, hueX + 2, hueY + HUE_H + 2, 0xFFFFFFFF);
    }

    private void drawSide(GuiGraphicsExtractor graphics) {
        // Width left between the side column and the window's right margin: 232 px when the window
        // is 440 wide.
        int sideW = winX + winW - 16 - sideX;
        Ui.text(graphics, "ВЫБРАН", sideX, svY - 2, 0xFF6C6C84);
        Ui.roundRect(graphics, sideX, svY + 10, 48, 32, 5, 0xFF000000 | rgb);
        Ui.roundBorder(graphics, sideX, svY + 10, 48, 32, 5, Ui.BORDER);
        Ui.text(graphics, "R " + ((rgb >> 16) & 255), sideX + 56, svY + 10, 0xFFA2A2B8);
        Ui.text(graphics, "G " + ((rgb >> 8) & 255), sideX + 56, svY + 21, 0xFFA2A2B8);
        Ui.text(graphics, "B " + (rgb & 255), sideX + 56, svY + 32, 0xFFA2A2B8);

        // Sample text in the current colour, shortened to fit inside the sunken box.
        Ui.sunken(graphics, sideX, svY + 50, sideW, 20, 5);
        Ui.text(graphics, Ui.truncate(sample, sideW - 12), sideX + 6, svY + 56, 0xFF000000 | rgb);

        Ui.text(graphics, "HEX", sideX, winY + 127, 0xFF6C6C84);
        // The EditBox widget is drawn on top of this box at the offsets set in init.
        Ui.sunken(graphics, sideX + 28, winY + 121, 82, 20, 4);

        // Read from the config on every frame, so a colour stored by confirm shows up the next
        // time a picker opens.
        List<String> recent = ModConfig.get().recentColors;
        int ry = hueY - 14;
        Ui.text(graphics, "НЕДАВНИЕ", sideX, ry - 12, 0xFF6C6C84);
        int rx = sideX;
        // Entries that do not parse are skipped and take no space. Swatches step 17 px (14 plus a
        // 3 px gap) and stop at the first one that would overflow. With sideW 232 that allows 13
        // swatches, since 12 × 17 + 14 = 218 ≤ 232.
        for (String entry : recent) {
            int color = ColorUtil.parseHex(entry);
            if (color < 0) continue;
            if (rx + 14 > sideX + sideW) break;
            Ui.swatch(graphics, rx, ry, 14, color, inside(rx, ry, 14, 14), color == rgb);
            // setRgb leaves the field unchanged, so showHex follows it to display the swatch's
            // colour.
            addHotspot(rx, ry, 14, 14, () -> {
                setRgb(color);
                showHex();
            }, entry);
            rx += 17;
        }
        // "пока нет" appears only for an empty list, not for a list whose entries all fail to
        // parse.
        if (recent.isEmpty()) Ui.text(graphics, "пока нет", sideX, ry + 3, 0xFF5A5A70);
    }

    private void drawButtons(GuiGraphicsExtractor graphics) {
        int applyY = winY + winH - 34;
        int okW = 120;
        // Apply is right-aligned and 120 px wide; Cancel is 84 px wide and sits 8 px to its left.
        int okX = winX + winW - 16 - okW;
        Ui.button(graphics, okX, applyY, okW, 22, "Применить", inside(okX, applyY, okW, 22), 0xFF54E08A, true);
        addHotspot(okX, applyY, okW, 22, this::confirm, "Применить цвет");
        Ui.button(graphics, okX - 92, applyY, 84, 22, "Отмена", inside(okX - 92, applyY, 84, 22), 0xFFA2A2B8, false);
        addHotspot(okX - 92, applyY, 84, 22, this::cancel, null);
        Ui.text(graphics, ColorUtil.hex(rgb), winX + 16, applyY + 7, 0xFF6C6C84);
    }

    /**
     * The callback runs first, then the colour is stored in the recent list, then the parent is
     * shown.
     */
    private void confirm() {
        onPick.accept(rgb);
        ModConfig.get().rememberColor(rgb);
        Minecraft.getInstance().gui.setScreen(parent);
    }

    private void cancel() {
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only button 1 is handled here; every other button goes straight to the superclass.
        if (event.button() == 1) {
            for (int i = hotspots.size() - 1; i >= 0; i--) {
                Hotspot hotspot = hotspots.get(i);
                // A half-open test, matching inside(), so adjacent rectangles never both match.
                if (event.x() >= hotspot.x && event.x() < hotspot.x + hotspot.w
                        && event.y() >= hotspot.y && event.y() < hotspot.y + hotspot.h) {
                    hotspot.action.run();
                    return true;
                }
            }
            // The square is tested only after the hotspots, so a hotspot drawn over it takes the
            // click.
            if (event.x() >= svX && event.x() < svX + SV_W && event.y() >= svY && event.y() < svY + SV_H) {
                draggingSv = true;
                pickAt(event.x(), event.y());
                return true;
            }
            // The strip's hit zone reaches 2 px above and below it, the same height as its marker.
            if (event.x() >= svX && event.x() < svX + SV_W && event.y() >= hueY - 2 && event.y() < hueY + HUE_H + 2) {
                draggingHue = true;
                pickAt(event.x(), event.y());
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /** Positions outside the areas are clamped to their edges, so a drag may leave them. */
    private void pickAt(double x, double y) {
        // Dividing by SV_W − 1 makes the last column give exactly 1.
        float fx = (float) Math.max(0.0, Math.min(1.0, (x - svX) / (SV_W - 1)));
        if (draggingHue) {
            // Hue is capped below 1 because HSB hue 1 is the same colour as 0. A drag past the
            // right end gives 0.999.
            setHsb(Math.min(fx, 0.999f), saturation, brightness);
        } else if (draggingSv) {
            // y is measured down from the top, so brightness is 1 − fy. A click 60 px down gives
            // fy = 60/119 ≈ 0.50 and brightness ≈ 0.50.
            float fy = (float) Math.max(0.0, Math.min(1.0, (y - svY) / (SV_H - 1)));
            setHsb(hue, fx, 1f - fy);
        }
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // A drag keeps updating outside the areas, because pickAt clamps the position.
        if (draggingSv || draggingHue) {
            pickAt(event.x(), event.y());
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // A release ends whichever drag was active.
        if (draggingSv || draggingHue) {
            draggingSv = false;
            draggingHue = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public void onClose() {
        // Escape behaves like Cancel: back to the parent, nothing picked.
        cancel();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the picker is open.
        return false;
    }

    /**
     * The tooltip is taken only when the mouse is inside in this frame; a hotspot added later
     * under the mouse replaces it.
     */
    private void addHotspot(int x, int y, int w, int h, Runnable action, String tooltipText) {
        hotspots.add(new Hotspot(x, y, w, h, action));
        if (tooltipText != null && inside(x, y, w, h)) {
            tooltip = tooltipText;
        }
    }

    private boolean inside(int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * A rectangle in GUI pixels and the action its click runs.
     */
    private record Hotspot(int x, int y, int w, int h, Runnable action) {
    }
}
