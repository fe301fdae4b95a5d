// Stand-in for the game's resource loading overlay (stubs/, see README).
package net.minecraft.client.gui.screens;

public class LoadingOverlay extends Overlay {
}
