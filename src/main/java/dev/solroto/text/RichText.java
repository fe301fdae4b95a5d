/*
 * Holds styled text as a mutable list of Glyph objects, each with a character, a solid color or a
 * shared Gradient reference, and bit flags. Edit methods insert, delete and restyle ranges,
 * clamping indices to the current length and incrementing a version counter that callers can
 * compare to notice changes. A gradient run is a contiguous stretch of glyphs referencing the same
 * Gradient instance, and colorAt maps a glyph's place in its run onto that gradient to resolve
 * display colors. Inserted newlines are dropped.
 */
package dev.solroto.text;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.function.Consumer;

/**
 * Styled-text model: every character owns its own color (or a shared
 * gradient) and style flags.
 */
public final class RichText {
    /**
     * Distinct bits, so flags combine with | and are tested with &.
     */
    public static final int BOLD = 1;
    public static final int ITALIC = 2;
    public static final int UNDERLINE = 4;
    public static final int STRIKE = 8;
    public static final int OBFUSCATED = 16;

    /** Sentinel: glyph has no explicit solid color. */
    public static final int NO_COLOR = -1;

    /**
     * Fields are public and changing them directly does not increment version.
     */
    public static final class Glyph {
        public char ch;
        /** Explicit RGB, or {@link #NO_COLOR}. Ignored when {@link #gradient} is set. */
        public int color = NO_COLOR;
        public Gradient gradient;
        public int flags;

        public Glyph(char ch) {
            this.ch = ch;
        }

        /**
         * The gradient reference is shared, not cloned, so copies placed next to each other join
         * into one run.
         */
        public Glyph copy() {
            Glyph copy = new Glyph(ch);
            copy.color = color;
            copy.gradient = gradient;
            copy.flags = flags;
            return copy;
        }
    }

    private final List<Glyph> glyphs = new ArrayList<>();
    /**
     * Incremented by mutating methods; copy and slice start a new object at 0.
     */
    private int version;

    public static RichText empty() {
        return new RichText();
    }

    /**
     * Appending to an empty text finds no template glyph, so the result is unstyled.
     */
    public static RichText plain(String text) {
        RichText rich = new RichText();
        rich.append(text);
        return rich;
    }

    public int version() {
        return version;
    }

    public int length() {
        return glyphs.size();
    }

    public boolean isEmpty() {
        return glyphs.isEmpty();
    }

    public boolean isBlank() {
        return text().isBlank();
    }

    public Glyph glyph(int index) {
        return glyphs.get(index);
    }

    public char charAt(int index) {
        return glyphs.get(index).ch;
    }

    public String text() {
        StringBuilder builder = new StringBuilder(glyphs.size());
        for (Glyph glyph : glyphs) {
            builder.append(glyph.ch);
        }
        return builder.toString();
    }

    /**
     * Both ends are clamped and from > to yields an empty string. Example: text(-3, 2) on "hello"
     * gives "he".
     */
    public String text(int from, int to) {
        int a = clamp(from, 0, glyphs.size());
        int b = clamp(to, 0, glyphs.size());
        StringBuilder builder = new StringBuilder(Math.max(0, b - a));
        for (int i = a; i < b; i++) {
            builder.append(glyphs.get(i).ch);
        }
        return builder.toString();
    }

    /**
     * Glyphs are copied but Gradient instances stay shared with this text.
     */
    public RichText copy() {
        RichText copy = new RichText();
        for (Glyph glyph : glyphs) {
            copy.glyphs.add(glyph.copy());
        }
        return copy;
    }

    public RichText slice(int from, int to) {
        RichText slice = new RichText();
        int a = clamp(from, 0, glyphs.size());
        int b = clamp(to, 0, glyphs.size());
        for (int i = a; i < b; i++) {
            slice.glyphs.add(glyphs.get(i).copy());
        }
        return slice;
    }

    /**
     * Replaces all glyphs with copies of the other's, sharing its Gradient instances.
     */
    public void set(RichText other) {
        version++;
        glyphs.clear();
        for (Glyph glyph : other.glyphs) {
            glyphs.add(glyph.copy());
        }
    }

    public void clear() {
        version++;
        glyphs.clear();
    }

    /** Append with the style of the last glyph (inherit continues the run). */
    public void append(String text) {
        insertText(glyphs.size(), text);
    }

    public void appendGlyph(Glyph glyph) {
        version++;
        glyphs.add(glyph);
    }

    /** Insert plain text, inheriting the style of the neighbouring glyph. */
    public void insertText(int at, String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        version++;
        int index = clamp(at, 0, glyphs.size());
        Glyph template = index > 0 ? glyphs.get(index - 1) : (index < glyphs.size() ? glyphs.get(index) : null);
        int color = template == null ? NO_COLOR : template.color;
        Gradient gradient = template == null ? null : template.gradient;
        int flags = template == null ? 0 : template.flags;
        int offset = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || c == '\r') {
                continue;
            }
            Glyph inserted = new Glyph(c);
            inserted.color = color;
            inserted.gradient = gradient;
            inserted.flags = flags;
            glyphs.add(index + offset, inserted);
            offset++;
        }
    }

    /**
     * Each distinct source gradient gets one fresh instance through the identity map, so glyphs
     * that shared a gradient in other still share one here, but never the same instance as other,
     * keeping inserted runs separate from the source's.
     */
    public void insertRich(int at, RichText other) {
        if (other == null || other.isEmpty()) {
            return;
        }
        version++;
        int index = clamp(at, 0, glyphs.size());
        IdentityHashMap<Gradient, Gradient> fresh = new IdentityHashMap<>();
        int offset = 0;
        for (Glyph source : other.glyphs) {
            Glyph copy = source.copy();
            if (copy.gradient != null) {
                copy.gradient = fresh.computeIfAbsent(copy.gradient, g -> g.withStops(g.stops()));
            }
            glyphs.add(index + offset, copy);
            offset++;
        }
    }

    /**
     * Argument order does not matter; version increments even when the range is empty.
     */
    public void delete(int from, int to) {
        version++;
        int a = clamp(Math.min(from, to), 0, glyphs.size());
        int b = clamp(Math.max(from, to), 0, glyphs.size());
        if (a == b) {
            return;
        }
        glyphs.subList(a, b).clear();
    }

    /** Replace a range with plain text. */
    public void replaceRange(int from, int to, String text) {
        // After deletion the inserted text takes the style of the glyph before the start, not of
        // the deleted text; insertText clamps the position.
        delete(from, to);
        insertText(Math.min(from, to), text);
    }

    /**
     * Masks to 24 bits and drops any gradient.
     */
    public void setColor(int from, int to, int rgb) {
        forEach(from, to, glyph -> {
            glyph.color = rgb & 0xffffff;
            glyph.gradient = null;
        });
    }

    /**
     * All glyphs in range share this instance, forming one run that also joins neighbours already
     * holding it.
     */
    public void setGradient(int from, int to, Gradient gradient) {
        forEach(from, to, glyph -> {
            glyph.color = NO_COLOR;
            glyph.gradient = gradient;
        });
    }

    /**
     * An empty range returns before any Gradient is created; otherwise each call makes a new
     * instance.
     */
    public void setGradientRange(int from, int to, int... stops) {
        int a = clamp(Math.min(from, to), 0, glyphs.size());
        int b = clamp(Math.max(from, to), 0, glyphs.size());
        if (a >= b) {
            return;
        }
        setGradient(a, b, new Gradient(stops));
    }

    public void setFlag(int from, int to, int flag, boolean value) {
        forEach(from, to, glyph -> {
            if (value) {
                glyph.flags |= flag;
            } else {
                glyph.flags &= ~flag;
            }
        });
    }

    /**
     * Clears the flag only if every glyph in range has it; otherwise sets it on all. An empty
     * range makes allHaveFlag false and setFlag then touches nothing.
     */
    public void toggleFlag(int from, int to, int flag) {
        boolean allSet = allHaveFlag(from, to, flag);
        setFlag(from, to, flag, !allSet);
    }

    public boolean allHaveFlag(int from, int to, int flag) {
        int a = clamp(Math.min(from, to), 0, glyphs.size());
        int b = clamp(Math.max(from, to), 0, glyphs.size());
        if (a >= b) {
            return false;
        }
        for (int i = a; i < b; i++) {
            if ((glyphs.get(i).flags & flag) == 0) {
                return false;
            }
        }
        return true;
    }

    public void clearStyle(int from, int to) {
        forEach(from, to, glyph -> {
            glyph.color = NO_COLOR;
            glyph.gradient = null;
            glyph.flags = 0;
        });
    }

    /**
     * Order-insensitive and clamped; version increments even when no glyph is touched.
     */
    private void forEach(int from, int to, Consumer<Glyph> action) {
        version++;
        int a = clamp(Math.min(from, to), 0, glyphs.size());
        int b = clamp(Math.max(from, to), 0, glyphs.size());
        for (int i = a; i < b; i++) {
            action.accept(glyphs.get(i));
        }
    }

    /** Start of the contiguous run of glyphs sharing this glyph's gradient instance. */
    public int gradientRunStart(int index) {
        Gradient gradient = glyphs.get(index).gradient;
        if (gradient == null) {
            return index;
        }
        int start = index;
        while (start > 0 && glyphs.get(start - 1).gradient == gradient) {
            start--;
        }
        return start;
    }

    public int gradientRunEnd(int index) {
        Gradient gradient = glyphs.get(index).gradient;
        if (gradient == null) {
            return index + 1;
        }
        int end = index + 1;
        while (end < glyphs.size() && glyphs.get(end).gradient == gradient) {
            end++;
        }
        return end;
    }

    /** Resolved visual color at a glyph (alpha forced), with a fallback for NO_COLOR. */
    public int colorAt(int index, int fallback) {
        Glyph glyph = glyphs.get(index);
        if (glyph.gradient != null) {
            int start = gradientRunStart(index);
            int end = gradientRunEnd(index);
            double t = end - start <= 1 ? 1.0 : (double) (index - start) / (end - start - 1);
            return glyph.gradient.colorAt(t);
        }
        return glyph.color == NO_COLOR ? fallback : 0xff000000 | glyph.color;
    }

    /**
     * Each colorAt scans its whole run, so the cost grows with the square of run length.
     */
    public int[] resolvedColors(int fallback) {
        int[] result = new int[glyphs.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = colorAt(i, fallback);
        }
        return result;
    }

    /**
     * Alpha is stripped and colors are kept in first-seen order; the contains check is linear.
     */
    public List<Integer> distinctColors(int fallback) {
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < glyphs.size(); i++) {
            int rgb = colorAt(i, fallback) & 0xffffff;
            if (!colors.contains(rgb)) {
                colors.add(rgb);
            }
        }
        return colors;
    }

    /**
     * Maximal runs of identical gradient instances, end exclusive; glyphs without a gradient are
     * skipped.
     */
    public List<GradientRun> gradientRuns() {
        List<GradientRun> runs = new ArrayList<>();
        int i = 0;
        while (i < glyphs.size()) {
            Gradient gradient = glyphs.get(i).gradient;
            if (gradient == null) {
                i++;
                continue;
            }
            int start = i;
            while (i < glyphs.size() && glyphs.get(i).gradient == gradient) {
                i++;
            }
            runs.add(new GradientRun(start, i, gradient));
        }
        return runs;
    }

    public record GradientRun(int start, int end, Gradient gradient) {}

    public boolean hasAnyGradient() {
        for (Glyph glyph : glyphs) {
            if (glyph.gradient != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as the glyph count.
     */
    public int styledLengthEstimate() {
        return text().length();
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
