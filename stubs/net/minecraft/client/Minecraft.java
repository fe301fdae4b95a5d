// Stand-in for the game client (stubs/, see README): one instance holding what the mod reaches.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;

public final class Minecraft {

    private static final Minecraft INSTANCE = new Minecraft();

    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    private final TextInputManager textInput = new TextInputManager();

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** The player's connection, or null outside a world. */
    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public TextInputManager textInputManager() {
        return textInput;
    }

    public void onTextInputFocusChange(Object widget, boolean focused) {
        textInput.setActive(focused);
    }
}
