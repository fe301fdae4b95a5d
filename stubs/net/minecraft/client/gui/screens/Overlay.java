// Stand-in for the game's overlay (stubs/, see README): something drawn over the whole game.
package net.minecraft.client.gui.screens;

public class Overlay {
}
