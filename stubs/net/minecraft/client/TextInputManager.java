// Stand-in for the game's text input (IME) manager (stubs/, see README): it keeps where text is
// typed; with no window there is no IME to tell.
package net.minecraft.client;

public final class TextInputManager {

    private boolean active;
    private int[] area = new int[4];

    void setActive(boolean value) {
        active = value;
    }

    public void setTextInputArea(int x1, int y1, int x2, int y2) {
        area = new int[] {x1, y1, x2, y2};
    }
}
