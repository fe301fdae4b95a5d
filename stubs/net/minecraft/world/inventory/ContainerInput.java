// Stand-in for Minecraft's kinds of container click (stubs/, see README).
package net.minecraft.world.inventory;

public enum ContainerInput {
    SWAP
}
