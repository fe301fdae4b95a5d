// Stand-in for the game's font (stubs/, see README): 6 px a character, 9 px a line.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public final class Font {

    public static final int ADVANCE = 6;
    public static final int LINE_HEIGHT = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
