/*
 * Turns an item's custom name and lore lines into editor RichText and gathers color detections
 * from them. read pulls the CUSTOM_NAME and LORE components, converts each one through toRich,
 * then runs GradientDetector.detectAndApply on the name and on every line. toRich takes one of two
 * paths. If the flattened string contains MiniMessage tags, it parses that string. Otherwise it
 * walks the component's styled segments and builds one glyph per char, carrying that segment's
 * color and style flags.
 */
package dev.solroto.edit;

import dev.solroto.text.GradientDetector;
import dev.solroto.text.MiniMessage;
import dev.solroto.text.RichText;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/**
 * Reads an item's custom name and lore into styled RichText.
 * Plain names/lines become styled glyphs via a component-tree walk; lines
 * carrying MiniMessage tags are parsed directly.
 */
public final class ItemImporter {

    private ItemImporter() {}

    /**
     * customName is true only when the stack had a CUSTOM_NAME component; otherwise name is empty
     * text.
     */
    public record Imported(RichText name, boolean customName, List<RichText> lore,
            List<GradientDetector.Detection> detections) {
        public int colorCount() {
            return detections.size();
        }
    }

    public static Imported read(ItemStack stack) {
        // A null or empty stack yields an empty name, no lore, no detections and customName false.
        if (stack == null || stack.isEmpty()) {
            return new Imported(RichText.empty(), false, new ArrayList<>(), new ArrayList<>());
        }
        Component custom = stack.get(DataComponents.CUSTOM_NAME);
        RichText name = toRich(custom);

        List<RichText> lore = new ArrayList<>();
        ItemLore loreComp = stack.get(DataComponents.LORE);
        if (loreComp != null) {
            for (Component line : loreComp.lines()) lore.add(toRich(line));
        }
        // Collect color detections from the name and every lore line.
        List<GradientDetector.Detection> detections = new ArrayList<>();
        // Detections are collected name first, then lore lines in order, so colorCount covers all
        // of them.
        detections.addAll(GradientDetector.detectAndApply(name));
        for (RichText l : lore) detections.addAll(GradientDetector.detectAndApply(l));
        return new Imported(name, custom != null, lore, detections);
    }

    /** Convert any component to editor RichText, keeping hex colors/effects. */
    public static RichText toRich(Component component) {
        if (component == null) return RichText.empty();
        String plain = component.getString();
        if (plain.isEmpty()) return RichText.empty();
        // When the flattened text contains MiniMessage tags, the component's own styling is
        // ignored and the tags alone define the result.
        if (MiniMessage.hasTags(plain)) return MiniMessage.parse(plain);

        RichText rich = RichText.empty();
        // visit hands over each text segment with its resolved style, starting from Style.EMPTY.
        // Returning Optional.empty() keeps the walk going through every segment.
        component.visit((style, text) -> {
            int color = RichText.NO_COLOR;
            TextColor tc = style.getColor();
            // Masking keeps only the low 24 RGB bits; a segment without a color keeps NO_COLOR.
            if (tc != null) color = tc.getValue() & 0xFFFFFF;
            // Style flags: bold, italic, underlined, strikethrough, obfuscated.
            int flags = 0;
            if (style.isBold()) flags |= RichText.BOLD;
            if (style.isItalic()) flags |= RichText.ITALIC;
            if (style.isUnderlined()) flags |= RichText.UNDERLINE;
            if (style.isStrikethrough()) flags |= RichText.STRIKE;
            if (style.isObfuscated()) flags |= RichText.OBFUSCATED;
            // One glyph is made per char, so a character outside the Basic Multilingual Plane
            // becomes two glyphs.
            for (int i = 0; i < text.length(); i++) {
                RichText.Glyph g = new RichText.Glyph(text.charAt(i));
                g.color = color;
                g.flags = flags;
                rich.appendGlyph(g);
            }
            return Optional.empty();
        }, Style.EMPTY);
        return rich;
    }
}
