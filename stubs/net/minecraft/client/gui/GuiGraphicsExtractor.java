// Stand-in for the game's renderer (stubs/, see README): draws a frame into an image with Java2D.
// Text advances 6 px a character with 9 px lines, as the stand-in Font measures it.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.ItemStack;

public final class GuiGraphicsExtractor {

    /** Image pixels per GUI pixel. */
    private static final int SCALE = 2;
    private static final java.awt.Font BASE = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 1).deriveFont(8.5f);

    private final int width;
    private final int height;
    private final BufferedImage image;
    private final Graphics2D g;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private Component tooltip;
    private int tooltipX;
    private int tooltipY;

    private record Glyph(int codepoint, Style style) {}

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
        image = new BufferedImage(width * SCALE, height * SCALE, BufferedImage.TYPE_INT_RGB);
        g = image.createGraphics();
        g.scale(SCALE, SCALE);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0x3A5F3A));
        g.fillRect(0, 0, width, height);
    }

    public BufferedImage image() {
        return image;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Top colour at the top edge, bottom colour at the bottom edge. */
    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        g.setPaint(new GradientPaint(0, y1, new Color(top, true), 0, y2, new Color(bottom, true)));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void outline(int x, int y, int w, int h, int color) {
        fill(x, y, x + w, y + 1, color);
        fill(x, y + h - 1, x + w, y + h, color);
        fill(x, y + 1, x + 1, y + h - 1, color);
        fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        text(font, Component.literal(text), x, y, color, shadow);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        // The font and shadow arguments are ignored here: no drop shadow is drawn, where the game
        // draws one a pixel down and right when shadow is true.
        drawLine(glyphs(text), x, y, color);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    /** Breaks the text at spaces (inside a word when it alone is too wide); returns the y below it. */
    public int textWithWordWrap(Font font, Component text, int x, int y, int maxWidth, int color) {
        List<Glyph> glyphs = glyphs(text);
        // Lines hold a fixed count of characters at the 6 px advance rather than widths measured
        // by the font as in the game; a maxWidth of 125 gives 20 characters a line.
        int perLine = Math.max(1, maxWidth / Font.ADVANCE);
        int start = 0;
        int line = 0;
        while (start < glyphs.size()) {
            int end = Math.min(glyphs.size(), start + perLine);
            if (end < glyphs.size()) {
                int space = end;
                while (space > start && glyphs.get(space).codepoint() != ' ') space--;
                if (space > start) end = space;
            }
            drawLine(glyphs.subList(start, end), x, y + line * Font.LINE_HEIGHT, color);
            line++;
            start = end;
            while (start < glyphs.size() && glyphs.get(start).codepoint() == ' ') start++;
        }
        return y + line * Font.LINE_HEIGHT;
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle area = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        if (!scissors.isEmpty()) area = area.intersection(scissors.peek());
        scissors.push(area);
        g.setClip(area);
    }

    public void disableScissor() {
        scissors.pop();
        g.setClip(scissors.isEmpty() ? null : scissors.peek());
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        tooltip = text;
        tooltipX = x;
        tooltipY = y;
    }

    /** A blank placeholder square with the item's initial: there are no item models here. */
    public void item(ItemStack stack, int x, int y) {
        fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
        outline(x, y, 16, 16, 0xFF373737);
        String initial = stack.getHoverName().getString();
        if (!initial.isEmpty()) drawLine(glyphs(Component.literal(initial.substring(0, 1))), x + 5, y + 4, 0xFFFFFFFF);
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.getCount() > 1) {
            String count = String.valueOf(stack.getCount());
            text(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
        }
    }

    /** Draws the tooltip set during this frame, one line per '\n', near the pointer. */
    public void extractTooltip() {
        if (tooltip == null) return;
        g.setClip(null);
        String[] lines = tooltip.getString().split("\n");
        int w = 0;
        for (String line : lines) w = Math.max(w, line.length() * Font.ADVANCE);
        int x = Math.min(tooltipX + 12, width - w - 8);
        int y = Math.max(4, Math.min(tooltipY - 12, height - lines.length * 10 - 8));
        fill(x - 3, y - 3, x + w + 3, y + lines.length * 10 + 1, 0xF0100010);
        outline(x - 3, y - 3, w + 6, lines.length * 10 + 4, 0xFF5000FF);
        for (int i = 0; i < lines.length; i++) text(null, lines[i], x, y + i * 10, 0xFFFFFFFF, true);
        tooltip = null;
    }

    private static List<Glyph> glyphs(Component text) {
        List<Glyph> glyphs = new ArrayList<>();
        text.visit((style, part) -> {
            part.codePoints().forEach(cp -> glyphs.add(new Glyph(cp, style)));
            return Optional.empty();
        }, Style.EMPTY);
        return glyphs;
    }

    /** Each glyph in its part's colour (the given colour's alpha kept) and style. */
    private void drawLine(List<Glyph> glyphs, int x, int y, int color) {
        int px = x;
        for (Glyph glyph : glyphs) {
            Style style = glyph.style();
            int argb = style.getColor() == null ? color : (color & 0xFF000000) | style.getColor().getValue();
            g.setColor(new Color(argb, true));
            int awtStyle = (style.isBold() ? java.awt.Font.BOLD : 0) | (style.isItalic() ? java.awt.Font.ITALIC : 0);
            g.setFont(BASE.deriveFont(awtStyle));
            g.drawString(Character.toString(glyph.codepoint()), px, y + 7);
            if (style.isUnderlined()) g.fillRect(px, y + 8, Font.ADVANCE, 1);
            if (style.isStrikethrough()) g.fillRect(px, y + 3, Font.ADVANCE, 1);
            px += Font.ADVANCE;
        }
    }
}
