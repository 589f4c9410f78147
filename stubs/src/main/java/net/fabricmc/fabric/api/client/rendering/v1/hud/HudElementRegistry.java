// Stand-in for Fabric API: HUD elements drawn after the game's own, in order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class HudElementRegistry {
    private static final Map<class_2960, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {
    }

    public static void addLast(class_2960 id, HudElement element) {
        ELEMENTS.put(id, element);
    }

    public static void renderAll(class_332 context, class_9779 tickCounter) {
        ELEMENTS.values().forEach(element -> element.render(context, tickCounter));
    }

    public interface HudElement {
        void render(class_332 context, class_9779 tickCounter);
    }
}
