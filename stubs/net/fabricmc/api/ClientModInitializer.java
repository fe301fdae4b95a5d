// Stand-in for the Fabric loader's client entry point (stubs/, see README).
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
