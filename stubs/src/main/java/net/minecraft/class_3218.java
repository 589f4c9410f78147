// Stand-in for the game's server world: ticks its entities and sends played sounds to the clients.
package net.minecraft;

import java.util.ArrayList;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server, Map<class_2338, class_2680> blocks) {
        super(blocks);
        this.server = server;
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    /** Every entity of this world. */
    public Iterable<class_1297> method_27909() {
        return entities();
    }

    /** Dead and removed entities other than players leave; the rest tick. */
    public void tick() {
        for (class_1297 entity : new ArrayList<>(entities())) {
            if (!(entity instanceof class_3222) && !entity.method_5805()) {
                entity.remove();
                removeEntity(entity);
            } else {
                entity.tick();
            }
        }
    }

    public <T extends class_1297> T spawn(T entity, double x, double y, double z) {
        entity.setPositionAndLast(x, y, z);
        addEntity(entity);
        return entity;
    }

    /** Records the sound and sends it to every player; an unregistered sound cannot be sent. */
    @Override
    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        if (class_7923.field_41172.get(sound.id()) == null) {
            throw new IllegalStateException("Can't send unregistered sound event " + sound.id());
        }
        class_243 position = new class_243(x, y, z);
        // Every player hears it at any distance; the game sends it only to players in range.
        for (class_3222 player : server.method_3760().method_14571()) {
            if (player != except) {
                player.field_13987.connection().toClient(client -> client.playSound(sound.id(), position));
            }
        }
    }
}
