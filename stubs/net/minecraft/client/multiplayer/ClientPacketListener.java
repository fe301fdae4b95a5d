// Stand-in for the game's connection (stubs/, see README): prints what the server would receive.
package net.minecraft.client.multiplayer;

import net.minecraft.client.main.Main;
import net.minecraft.network.protocol.Packet;

public final class ClientPacketListener {

    public void sendCommand(String command) {
        Main.print("[server] /" + command);
    }

    public void send(Packet<?> packet) {
        Main.print("[server] " + packet);
    }
}
