// Stand-in for the game's server-side play connection of one player.
package net.minecraft;

public class ServerPlayNetworkHandler {
    public final class_3222 field_14140;
    private final Connection connection;
    private boolean teleportPending;

    public ServerPlayNetworkHandler(class_3222 player, Connection connection) {
        this.field_14140 = player;
        this.connection = connection;
    }

    public Connection connection() {
        return connection;
    }

    /** Moves the player and tells its client; its own moves are ignored until the client confirms. */
    public void method_14363(double x, double y, double z, float yaw, float pitch) {
        field_14140.method_30634(x, y, z);
        field_14140.method_36456(yaw);
        field_14140.method_36457(pitch);
        teleportPending = true;
        connection.toClient(client -> client.teleport(x, y, z, yaw, pitch));
    }

    /**
     * Any confirmation ends the wait here; the game accepts only one carrying the latest
     * teleport's id.
     */
    public void confirmTeleport() {
        teleportPending = false;
    }

    /** The client's move: taken unless a teleport awaits confirmation. */
    public void onPlayerMove(double x, double y, double z, float yaw, float pitch) {
        if (!teleportPending) {
            field_14140.method_30634(x, y, z);
            field_14140.method_36456(yaw);
            field_14140.method_36457(pitch);
        }
    }
}
