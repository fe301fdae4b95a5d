// Stand-in for Minecraft's registry holder (stubs/, see README).
package net.minecraft.core;

public record Holder<T>(T value) {
}
