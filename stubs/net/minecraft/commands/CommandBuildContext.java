// Stand-in for Minecraft's command build context (stubs/, see README): handed to command
// registration, which does not use it.
package net.minecraft.commands;

public final class CommandBuildContext {
}
