// Stand-in for the game's keyboard handler (stubs/, see README): a clipboard in memory.
package net.minecraft.client;

public final class KeyboardHandler {

    private String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text == null ? "" : text;
    }
}
