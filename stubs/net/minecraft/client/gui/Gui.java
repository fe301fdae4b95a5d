// Stand-in for the game's GUI state (stubs/, see README): the open screen, the overlay and the GUI
// size.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;

public final class Gui {

    private Screen screen;
    private Overlay overlay;
    private int width = 960;
    private int height = 540;

    public Screen screen() {
        return screen;
    }

    /** The old screen hears removed(), then the new one is sized and initialised. */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(width, height);
    }

    public Overlay overlay() {
        return overlay;
    }

    public void setOverlay(Overlay value) {
        overlay = value;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /** A new size lays the open screen out again. */
    public void resize(int newWidth, int newHeight) {
        width = newWidth;
        height = newHeight;
        if (screen != null) screen.init(width, height);
    }
}
