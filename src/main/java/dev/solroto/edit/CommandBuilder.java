package dev.solroto.edit;

import dev.solroto.ModConfig;
import dev.solroto.text.MiniMessage;
import dev.solroto.text.RichText;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds root commands for a single edit/item. One command = one target.
 * The name is never attached to description commands.
 */
public final class CommandBuilder {

    private CommandBuilder() {
    }

    /** Command to set the item name. */
    public static String rename(RichText name) {
        String root = ModConfigRoots.renameRoot();
        // A null or blank name produces the same command as clearName().
        if (name == null || name.text().isBlank()) {
            return root + " -clear";
        }
        return root + " " + MiniMessage.write(name);
    }

    /**
     * Commands for setting the description from lines (empty strings skipped,
     * indices are preserved so that lines stay in their place).
     */
    public static List<String> lore(List<RichText> lines, boolean resetFirst) {
        List<String> out = new ArrayList<>();
        String root = ModConfigRoots.loreRoot();
        if (resetFirst) {
            // The reset comes first, so the set commands write onto an emptied description.
            out.add(ModConfigRoots.loreReset());
        }
        // Blank lines still advance the index, so later lines keep their positions. With base 1
        // and lines [A, blank, C], the commands are "set 1 A" and "set 3 C".
        int idx = ModConfig.get().loreIndexBase;
        if (lines != null) {
            for (RichText line : lines) {
                if (line == null || line.text().isBlank()) {
                    idx++;
                    continue;
                }
                out.add(root + " set " + idx + " " + MiniMessage.write(line));
                idx++;
            }
        }
        return out;
    }

    /** Appends one line as a new lore row via "lore add". */
    public static List<String> loreAdd(RichText line) {
        List<String> out = new ArrayList<>();
        // A blank line gives an empty list, leaving callers nothing to send.
        if (line == null || line.text().isBlank()) {
            return out;
        }
        out.add(ModConfigRoots.loreRoot() + " add " + MiniMessage.write(line));
        return out;
    }

    /** Set a single line. */
    public static List<String> forLine(int index, RichText line) {
        List<String> out = new ArrayList<>();
        if (line == null || line.text().isBlank()) {
            return out;
        }
        out.add(ModConfigRoots.loreRoot() + " set " + index + " " + MiniMessage.write(line));
        return out;
    }

    /** Reset only the description (without touching the name). */
    public static List<String> resetLore() {
        List<String> out = new ArrayList<>();
        out.add(ModConfigRoots.loreReset());
        return out;
    }

    /** Clear the item name. */
    public static String clearName() {
        return ModConfigRoots.renameRoot() + " -clear";
    }

    /** The full command set for the current session (name + description). */
    public static List<String> all() {
        EditSession s = EditSession.get();
        // The name command always comes before the description commands.
        List<String> out = new ArrayList<>();
        out.add(rename(s.name()));
        out.addAll(lore(s.lore(), ModConfig.get().resetLoreBeforeApply));
        return out;
    }

    /** Length of the longest command in the list. */
    public static int longestLength(List<String> commands) {
        // Returns 0 for an empty list.
        int max = 0;
        for (String c : commands) {
            max = Math.max(max, c.length());
        }
        return max;
    }

    private static final class ModConfigRoots {
        /** Command root from live config with a safe default and no slash. */
        static String root() {
            // Read from the live config on every call, so changing the root affects the next
            // command built.
            String r = ModConfig.get().commandRoot;
            if (r == null || r.isBlank()) {
                return "ie";
            }
            r = r.trim();
            // Only one leading slash is stripped. For example, "/ie" becomes "ie", and a root " ie
            // " is trimmed first.
            return r.startsWith("/") ? r.substring(1) : r;
        }

        static String renameRoot() {
            return root() + " rename";
        }

        static String loreRoot() {
            return root() + " lore";
        }

        static String loreReset() {
            return root() + " lore reset";
        }
    }
}
