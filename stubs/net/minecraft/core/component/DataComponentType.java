// Stand-in for Minecraft's data component type (stubs/, see README).
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
