// Stand-in for the game's frame timing (stubs/, see README): the runner draws still frames.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DeltaTracker() {
    };
}
