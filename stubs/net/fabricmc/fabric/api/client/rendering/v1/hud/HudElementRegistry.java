// Stand-in for Fabric API's HUD element registry (stubs/, see README).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {

    private static final List<HudElement> ELEMENTS = new ArrayList<>();

    private HudElementRegistry() {
    }

    /**
     * The id is dropped here, while Fabric API keys each element by it.
     */
    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.add(element);
    }

    /** Draws every element, first added first. */
    public static void extractAll(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        for (HudElement element : ELEMENTS) element.extractRenderState(graphics, delta);
    }

    @FunctionalInterface
    public interface HudElement {
        void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker delta);
    }
}
