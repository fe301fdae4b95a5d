/*
 * Converts between the RichText glyph model and a tag-based markup string that also accepts legacy
 * '&' and '§' color codes. write walks the glyphs in runs: one gradient tag for each stretch that
 * shares a Gradient instance, with nested flag tags inside it, or flag and color tags around each
 * stretch of equal color and flags, with the run text passed through escape. parse hands the input
 * to a single-use Parser that tracks the current color and flags, a stack of saved states for
 * closing tags to restore, and a stack of open gradients applied to their glyph range when closed
 * or at end of input. parseColor and parseStops resolve tag arguments, and solidAsGradient is a
 * process-wide switch read on every write.
 */
package dev.solroto.text;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static-only utility; the private constructor prevents instances.
 */
public final class MiniMessage {
    private MiniMessage() {}

    /**
     * Keys are lowercase, so parseColor lowercases an argument before the lookup; both gray/grey
     * spellings map to the same value.
     */
    private static final Map<String, Integer> NAMED = Map.ofEntries(
            Map.entry("black", 0x000000), Map.entry("dark_blue", 0x0000AA),
            Map.entry("dark_green", 0x00AA00), Map.entry("dark_aqua", 0x00AAAA),
            Map.entry("dark_red", 0xAA0000), Map.entry("dark_purple", 0xAA00AA),
            Map.entry("gold", 0xFFAA00), Map.entry("gray", 0xAAAAAA),
            Map.entry("grey", 0xAAAAAA), Map.entry("dark_gray", 0x555555),
            Map.entry("dark_grey", 0x555555), Map.entry("blue", 0x5555FF),
            Map.entry("green", 0x55FF55), Map.entry("aqua", 0x55FFFF),
            Map.entry("red", 0xFF5555), Map.entry("light_purple", 0xFF55FF),
            Map.entry("yellow", 0xFFFF55), Map.entry("white", 0xFFFFFF));

    /**
     * Keyed by the character after the marker, already lowercased by the parser, so '&A' and '&a'
     * hit the same entry.
     */
    private static final Map<Character, Integer> LEGACY_COLORS = Map.ofEntries(
            Map.entry('0', 0x000000), Map.entry('1', 0x0000AA), Map.entry('2', 0x00AA00),
            Map.entry('3', 0x00AAAA), Map.entry('4', 0xAA0000), Map.entry('5', 0xAA00AA),
            Map.entry('6', 0xFFAA00), Map.entry('7', 0xAAAAAA), Map.entry('8', 0x555555),
            Map.entry('9', 0x5555FF), Map.entry('a', 0x55FF55), Map.entry('b', 0x55FFFF),
            Map.entry('c', 0xFF5555), Map.entry('d', 0xFF55FF), Map.entry('e', 0xFFFF55),
            Map.entry('f', 0xFFFFFF));

    /** When true, solid colors are written as {@code <gradient:#c:#c>} instead of {@code <color:#c>}. */
    public static volatile boolean solidAsGradient = false;

    /**
     * Emits runs in glyph order. A gradient run ends at the first glyph whose gradient is a
     * different instance, compared by identity, so two adjacent but separate gradients produce two
     * gradient tags. Example: "ab" bold with a color, then plain "c", gives
     * <b><color:...>ab</color></b>c.
     */
    public static String write(RichText text) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        int len = text.length();
        while (i < len) {
            RichText.Glyph g = text.glyph(i);
            if (g.gradient != null) {
                Gradient gr = g.gradient;
                int start = i;
                // Identity comparison: only glyphs pointing at the very same Gradient object
                // belong to this run.
                while (i < len && text.glyph(i).gradient == gr) {
                    i++;
                }
                out.append("<gradient:").append(stops(gr)).append('>');
                // Inside a gradient the glyph colors are ignored; only flags are written, in
                // sub-runs opened with NO_COLOR so no color tag nests inside the gradient.
                appendFlags(out, text, start, i);
                out.append("</gradient>");
            } else {
                int start = i;
                int color = g.color;
                int flags = g.flags;
                // A plain run needs no gradient and the same color and flags; any change starts a
                // new run with its own opening and closing tags.
                while (i < len && text.glyph(i).gradient == null && text.glyph(i).color == color
                        && text.glyph(i).flags == flags) {
                    i++;
                }
                openStyle(out, color, flags);
                // Escaping lets a literal '<', backslash or legacy-looking sequence in the text
                // come back unchanged through parse.
                out.append(escape(text.text(start, i)));
                closeStyle(out, color, flags);
            }
        }
        return out.toString();
    }

    /**
     * Splits [start, end) into runs of equal flags so each flag change gets its own tag pair.
     */
    private static void appendFlags(StringBuilder out, RichText text, int start, int end) {
        int i = start;
        while (i < end) {
            int flags = text.glyph(i).flags;
            int seg = i;
            while (i < end && text.glyph(i).flags == flags) {
                i++;
            }
            openStyle(out, RichText.NO_COLOR, flags);
            out.append(escape(text.text(seg, i)));
            closeStyle(out, RichText.NO_COLOR, flags);
        }
    }

    /**
     * Joins the stops with ':', the separator parseStops splits on. A one-stop gradient yields a
     * single value, which parse turns back into a solid color rather than a gradient.
     */
    private static String stops(Gradient gradient) {
        StringBuilder builder = new StringBuilder();
        int[] values = gradient.stops();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(':');
            }
            builder.append(ColorUtil.hex(values[i]));
        }
        return builder.toString();
    }

    private static void openStyle(StringBuilder out, int color, int flags) {
        if ((flags & RichText.BOLD) != 0) {
            out.append("<b>");
        }
        if ((flags & RichText.ITALIC) != 0) {
            out.append("<i>");
        }
        if ((flags & RichText.UNDERLINE) != 0) {
            out.append("<u>");
        }
        if ((flags & RichText.STRIKE) != 0) {
            out.append("<st>");
        }
        if ((flags & RichText.OBFUSCATED) != 0) {
            out.append("<obf>");
        }
        if (color != RichText.NO_COLOR) {
            // closeStyle picks its closing tag from the same flag, so the opening and closing
            // forms match while the flag is unchanged.
            if (solidAsGradient) {
                out.append("<gradient:").append(ColorUtil.hex(color)).append(':')
                        .append(ColorUtil.hex(color)).append('>');
            } else {
                out.append("<color:").append(ColorUtil.hex(color)).append('>');
            }
        }
    }

    /**
     * Mirror of openStyle: color first, then flags from the last opened back to bold.
     */
    private static void closeStyle(StringBuilder out, int color, int flags) {
        if (color != RichText.NO_COLOR) {
            out.append(solidAsGradient ? "</gradient>" : "</color>");
        }
        if ((flags & RichText.OBFUSCATED) != 0) {
            out.append("</obf>");
        }
        if ((flags & RichText.STRIKE) != 0) {
            out.append("</st>");
        }
        if ((flags & RichText.UNDERLINE) != 0) {
            out.append("</u>");
        }
        if ((flags & RichText.ITALIC) != 0) {
            out.append("</i>");
        }
        if ((flags & RichText.BOLD) != 0) {
            out.append("</b>");
        }
    }

    /**
     * Backslash-escape the characters MiniMessage treats as markup, and an '&' or '§' that parse
     * would read as a legacy code.
     */
    public static String escape(String text) {
        // Because && binds tighter than ||, the length and lookahead checks apply only to '&' and
        // '§'; backslash and '<' are always escaped. Example: "a & b" stays as is, while "&c"
        // becomes "\&c" so parse reads it as text, not a color code. '>' is never escaped.
        StringBuilder builder = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '<' || (c == '&' || c == '§') && i + 1 < text.length()
                    && "0123456789abcdefklmnorx#".indexOf(Character.toLowerCase(text.charAt(i + 1))) >= 0) {
                builder.append('\\');
            }
            builder.append(c);
        }
        return builder.toString();
    }

    /**
     * Input beyond 8192 chars is dropped and null parses as empty text; each call builds a fresh
     * Parser because the parser holds mutable state.
     */
    public static RichText parse(String input) {
        if (input != null && input.length() > 8192) {
            input = input.substring(0, 8192);
        }
        return new Parser(input == null ? "" : input).parse();
    }

    /** Cheap predicate: does this look like MiniMessage markup worth parsing? */
    public static boolean hasTags(String text) {
        if (text == null) {
            return false;
        }
        // Only checks that some '>' follows the first '<', without validating a tag name, so "a <
        // b > c" also returns true.
        int lt = text.indexOf('<');
        return lt >= 0 && text.indexOf('>', lt) > lt;
    }

    public static boolean hasLegacyCodes(String text) {
        if (text == null) {
            return false;
        }
        // The loop stops before the last character, so a trailing marker alone is not counted. '§'
        // counts whatever follows it; '&' needs a code character, and '#' is not in this set,
        // unlike in escape.
        for (int i = 0; i + 1 < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '§') {
                return true;
            }
            if (c == '&' && "0123456789abcdefklmnorx".indexOf(Character.toLowerCase(text.charAt(i + 1))) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Snapshot of the color and flags in effect before a tag changed them, plus the tag name a
     * closing tag searches for.
     */
    private static final class State {
        final String name;
        final int color;
        final int flags;

        State(String name, int color, int flags) {
            this.name = name;
            this.color = color;
            this.flags = flags;
        }
    }

    /**
     * Glyph index where a gradient tag opened and its parsed stop colors.
     */
    private record GradientOpen(int start, int[] stops) {}

    /**
     * Single-use: it consumes input once, appending glyphs to out while tracking the current
     * style.
     */
    private static final class Parser {
        private final String input;
        private final RichText out = RichText.empty();
        /**
         * Saved states with the most recently opened tag on top; iterating the deque visits them
         * newest first.
         */
        private final Deque<State> stack = new ArrayDeque<>();
        /**
         * Open gradients are kept apart from color: glyphs are added with the current solid color
         * and later overwritten by applyGradient.
         */
        private final Deque<GradientOpen> gradients = new ArrayDeque<>();
        private int color = RichText.NO_COLOR;
        private int flags;
        private int pos;

        private Parser(String input) {
            this.input = input;
        }

        /**
         * Per character, the order is: backslash escape, then tag, then legacy code, then literal.
         * A trailing backslash is added as itself. A '<' with no '>' within 160 chars or an
         * unrecognized tag falls through, so "<foo>" is added as the literal text "<foo>".
         */
        private RichText parse() {
            while (pos < input.length()) {
                char c = input.charAt(pos);
                if (c == '\\' && pos + 1 < input.length()) {
                    add(input.charAt(pos + 1));
                    pos += 2;
                    continue;
                }
                if (c == '<') {
                    int end = input.indexOf('>', pos + 1);
                    // indexOf from pos + 1 returns either -1 or an index past pos, so this rejects
                    // a missing '>' and limits a tag to 160 chars from '<' to '>'.
                    if (end > pos && end - pos <= 160) {
                        String tag = input.substring(pos + 1, end);
                        if (handleTag(tag)) {
                            pos = end + 1;
                            continue;
                        }
                    }
                }
                if (c == '§' || c == '&') {
                    int consumed = legacy();
                    if (consumed > 0) {
                        pos += consumed;
                        continue;
                    }
                }
                add(c);
                pos++;
            }
            // Unclosed gradients are applied innermost first; an outer one, whose range covers the
            // inner one, is applied later and overwrites it.
            while (!gradients.isEmpty()) {
                applyGradient(gradients.pop());
            }
            return out;
        }

        /**
         * Newlines and carriage returns are dropped, as RichText.insertText also does.
         */
        private void add(char c) {
            if (c == '\n' || c == '\r') {
                return;
            }
            RichText.Glyph glyph = new RichText.Glyph(c);
            glyph.color = color;
            glyph.flags = flags;
            out.appendGlyph(glyph);
        }

        /**
         * Range runs from the recorded start to the current end of out. An empty range or no stops
         * does nothing; one stop becomes a solid color, so <gradient:red>ab</gradient> colors both
         * glyphs plain red; more stops share one new Gradient instance across the range.
         */
        private void applyGradient(GradientOpen open) {
            int end = out.length();
            if (end <= open.start() || open.stops().length == 0) {
                return;
            }
            if (open.stops().length == 1) {
                out.setColor(open.start(), end, open.stops()[0]);
            } else {
                out.setGradient(open.start(), end, new Gradient(open.stops()));
            }
        }

        /**
         * Returns false for anything not recognized so the caller writes the '<' literally. Names
         * are matched lowercased, while the argument keeps its case and is only trimmed.
         */
        private boolean handleTag(String rawTag) {
            String tag = rawTag.trim();
            if (tag.isEmpty() || tag.length() > 150) {
                return false;
            }
            if (tag.startsWith("/")) {
                return closeTag(tag.substring(1).trim().toLowerCase(Locale.ROOT));
            }
            String lower = tag.toLowerCase(Locale.ROOT);
            String name = lower;
            String argument = null;
            int colon = lower.indexOf(':');
            if (colon >= 0) {
                name = lower.substring(0, colon);
                argument = tag.substring(colon + 1).trim();
            }
            int flag = switch (name) {
                case "b", "bold" -> RichText.BOLD;
                case "i", "italic", "em" -> RichText.ITALIC;
                case "u", "underlined" -> RichText.UNDERLINE;
                case "st", "strikethrough" -> RichText.STRIKE;
                case "obf", "obfuscated" -> RichText.OBFUSCATED;
                default -> 0;
            };
            if (flag != 0) {
                // The state is saved under the name as written ("b" or "bold"), and closing tags
                // must use that same name.
                stack.push(new State(name, color, flags));
                flags |= flag;
                return true;
            }
            // Clears saved states but not the open gradients, which still apply when closed or at
            // end of input.
            if (name.equals("reset")) {
                stack.clear();
                color = RichText.NO_COLOR;
                flags = 0;
                return true;
            }
            if (name.equals("color") || name.equals("colour")) {
                int parsed = MiniMessage.parseColor(argument);
                if (parsed < 0) {
                    return false;
                }
                stack.push(new State("color", color, flags));
                color = parsed;
                return true;
            }
            // Needs at least one valid stop, so a bare <rainbow> or <gradient> is rejected and
            // stays literal text.
            if (name.equals("gradient") || name.equals("rainbow")) {
                int[] stops = MiniMessage.parseStops(argument);
                if (stops.length == 0) {
                    return false;
                }
                // Records where the gradient starts; the color field is left as is until
                // applyGradient restyles the range.
                gradients.push(new GradientOpen(out.length(), stops));
                stack.push(new State("gradient", color, flags));
                return true;
            }
            // A tag without a colon, such as <red>, is tried as a color value; parseColor
            // lowercases it for the named lookup.
            if (colon < 0) {
                int parsed = MiniMessage.parseColor(tag);
                if (parsed >= 0) {
                    stack.push(new State("color", color, flags));
                    color = parsed;
                    return true;
                }
            }
            return false;
        }

        /**
         * A gradient close applies the most recently opened gradient, then restores the "gradient"
         * state. Other names must match a saved name exactly: </bold> does not close <b>, and
         * </red> does not close <red>, which was saved as "color".
         */
        private boolean closeTag(String name) {
            if (name.equals("gradient") || name.equals("rainbow")) {
                if (!gradients.isEmpty()) {
                    applyGradient(gradients.pop());
                }
                return restore("gradient");
            }
            return restore(name);
        }

        /**
         * Finds the newest state with this name, then pops it and everything above, so closing an
         * outer tag also closes inner ones. Example: <b><i>x</b>y pops both states and restores
         * flags 0, so y is plain. No match returns false and the closing tag stays literal.
         */
        private boolean restore(String name) {
            State target = null;
            for (State state : stack) {
                if (state.name.equals(name)) {
                    target = state;
                    break;
                }
            }
            if (target == null) {
                return false;
            }
            State popped;
            do {
                popped = stack.pop();
            } while (popped != target && !stack.isEmpty());
            color = target.color;
            flags = target.flags;
            return true;
        }

        /** Legacy &/§ formatting codes; returns consumed chars, 0 if not a code. */
        private int legacy() {
            char marker = input.charAt(pos);
            if (pos + 1 >= input.length()) {
                return 0;
            }
            char code = Character.toLowerCase(input.charAt(pos + 1));
            // Consumes 8 chars: marker, '#', six hex digits, which must all be present.
            if (code == '#') { // &#rrggbb
                if (pos + 8 > input.length()) {
                    return 0;
                }
                int rgb = ColorUtil.parseHex(input.substring(pos + 2, pos + 8));
                if (rgb < 0) {
                    return 0;
                }
                color = rgb;
                return 8;
            }
            // Consumes 14 chars: marker, 'x', then six marker-digit pairs, where each pair must
            // repeat the marker that began the code; cursor - pos = 2 + 12 = 14.
            if (code == 'x') { // bukkit &x&R&R&G&G&B&B
                if (pos + 13 >= input.length()) {
                    return 0;
                }
                StringBuilder hex = new StringBuilder(6);
                int cursor = pos + 2;
                for (int i = 0; i < 6; i++) {
                    if (cursor + 1 >= input.length() || input.charAt(cursor) != marker) {
                        return 0;
                    }
                    hex.append(input.charAt(cursor + 1));
                    cursor += 2;
                }
                int rgb = ColorUtil.parseHex(hex.toString());
                if (rgb < 0) {
                    return 0;
                }
                color = rgb;
                return cursor - pos;
            }
            // A legacy color leaves the current flags unchanged.
            Integer named = LEGACY_COLORS.get(code);
            if (named != null) {
                color = named;
                return 2;
            }
            int flag = switch (code) {
                case 'l' -> RichText.BOLD;
                case 'o' -> RichText.ITALIC;
                case 'n' -> RichText.UNDERLINE;
                case 'm' -> RichText.STRIKE;
                case 'k' -> RichText.OBFUSCATED;
                default -> 0;
            };
            if (flag != 0) {
                flags |= flag;
                return 2;
            }
            // Resets color and flags but leaves saved tag states and open gradients alone.
            if (code == 'r') {
                color = RichText.NO_COLOR;
                flags = 0;
                return 2;
            }
            return 0;
        }
    }

    /** Parse a color argument: named or hex. */
    private static int parseColor(String argument) {
        if (argument == null || argument.isBlank()) {
            return -1;
        }
        String value = argument.trim();
        Integer named = NAMED.get(value.toLowerCase(Locale.ROOT));
        if (named != null) {
            return named;
        }
        return ColorUtil.parseHex(value);
    }

    /**
     * Parts that are not colors are dropped without notice, so "red:nope:blue" gives two stops; if
     * none are valid the empty array makes handleTag reject the tag.
     */
    private static int[] parseStops(String argument) {
        if (argument == null || argument.isBlank()) {
            return new int[0];
        }
        List<Integer> stops = new ArrayList<>();
        for (String part : argument.split(":")) {
            int rgb = parseColor(part.trim());
            if (rgb >= 0) {
                stops.add(rgb);
            }
        }
        int[] result = new int[stops.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = stops.get(i);
        }
        return result;
    }
}
