// Stand-in for Minecraft's network packet (stubs/, see README).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
