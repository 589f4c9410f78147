// Stand-in for the game's integrated server: one world, its players, and the server tick.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ClientEndpoint;
import net.minecraft.Connection;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;

public class MinecraftServer {
    private final class_3218 world;
    private final PlayerManager playerManager = new PlayerManager();

    public MinecraftServer(Map<class_2338, class_2680> blocks) {
        this.world = new class_3218(this, blocks);
    }

    public class_3218 world() {
        return world;
    }

    /** The world with the key; this server has only the overworld. */
    public class_3218 method_3847(class_5321<class_1937> key) {
        return world.method_27983().equals(key) ? world : null;
    }

    public PlayerManager method_3760() {
        return playerManager;
    }

    /** A client joins as a player standing at the position; the join event fires once it is in. */
    public class_3222 join(ClientEndpoint client, UUID uuid, double x, double y, double z) {
        class_3222 player = new class_3222(this, uuid, new Connection(client));
        player.setPositionAndLast(x, y, z);
        world.addEntity(player);
        playerManager.players.add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, new PacketSender(player), this);
        return player;
    }

    public void disconnect(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, this);
        playerManager.players.remove(player);
        world.removeEntity(player);
    }

    /** Packets from clients, the world's entities, the end-of-tick event, then entity updates to every client. */
    public void tick() {
        for (class_3222 player : new ArrayList<>(playerManager.players)) {
            player.field_13987.connection().deliverToServer();
        }
        world.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        // Every client is sent every entity in this stub, while the game tracks only entities
        // within range of each player.
        List<class_1297> tracked = List.copyOf(world.entities());
        for (class_3222 player : playerManager.players) {
            player.field_13987.connection().toClient(client -> client.trackEntities(tracked));
        }
    }

    /** The players on the server. */
    public static final class PlayerManager {
        private final List<class_3222> players = new ArrayList<>();

        public class_3222 method_14602(UUID uuid) {
            for (class_3222 player : players) {
                if (player.method_5667().equals(uuid)) {
                    return player;
                }
            }
            return null;
        }

        public List<class_3222> method_14571() {
            return players;
        }
    }
}
