// Stand-in for the game's network connection between a server player and its client: two packet queues,
// each drained on the receiving side's next tick.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;

public final class Connection {
    private final ClientEndpoint client;
    private final Deque<Consumer<ClientEndpoint>> toClient = new ArrayDeque<>();
    private final Deque<Runnable> toServer = new ArrayDeque<>();

    public Connection(ClientEndpoint client) {
        this.client = client;
    }

    public ClientEndpoint client() {
        return client;
    }

    public void toClient(Consumer<ClientEndpoint> packet) {
        toClient.add(packet);
    }

    public void toServer(Runnable packet) {
        toServer.add(packet);
    }

    /** Handles, on the client, what was sent before this call; later packets wait for the next tick. */
    public void deliverToClient() {
        List<Consumer<ClientEndpoint>> packets = new ArrayList<>(toClient);
        toClient.clear();
        packets.forEach(packet -> packet.accept(client));
    }

    public void deliverToServer() {
        List<Runnable> packets = new ArrayList<>(toServer);
        toServer.clear();
        packets.forEach(Runnable::run);
    }
}
