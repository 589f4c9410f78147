// Stand-in for Fabric API: world rendering events.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
    /** Fired once a frame after the terrain, before the entities are drawn. */
    public static final Event<BeforeEntities> BEFORE_ENTITIES = new Event<>(listeners -> context -> listeners.forEach(listener -> listener.beforeEntities(context)));

    private WorldRenderEvents() {
    }

    public interface BeforeEntities {
        void beforeEntities(WorldRenderContext context);
    }
}
