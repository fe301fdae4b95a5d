// Stand-in for the game's input constants (stubs/, see README).
package com.mojang.blaze3d.platform;

public final class InputConstants {

    private InputConstants() {
    }

    public enum Type {
        KEYBOARD
    }
}
