// Stand-in for the game's key event (stubs/, see README): SDL scancodes, 41 = Escape.
package net.minecraft.client.input;

public record KeyEvent(int key, int modifiers) {

    public static final int SHIFT = 1;
    public static final int CONTROL = 2;

    public boolean hasShiftDown() {
        return (modifiers & SHIFT) != 0;
    }

    public boolean hasControlDown() {
        return (modifiers & CONTROL) != 0;
    }
}
