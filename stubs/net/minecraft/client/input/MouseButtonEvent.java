// Stand-in for the game's mouse button event (stubs/, see README): SDL buttons, 1 = left.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, int modifiers) {

    public boolean hasShiftDown() {
        return (modifiers & KeyEvent.SHIFT) != 0;
    }
}
