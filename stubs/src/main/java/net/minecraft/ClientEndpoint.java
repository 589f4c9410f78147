// Stand-in for the client side of a connection: what the server's packets do there.
package net.minecraft;

public interface ClientEndpoint {
    void receivePayload(class_8710.class_9154<?> id, byte[] bytes);

    default void updateAbilities(boolean allowFlying, boolean flying) {
    }

    default void showMessage(class_2561 message, boolean actionBar) {
    }

    default void teleport(double x, double y, double z, float yaw, float pitch) {
    }

    default void playSound(class_2960 sound, class_243 position) {
    }

    /** The server's entities after its tick, for the client to mirror. */
    default void trackEntities(java.util.List<class_1297> entities) {
    }
}
