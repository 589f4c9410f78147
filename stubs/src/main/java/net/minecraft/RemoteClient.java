// Stand-in for another player's game on the same server: it keeps every payload the server sends it,
// decoded, and sends payloads as that player's client would.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;

public class RemoteClient implements ClientEndpoint {
    private final List<class_8710> received = new ArrayList<>();
    private class_3222 player;

    /** Joins the server as a new player standing at the position. */
    public static RemoteClient join(MinecraftServer server, double x, double y, double z) {
        RemoteClient client = new RemoteClient();
        client.player = server.join(client, UUID.randomUUID(), x, y, z);
        return client;
    }

    public class_3222 player() {
        return player;
    }

    public List<class_8710> received() {
        return received;
    }

    /** Takes what the server sent; call once a tick, as its client would. */
    public void tick() {
        player.field_13987.connection().deliverToClient();
    }

    public void send(class_8710 payload) {
        byte[] bytes = PayloadTypeRegistry.playC2S().encode(payload);
        player.field_13987.connection().toServer(() -> ServerPlayNetworking.receive(player, payload.method_56479(), bytes));
    }

    @Override
    public void receivePayload(class_8710.class_9154<?> id, byte[] bytes) {
        received.add(PayloadTypeRegistry.playS2C().decode(id, bytes));
    }
}
