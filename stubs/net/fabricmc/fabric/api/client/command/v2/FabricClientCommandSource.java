// Stand-in for Fabric API's client command source (stubs/, see README): the mod only passes it on.
package net.fabricmc.fabric.api.client.command.v2;

public final class FabricClientCommandSource {
}
