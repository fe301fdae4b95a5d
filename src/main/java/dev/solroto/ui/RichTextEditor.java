/*
 * Implements a single-line field over a RichText model in which each character carries its own
 * colour and style flags. Typing, pasting, deleting and selection formatting all mutate the shared
 * RichText in place. Each of these edits is bracketed by the beforeChange and afterChange
 * callbacks, though typing throttles the before-call so that a burst of keys triggers it once.
 * Caret and selection are held as two indices. Pending colour, gradient and flags style only text
 * typed into a field that was empty. Drawing goes glyph by glyph with a caret-following scroll,
 * and clicks map back to indices using the same per-character widths.
 */
package dev.solroto.ui;

import dev.solroto.text.Gradient;
import dev.solroto.text.MiniMessage;
import dev.solroto.text.RichText;

import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Single-line rich text editor with per-character formatting.
 * Supports click-to-position, shift/drag selection, scrolling and
 * formatters that apply to the selection or to text typed into an empty field.
 */
public final class RichTextEditor extends AbstractWidget {

    /**
     * The model is mutated in place by the edit methods; setText swaps the reference.
     */
    private RichText text;
    /**
     * cursor is the caret and anchor is the fixed end of the selection; equal values mean no
     * selection, and both are meant to stay within 0..text.length().
     */
    private int cursor;
    private int anchor;
    /**
     * Colour and gradient are mutually exclusive, since each setter clears the other; null means
     * none is pending.
     */
    private Integer pendingColor;
    private Gradient pendingGradient;
    private int pendingFlags;
    /**
     * Upper bound on character count; insertText and insertPasted truncate input to the remaining
     * room.
     */
    private int maxLength = 128;
    private int defaultColor;
    private String placeholder = "";

    private Runnable beforeChange = () -> {};
    private Runnable afterChange = () -> {};

    /**
     * Time of the last throttled beforeChange call; resetting it to 0 makes the next typed
     * character fire beforeChange again.
     */
    private long lastUndoPush;
    private boolean dragging;
    /**
     * Pixel offset subtracted from the text start, adjusted by ensureVisible.
     */
    private int scroll;

    public RichTextEditor(int x, int y, int width, int height, RichText text, int defaultColor) {
        super(x, y, width, height, Component.empty());
        this.text = text;
        this.defaultColor = defaultColor;
    }

    /**
     * The caret is clamped to the new length and any selection collapses onto it.
     */
    public void setText(RichText text) {
        this.text = text;
        this.cursor = Math.min(cursor, text.length());
        this.anchor = cursor;
    }

    public RichText text() { return text; }

    public void setPlaceholder(String placeholder) { this.placeholder = placeholder == null ? "" : placeholder; }

    public void setMaxLength(int maxLength) { this.maxLength = Math.max(1, maxLength); }

    public void setDefaultColor(int color) { this.defaultColor = color; }

    public void onBeforeChange(Runnable beforeChange) { this.beforeChange = beforeChange == null ? () -> {} : beforeChange; }

    public void onAfterChange(Runnable afterChange) { this.afterChange = afterChange == null ? () -> {} : afterChange; }

    public int selectionStart() { return Math.min(cursor, anchor); }

    public int selectionEnd() { return Math.max(cursor, anchor); }

    public boolean hasSelection() { return cursor != anchor; }

    public void selectAll() { anchor = 0; cursor = text.length(); }

    public boolean isDraggingSelection() { return dragging; }

    public void cancelDrag() { dragging = false; }

    public void setCursor(int index) { cursor = Math.max(0, Math.min(text.length(), index)); anchor = cursor; }

    /**
     * Only the low 24 bits are kept, so 0xFF55AAFF becomes 0x55AAFF.
     */
    public void setPendingColor(int color) { this.pendingColor = color & 0xFFFFFF; this.pendingGradient = null; }

    public void setPendingGradient(Gradient gradient) { this.pendingGradient = gradient; this.pendingColor = null; }

    /**
     * XOR toggles the given bits, so toggling the same flag twice restores the previous state.
     */
    public void togglePendingFlag(int flag) { this.pendingFlags ^= flag; }

    public void setPendingFlag(int flag, boolean on) {
        if (on) this.pendingFlags |= flag; else this.pendingFlags &= ~flag;
    }

    public int pendingFlags() { return pendingFlags; }

    public Integer pendingColor() { return pendingColor; }

    public Gradient pendingGradient() { return pendingGradient; }

    public void clearPending() { pendingColor = null; pendingGradient = null; pendingFlags = 0; }

    /**
     * Re-clamps both indices after the text has shrunk through other means.
     */
    public void refresh() { cursor = Math.max(0, Math.min(text.length(), cursor)); anchor = Math.max(0, Math.min(text.length(), anchor)); }

    public void resetUndoTimer() { lastUndoPush = 0L; }

    private void pushUndoThrottled() {
        long now = System.currentTimeMillis();
        // Fires beforeChange at most once per 800 ms: keys typed at 1000, 1300 and 1900 ms fire it
        // at 1000 and 1900 only, because the timestamp moves only when it fires.
        if (now - lastUndoPush > 800L) {
            beforeChange.run();
            lastUndoPush = now;
        }
    }

    /** Applies a formatting change to the selection (or the whole text) under a before/after snapshot. */
    public void editSelection(BiConsumer<Integer, Integer> change) {
        // With no selection the whole text is affected; empty text returns without calling either
        // callback.
        int start = hasSelection() ? selectionStart() : 0;
        int end = hasSelection() ? selectionEnd() : text.length();
        if (start >= end) return;
        beforeChange.run();
        change.accept(start, end);
        afterChange.run();
    }

    public void insertText(String value) {
        if (value == null || value.isEmpty()) return;
        // Line breaks become spaces because the field is single-line.
        value = value.replace("\n", " ").replace("\r", " ");
        // Captured before any selection is deleted, so replacing a selection that covers the whole
        // text does not count as fresh.
        boolean fresh = text.isEmpty();
        pushUndoThrottled();
        if (hasSelection()) {
            text.delete(selectionStart(), selectionEnd());
            cursor = selectionStart();
            anchor = cursor;
        }
        StringBuilder builder = new StringBuilder(value);
        // Room is measured after the selection is removed; when none is left, afterChange still
        // runs because the deletion may have changed the text.
        int room = maxLength - text.length();
        if (room <= 0) {
            afterChange.run();
            return;
        }
        // For example, with maxLength 128 and 125 characters present, a 10-character insert keeps
        // only its first 3.
        if (builder.length() > room) builder.setLength(room);
        int from = cursor;
        text.insertText(cursor, builder.toString());
        cursor += builder.length();
        anchor = cursor;
        // A pending gradient takes precedence over a pending colour, while flags apply in either
        // case.
        if (fresh) {
            if (pendingGradient != null) text.setGradient(from, cursor, pendingGradient);
            else if (pendingColor != null) text.setColor(from, cursor, pendingColor);
            if (pendingFlags != 0) text.setFlag(from, cursor, pendingFlags, true);
        }
        afterChange.run();
    }

    /** Inserts external text, honoring MiniMessage/legacy markup when present. */
    public void insertPasted(String source) {
        if (source == null || source.isEmpty()) return;
        // Input is capped at 4096 characters before markup detection and parsing.
        if (source.length() > 4096) source = source.substring(0, 4096);
        // Plain text is routed through insertText, so the throttle and pending styles apply.
        // Marked-up text instead calls beforeChange directly and keeps its parsed formatting.
        if (!MiniMessage.hasTags(source) && !MiniMessage.hasLegacyCodes(source)) {
            insertText(source);
            return;
        }
        RichText parsed = MiniMessage.parse(source);
        beforeChange.run();
        if (hasSelection()) {
            text.delete(selectionStart(), selectionEnd());
            cursor = selectionStart();
            anchor = cursor;
        }
        int room = maxLength - text.length();
        // The parsed text is cut to the remaining room, keeping the formatting of the characters
        // that fit.
        RichText fragment = parsed.slice(0, Math.min(parsed.length(), room));
        text.insertRich(cursor, fragment);
        cursor += fragment.length();
        anchor = cursor;
        afterChange.run();
    }

    public void deleteSelection() {
        if (!hasSelection()) return;
        beforeChange.run();
        text.delete(selectionStart(), selectionEnd());
        cursor = selectionStart();
        anchor = cursor;
        afterChange.run();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        int w = getWidth();
        int h = getHeight();
        boolean focused = isFocused();

        Ui.sunken(graphics, x, y, w, h, 6);
        if (focused) {
            Ui.roundBorder(graphics, x, y, w, h, 6, Ui.ACCENT);
        }
        // Tell the operating system where text is being typed so the IME
        // composition window appears next to the field.
        if (focused) {
            Minecraft.getInstance().textInputManager().setTextInputArea(x, y, x + w, y + h);
        }
        // The clip is inset by 1 pixel so glyphs and the selection never paint over the border.
        graphics.enableScissor(x + 1, y + 1, x + w - 1, y + h - 1);

        Font font = Ui.font();
        int innerWidth = w - 14;
        // (h - 8) / 2 vertically centres an 8-pixel-tall line.
        int textY = y + (h - 8) / 2;
        // This must run before startX is computed, because it can change scroll.
        ensureVisible(innerWidth);

        int startX = x + 7 - scroll;

        if (hasSelection()) {
            int selX1 = startX + widthUpTo(selectionStart());
            int selX2 = startX + widthUpTo(selectionEnd());
            // The highlight is clamped to the inner field when the selection extends past the
            // visible area.
            graphics.fill(Math.max(x + 1, selX1), y + 5,
                Math.min(x + w - 1, selX2), y + h - 5, Ui.SELECTION);
        }

        int px = startX;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            String s = String.valueOf(ch);
            int color = text.colorAt(i, defaultColor);
            // Drawing one character at a time lets each glyph use its own colour and flags.
            int flags = text.glyph(i).flags;
            if ((flags & RichText.OBFUSCATED) != 0) {
                // Scrambled glyph that changes over time.
                String pool = "abcdefghijklmnopqrstuvwxyz0123456789#$%&";
                // The seed changes every 45 ms, and the i * 31 term makes neighbouring glyphs pick
                // different characters.
                int seed = (int) (System.currentTimeMillis() / 45L + i * 31);
                s = String.valueOf(pool.charAt(Math.abs(seed) % pool.length()));
            }
            // The advance uses the width of the character actually drawn.
            int gw = font.width(s);
            graphics.text(font, s, px, textY, color, false);
            if ((flags & RichText.BOLD) != 0) {
                // Bold is a second pass shifted 1 pixel right; the advance is not widened.
                graphics.text(font, s, px + 1, textY, color, false); // fake bold
            }
            if ((flags & RichText.UNDERLINE) != 0) {
                graphics.fill(px, textY + 9, px + gw, textY + 10, color);
            }
            if ((flags & RichText.STRIKE) != 0) {
                graphics.fill(px, textY + 4, px + gw, textY + 5, color);
            }
            px += gw;
        }

        if (text.isEmpty() && !placeholder.isEmpty()) {
            graphics.text(font, placeholder, x + 7, textY, 0xFF6C6C84, false);
        }

        // The caret blinks, showing during every other 500 ms period.
        if (focused && System.currentTimeMillis() / 500L % 2L == 0L) {
            int caretX = startX + widthUpTo(cursor);
            graphics.fill(caretX, y + 5, caretX + 1, y + h - 5, Ui.ACCENT);
        }
        graphics.disableScissor();
    }

    /**
     * Keeps the caret within the inner width with a 6-pixel margin. Example: innerWidth 100, caret
     * at 120 and scroll 0 gives 120 > 94, so scroll becomes 26 and the caret sits at 94. When the
     * caret falls left of the view, scroll is set to leave 6 pixels before it.
     */
    private void ensureVisible(int innerWidth) {
        int caret = widthUpTo(cursor);
        if (caret - scroll > innerWidth - 6) {
            scroll = caret - innerWidth + 6;
        }
        if (caret - scroll < 0) {
            scroll = Math.max(0, caret - 6);
        }
        if (scroll < 0) scroll = 0;
    }

    /**
     * Sums single-character widths up to the index, which is clamped to the text length; the cost
     * is linear in the index.
     */
    private int widthUpTo(int index) {
        int width = 0;
        for (int i = 0; i < Math.min(index, text.length()); i++) {
            width += Ui.font().width(String.valueOf(text.charAt(i)));
        }
        return width;
    }

    @Override
    public void setFocused(boolean focused) {
        // Returns early when focus does not change, so the focus-change notification fires only on
        // a real transition.
        if (isFocused() == focused) {
            return;
        }
        super.setFocused(focused);
        Minecraft.getInstance().onTextInputFocusChange(this, focused);
    }

    public boolean capturesInput() {
        return true;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        this.defaultButtonNarrationText(output);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
        // Only button 1 inside the widget is handled; a double-click selects everything and does
        // not start a drag.
        if (isMouseOver(event.x(), event.y()) && event.button() == 1) {
            setFocused(true);
            if (isDoubleClick) {
                selectAll();
                return true;
            }
            int index = indexAt(event.x());
            // Shift moves only the caret, extending the selection from the existing anchor.
            if (event.hasShiftDown()) {
                cursor = index;
            } else {
                cursor = index;
                anchor = index;
            }
            // While this flag is set, mouseDragged moves the caret and the anchor stays at the
            // press position.
            dragging = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (!dragging) {
            return false;
        }
        cursor = indexAt(event.x());
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (dragging) {
            dragging = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused()) {
            return false;
        }
        int key = event.key();
        boolean ctrl = event.hasControlDown();
        boolean shift = event.hasShiftDown();

        // Ctrl+A
        if (ctrl && key == 4) {
            selectAll();
            return true;
        }
        // Ctrl+C
        if (ctrl && key == 6) {
            Minecraft.getInstance().keyboardHandler.setClipboard(selectedOrAll());
            return true;
        }
        // Ctrl+X
        if (ctrl && key == 27) {
            Minecraft.getInstance().keyboardHandler.setClipboard(selectedOrAll());
            deleteSelection();
            return true;
        }
        // Ctrl+V
        if (ctrl && key == 25) {
            insertPasted(Minecraft.getInstance().keyboardHandler.getClipboard());
            return true;
        }
        if (ctrl && key == 42) {
            // Ctrl+Backspace deletes a whole word to the left; a selection
            // is deleted instead of the word.
            beforeChange.run();
            // Without a selection the range runs from the start of the word before the caret to
            // the caret.
            int from = hasSelection() ? selectionStart() : Math.max(0, wordStart(cursor));
            int to = hasSelection() ? selectionEnd() : cursor;
            text.delete(from, to);
            cursor = from;
            anchor = cursor;
            afterChange.run();
            return true;
        }

        switch (key) {
            case 42 -> { // Backspace
                if (hasSelection()) {
                    deleteSelection();
                } else if (cursor > 0) {
                    beforeChange.run();
                    text.delete(cursor - 1, cursor);
                    cursor--;
                    anchor = cursor;
                    afterChange.run();
                }
                return true;
            }
            // Forward delete removes the character after the caret, so the caret index stays the
            // same.
            case 76 -> { // Delete
                if (hasSelection()) {
                    deleteSelection();
                } else if (cursor < text.length()) {
                    beforeChange.run();
                    text.delete(cursor, cursor + 1);
                    afterChange.run();
                }
                return true;
            }
            case 80 -> { // Left
                // Ctrl jumps by word and Shift extends the selection; the target is clamped to the
                // text.
                int target = ctrl ? wordStart(cursor) : cursor - 1;
                moveCaret(Math.max(0, target), shift);
                return true;
            }
            case 79 -> { // Right
                int target = ctrl ? wordEnd(cursor) : cursor + 1;
                moveCaret(Math.min(text.length(), target), shift);
                return true;
            }
            case 74 -> { // Home
                moveCaret(0, shift);
                return true;
            }
            case 77 -> { // End
                moveCaret(text.length(), shift);
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Only a focused field accepts typed characters, and only those allowed in chat.
        if (!isFocused() || !event.isAllowedChatCharacter()) {
            return false;
        }
        insertText(event.codepointAsString());
        return true;
    }

    /**
     * Copy and cut fall back to the whole text when nothing is selected.
     */
    private String selectedOrAll() {
        return hasSelection() ? text.text(selectionStart(), selectionEnd()) : text.text();
    }

    private void moveCaret(int target, boolean select) {
        cursor = target;
        if (!select) {
            anchor = target;
        }
    }

    /**
     * Skips spaces leftward, then the word itself: for "ab cd  " with the caret at 7, it passes
     * the two spaces to 5, then "cd" to 3.
     */
    private int wordStart(int from) {
        int i = Math.max(0, Math.min(from, text.length()));
        while (i > 0 && text.charAt(i - 1) == ' ') i--;
        while (i > 0 && text.charAt(i - 1) != ' ') i--;
        return i;
    }

    /**
     * Mirror of wordStart: it skips spaces rightward, then non-spaces, stopping at the text
     * length.
     */
    private int wordEnd(int from) {
        int i = Math.max(0, Math.min(from, text.length()));
        while (i < text.length() && text.charAt(i) == ' ') i++;
        while (i < text.length() && text.charAt(i) != ' ') i++;
        return i;
    }

    /**
     * Uses the midpoint rule: a click on the left half of a character lands before it, and the
     * right half lands after it. With 6-pixel glyphs, a click at startX + 2 gives 0 and one at
     * startX + 4 gives 1. A click past the last character returns the length.
     */
    private int indexAt(double mouseX) {
        int px = getX() + 7 - scroll;
        for (int i = 0; i < text.length(); i++) {
            int w = Ui.font().width(String.valueOf(text.charAt(i)));
            if (mouseX < px + w / 2.0) {
                return i;
            }
            px += w;
        }
        return text.length();
    }
}
