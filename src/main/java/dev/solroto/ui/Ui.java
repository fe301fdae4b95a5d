/*
 * Holds the mod-wide colour roles as mutable static ints, together with the drawing primitives the
 * screens share. applyTheme derives all roles except BACKDROP from one hue taken from a nickname's
 * hash, and resetTheme restores the defaults. Every helper reads the current values on each call,
 * so a theme change shows from the next frame. Rounded rectangles and borders are built from
 * one-pixel-high fills whose inset per row follows a circle of radius r. truncate shortens labels
 * to a pixel width before button and tab draw them centred.
 */
package dev.solroto.ui;

import dev.solroto.text.ColorUtil;

import java.awt.Color;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Общая палитра и примитивы отрисовки всех окон мода. */
public final class Ui {

    /**
     * Defaults that resetTheme restores, as ARGB with alpha in the top byte.
     */
    private static final int DEFAULT_ACCENT = 0xFF5AC8FA;
    private static final int DEFAULT_ACCENT_2 = 0xFF8A7BFF;
    private static final int DEFAULT_BACKDROP = 0x90080810;
    private static final int DEFAULT_WINDOW = 0xF2101018;
    private static final int DEFAULT_BORDER = 0xFF2E2E42;
    private static final int DEFAULT_BORDER_SOFT = 0xFF24243A;
    private static final int DEFAULT_SELECTION = 0x805AC8FA;

    /** ARGB colours by role; the nickname theme replaces them. */
    public static int ACCENT = DEFAULT_ACCENT;
    public static int ACCENT_2 = DEFAULT_ACCENT_2;
    public static int BACKDROP = DEFAULT_BACKDROP;
    public static int WINDOW = DEFAULT_WINDOW;
    public static int BORDER = DEFAULT_BORDER;
    public static int BORDER_SOFT = DEFAULT_BORDER_SOFT;
    public static int SELECTION = DEFAULT_SELECTION;

    private Ui() {
    }

    /**
     * The hue comes from the nickname's hash, so one name always gets the same palette and two
     * names usually get different ones.
     */
    public static void applyTheme(String nickname) {
        // Only the low 16 bits of the hash are used, giving one of 65536 hues in [0, 1); a null
        // nickname gets hue 0.
        float hue = ((nickname == null ? 0 : nickname.hashCode()) & 0xFFFF) / 65536f;
        ACCENT = Color.HSBtoRGB(hue, 0.62f, 0.98f);
        // hue + 0.12 can exceed 1; HSBtoRGB uses only the fractional part, so the hue wraps
        // around.
        ACCENT_2 = Color.HSBtoRGB(hue + 0.12f, 0.52f, 1.0f);
        BORDER = Color.HSBtoRGB(hue, 0.35f, 0.30f);
        BORDER_SOFT = Color.HSBtoRGB(hue, 0.30f, 0.23f);
        // HSBtoRGB returns an opaque colour, so its alpha is replaced to keep the window slightly
        // translucent.
        WINDOW = 0xF2000000 | (Color.HSBtoRGB(hue, 0.30f, 0.09f) & 0xFFFFFF);
        // The backdrop is never tinted by the theme.
        BACKDROP = DEFAULT_BACKDROP;
        // Selection is the accent at half alpha.
        SELECTION = 0x80000000 | (ACCENT & 0xFFFFFF);
    }

    public static void resetTheme() {
        ACCENT = DEFAULT_ACCENT;
        ACCENT_2 = DEFAULT_ACCENT_2;
        BACKDROP = DEFAULT_BACKDROP;
        WINDOW = DEFAULT_WINDOW;
        BORDER = DEFAULT_BORDER;
        BORDER_SOFT = DEFAULT_BORDER_SOFT;
        SELECTION = DEFAULT_SELECTION;
    }

    public static Font font() {
        return Minecraft.getInstance().font;
    }

    /** How far a row of a rounded corner is inset: row 0 is the outermost. */
    private static int inset(int r, int row) {
        double dy = r - row - 0.5;
        return (int) Math.round(r - Math.sqrt(Math.max(0.0, r * r - dy * dy)));
    }

    public static void roundRect(GuiGraphicsExtractor g, int x, int y, int w, int h, int r, int color) {
        // Zero alpha means nothing is drawn, which lets callers pass 0 to skip a fill.
        if ((color >>> 24) == 0 || w <= 0 || h <= 0) return;
        // The radius is clamped to half the shorter side so the top and bottom corner rows do not
        // overlap. For example, h = 20 and r = 12 give r = 10.
        r = Math.max(0, Math.min(r, Math.min(w, h) / 2));
        // The middle band spans the full width; the loop adds r inset rows at the top and r at the
        // bottom.
        g.fill(x, y + r, x + w, y + h - r, color);
        for (int row = 0; row < r; row++) {
            int in = inset(r, row);
            g.fill(x + in, y + row, x + w - in, y + row + 1, color);
            g.fill(x + in, y + h - 1 - row, x + w - in, y + h - row, color);
        }
    }

    public static void roundBorder(GuiGraphicsExtractor g, int x, int y, int w, int h, int r, int color) {
        if ((color >>> 24) == 0 || w <= 0 || h <= 0) return;
        r = Math.max(0, Math.min(r, Math.min(w, h) / 2));
        // The straight edges stop r short of each corner; the corner rows fill the remaining
        // pixels.
        g.fill(x + r, y, x + w - r, y + 1, color);
        g.fill(x + r, y + h - 1, x + w - r, y + h, color);
        g.fill(x, y + r, x + 1, y + h - r, color);
        g.fill(x + w - 1, y + r, x + w, y + h - r, color);
        for (int row = 0; row < r; row++) {
            int in = inset(r, row);
            // Each corner row spans from its own inset to the next row's, so the curve has no gaps.
            int span = Math.max(1, (row == 0 ? r : inset(r, row - 1)) - in);
            g.fill(x + in, y + row, x + in + span, y + row + 1, color);
            g.fill(x + w - in - span, y + row, x + w - in, y + row + 1, color);
            g.fill(x + in, y + h - 1 - row, x + in + span, y + h - row, color);
            g.fill(x + w - in - span, y + h - 1 - row, x + w - in, y + h - row, color);
        }
    }

    public static void card(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // A fixed fill with the theme's soft border.
        roundRect(g, x, y, w, h, 8, 0xDC15151F);
        roundBorder(g, x, y, w, h, 8, BORDER_SOFT);
    }

    public static void sunken(GuiGraphicsExtractor g, int x, int y, int w, int h, int r) {
        roundRect(g, x, y, w, h, r, 0xFF0B0B10);
        roundBorder(g, x, y, w, h, r, BORDER_SOFT);
    }

    /** A primary button is filled with its accent; the others are outlined in it. */
    public static void button(GuiGraphicsExtractor g, int x, int y, int w, int h, String label,
                              boolean hovered, int accent, boolean primary) {
        // A hovered primary button is mixed 18% toward white; lerp returns the result fully
        // opaque.
        int fill = primary
                ? (hovered ? ColorUtil.lerp(accent, 0xFFFFFF, 0.18) : accent)
                : (hovered ? 0xFF262636 : 0xFF1A1A26);
        roundRect(g, x, y, w, h, 5, fill);
        roundBorder(g, x, y, w, h, 5, primary || hovered ? accent : BORDER);
        String shown = truncate(label, w - 8);
        // The accent is forced opaque when used as label colour.
        int textColor = primary ? 0xFF0B0B12 : (hovered ? 0xFFEDEDF6 : 0xFF000000 | accent);
        // Treats text as 8 px high to centre it vertically.
        centered(g, shown, x + w / 2, y + (h - 8) / 2, textColor);
    }

    public static void tab(GuiGraphicsExtractor g, int x, int y, int w, int h, String label, boolean active, boolean hovered) {
        roundRect(g, x, y, w, h, 5, active ? 0xFF23233A : hovered ? 0xFF1C1C2A : 0xFF14141E);
        // The active tab gets a 2 px accent underline, inset 4 px at each end.
        if (active) g.fill(x + 4, y + h - 2, x + w - 4, y + h, ACCENT);
        centered(g, truncate(label, w - 8), x + w / 2, y + (h - 8) / 2, active ? 0xFFEDEDF6 : 0xFFA2A2B8);
    }

    public static void toggle(GuiGraphicsExtractor g, int x, int y, int w, int h, String label, boolean active, boolean hovered) {
        roundRect(g, x, y, w, h, 4, active ? ACCENT : hovered ? 0xFF262636 : 0xFF1A1A26);
        roundBorder(g, x, y, w, h, 4, active ? ACCENT : BORDER);
        centered(g, label, x + w / 2, y + (h - 8) / 2, active ? 0xFF0B0B12 : 0xFFA2A2B8);
    }

    public static void swatch(GuiGraphicsExtractor g, int x, int y, int size, int rgb, boolean hovered, boolean selected) {
        g.fill(x, y, x + size, y + size, 0xFF000000 | rgb);
        int border = selected ? 0xFFFFFFFF : hovered ? 0xFFEDEDF6 : BORDER_SOFT;
        g.outline(x, y, size, size, border);
        // The selected mark is a second outline one pixel outside the swatch.
        if (selected) g.outline(x - 1, y - 1, size + 2, size + 2, ACCENT);
    }

    public static void text(GuiGraphicsExtractor g, String text, int x, int y, int color) {
        g.text(font(), text, x, y, color, false);
    }

    public static void centered(GuiGraphicsExtractor g, String text, int centerX, int y, int color) {
        g.centeredText(font(), Component.literal(text), centerX, y, color);
    }

    /** Cuts the text to the width, ending it with an ellipsis when anything was cut. */
    public static String truncate(String text, int maxWidth) {
        if (text == null) return "";
        Font font = font();
        if (font.width(text) <= maxWidth) return text;
        String ellipsis = "…";
        int end = text.length();
        while (end > 0 && font.width(text.substring(0, end) + ellipsis) > maxWidth) end--;
        return text.substring(0, end) + ellipsis;
    }
}
