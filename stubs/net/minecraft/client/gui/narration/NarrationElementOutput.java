// Stand-in for the game's narration output (stubs/, see README).
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
    void add(String text);
}
