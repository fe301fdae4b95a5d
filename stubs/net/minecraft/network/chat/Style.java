// Stand-in for Minecraft's text style (stubs/, see README): a null field inherits the parent's.
package net.minecraft.network.chat;

/**
 * Only colour and the five font flags are kept, while the game's style also holds click and hover
 * events, insertion text, font and shadow colour.
 */
public record Style(TextColor getColor, Boolean bold, Boolean italic, Boolean underlined,
                    Boolean strikethrough, Boolean obfuscated) {

    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    public Style withColor(TextColor color) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withBold(Boolean value) {
        return new Style(getColor, value, italic, underlined, strikethrough, obfuscated);
    }

    public Style withItalic(Boolean value) {
        return new Style(getColor, bold, value, underlined, strikethrough, obfuscated);
    }

    public Style withUnderlined(Boolean value) {
        return new Style(getColor, bold, italic, value, strikethrough, obfuscated);
    }

    public Style withStrikethrough(Boolean value) {
        return new Style(getColor, bold, italic, underlined, value, obfuscated);
    }

    public Style withObfuscated(Boolean value) {
        return new Style(getColor, bold, italic, underlined, strikethrough, value);
    }

    public boolean isBold() {
        return Boolean.TRUE.equals(bold);
    }

    public boolean isItalic() {
        return Boolean.TRUE.equals(italic);
    }

    public boolean isUnderlined() {
        return Boolean.TRUE.equals(underlined);
    }

    public boolean isStrikethrough() {
        return Boolean.TRUE.equals(strikethrough);
    }

    public boolean isObfuscated() {
        return Boolean.TRUE.equals(obfuscated);
    }

    /** This style over a parent: each field this style leaves unset comes from the parent. */
    public Style applyTo(Style parent) {
        return new Style(getColor != null ? getColor : parent.getColor, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated);
    }
}
