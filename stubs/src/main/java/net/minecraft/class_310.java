// Stand-in for the game's client: the local player and client world, options and keys, mouse, chat and action
// bar, client commands, the renderers, and the tick and frame loops. It hosts the integrated server of a
// single-player world, ticked before the client each game tick.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.MinecraftServer;

public class class_310 implements ClientEndpoint {
    private static final double ENTITY_REACH = 3.0D;
    private static class_310 instance;

    public class_746 field_1724;
    public ClientWorld field_1687;
    public final GameOptions field_1690 = new GameOptions();
    public class_1297 field_1692;
    public final class_757 field_1773 = new class_757();
    public final class_761 field_1769 = new class_761();

    private final Framebuffer framebuffer = new Framebuffer("main");
    private final class_898 entityRenderDispatcher = new class_898();
    private final class_9779 tickCounter = new class_9779();
    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private final Deque<int[]> keyEvents = new ArrayDeque<>();
    private final List<String> chat = new ArrayList<>();
    private final List<class_332.GuiDraw> guiDraws = new ArrayList<>();
    private final List<RemoteClient> remoteClients = new ArrayList<>();
    private CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();
    private MinecraftServer server;
    private class_3222 serverPlayer;
    private String actionBar = "";
    private class_2680 inWallBlock;
    private double mouseX;
    private double mouseY;

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public Framebuffer method_1522() {
        return framebuffer;
    }

    public class_898 method_1561() {
        return entityRenderDispatcher;
    }

    public class_9779 method_61966() {
        return tickCounter;
    }

    public Window method_22683() {
        return window;
    }

    public TextureManager method_1531() {
        return textureManager;
    }

    public SoundManager soundManager() {
        return soundManager;
    }

    /** Runs the task on the client thread at the start of the next tick. */
    public void execute(Runnable task) {
        // Always queues, even on the client thread. The game may run the task at once when called
        // on its own thread.
        tasks.add(task);
    }

    // ---- the world ----

    /** Starts a single-player world with empty blocks; the local player joins it at the origin. */
    public MinecraftServer openWorld() {
        Map<class_2338, class_2680> blocks = new HashMap<>();
        server = new MinecraftServer(blocks);
        field_1687 = new ClientWorld(this, blocks);
        field_1724 = new class_746(this, field_1687);
        serverPlayer = server.join(this, UUID.randomUUID(), 0.5D, 0.0D, 0.5D);
        field_1724.setId(serverPlayer.method_5628());
        field_1724.setUuid(serverPlayer.method_5667());
        field_1724.setPositionAndLast(0.5D, 0.0D, 0.5D);
        field_1687.addEntity(field_1724);
        soundManager.played().clear();
        chat.clear();
        actionBar = "";
        commands = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(commands, new ClientCommandRegistrationCallback.CommandRegistryAccess());
        return server;
    }

    /** Leaves the world: the server drops the player and the client has no world any more. */
    public void leaveWorld() {
        remoteClients.forEach(remote -> server.disconnect(remote.player()));
        remoteClients.clear();
        server.disconnect(serverPlayer);
        server = null;
        serverPlayer = null;
        field_1724 = null;
        field_1687 = null;
        field_1692 = null;
        tick();
    }

    public MinecraftServer server() {
        return server;
    }

    public class_3222 serverPlayer() {
        return serverPlayer;
    }

    public boolean isConnected() {
        return serverPlayer != null;
    }

    /** Queues a packet for the server; it is handled there on the server's next tick. */
    public void sendToServer(Consumer<class_3222> packet) {
        class_3222 player = serverPlayer;
        if (player != null) {
            player.field_13987.connection().toServer(() -> packet.accept(player));
        }
    }

    /** One game tick: the server's, then the other players' games, then this client's. */
    public void tickGame() {
        server.tick();
        remoteClients.forEach(RemoteClient::tick);
        tick();
    }

    /** Another player joins this world from its own game, standing at the position. */
    public RemoteClient joinOtherPlayer(double x, double y, double z) {
        RemoteClient remote = RemoteClient.join(server, x, y, z);
        remoteClients.add(remote);
        return remote;
    }

    /** The other player leaves the world. */
    public void disconnectOtherPlayer(RemoteClient remote) {
        remoteClients.remove(remote);
        server.disconnect(remote.player());
    }

    // ---- input ----

    public void pressKey(int code) {
        keyEvents.add(new int[] {code, 1});
    }

    public void releaseKey(int code) {
        keyEvents.add(new int[] {code, 0});
    }

    public void moveMouse(double deltaX, double deltaY) {
        mouseX += deltaX;
        mouseY += deltaY;
    }

    /** A command typed on the chat line, with or without the slash; client commands run here. */
    public void typeCommand(String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        FabricClientCommandSource source = new FabricClientCommandSource() {
            @Override
            public void sendFeedback(class_2561 message) {
                chat.add(message.getString());
            }

            @Override
            public void sendError(class_2561 message) {
                chat.add(message.getString());
            }

            @Override
            public class_310 getClient() {
                return class_310.this;
            }
        };
        try {
            commands.execute(command, source);
        } catch (CommandSyntaxException exception) {
            chat.add(exception.getMessage());
        }
    }

    // ---- the tick and the frame ----

    /** Packets, queued tasks, key presses, mouse look, the player's tick, the tick event, then the player's move to the server. */
    public void tick() {
        if (serverPlayer != null) {
            serverPlayer.field_13987.connection().deliverToClient();
        }
        List<Runnable> queued = new ArrayList<>(tasks);
        tasks.clear();
        queued.forEach(Runnable::run);
        while (!keyEvents.isEmpty()) {
            int[] event = keyEvents.poll();
            field_1690.bindingsFor(event[0]).forEach(binding -> binding.setPressed(event[1] == 1));
        }
        if (field_1724 != null) {
            // Mouse look is applied once per tick here; the game turns the player each frame.
            if (mouseX != 0.0D || mouseY != 0.0D) {
                field_1724.method_5872(mouseX, mouseY);
            }
            field_1724.tick();
            updateCrosshairTarget();
            if (field_1690.attackKey.method_1436() && field_1692 != null) {
                int target = field_1692.method_5628();
                sendToServer(player -> player.attack(player.method_51469().method_8469(target)));
            }
        }
        mouseX = 0.0D;
        mouseY = 0.0D;
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        // Sent every tick after the tick event, so a handler's changes reach the server this tick.
        // The game sends from the player's own tick, before that event.
        if (field_1724 != null) {
            class_746 player = field_1724;
            double x = player.method_23317();
            double y = player.method_23318();
            double z = player.method_23321();
            float yaw = player.method_36454();
            float pitch = player.method_36455();
            sendToServer(server -> server.field_13987.onPlayerMove(x, y, z, yaw, pitch));
        }
    }

    /** Presses and releases the attack button (left mouse), as a click does. */
    public void clickAttack() {
        pressKey(field_1690.attackKey.code());
        releaseKey(field_1690.attackKey.code());
    }

    private void updateCrosshairTarget() {
        class_243 start = field_1724.method_33571();
        class_243 end = start.method_1019(field_1724.method_5828(1.0F).method_1021(ENTITY_REACH));
        // Only entities are traced, so a block in between does not stop the target. The game also
        // traces blocks and keeps the nearer hit.
        class_3966 hit = class_1675.method_18075(field_1724, start, end, new class_238(start, end).method_1014(1.0D),
                entity -> entity instanceof class_1309, ENTITY_REACH * ENTITY_REACH);
        field_1692 = hit == null ? null : hit.method_17782();
    }

    /** Draws one frame; with no world nothing is drawn. */
    public void renderFrame() {
        guiDraws.clear();
        if (field_1687 != null && field_1724 != null) {
            field_1773.render(this, tickCounter);
        }
    }

    public List<class_332.GuiDraw> guiDraws() {
        return guiDraws;
    }

    public void setInWallBlock(class_2680 state) {
        this.inWallBlock = state;
    }

    /** The block drawn as the in-wall overlay in the last frame, or null. */
    public class_2680 inWallBlock() {
        return inWallBlock;
    }

    public String actionBar() {
        return actionBar;
    }

    public List<String> chat() {
        return chat;
    }

    // ---- what the server's packets do here ----

    @Override
    public void receivePayload(class_8710.class_9154<?> id, byte[] bytes) {
        ClientPlayNetworking.receive(this, id, bytes);
    }

    @Override
    public void updateAbilities(boolean allowFlying, boolean flying) {
        field_1724.method_31549().field_7478 = allowFlying;
        field_1724.method_31549().field_7479 = flying;
    }

    @Override
    public void showMessage(class_2561 message, boolean actionBar) {
        if (actionBar) {
            this.actionBar = message.getString();
        } else {
            chat.add(message.getString());
        }
    }

    @Override
    public void teleport(double x, double y, double z, float yaw, float pitch) {
        field_1724.setPositionAndLast(x, y, z);
        field_1724.method_36456(yaw);
        field_1724.method_36457(pitch);
        sendToServer(player -> player.field_13987.confirmTeleport());
    }

    @Override
    public void playSound(class_2960 sound, class_243 position) {
        field_1687.method_43128(null, position.field_1352, position.field_1351, position.field_1350, new class_3414(sound), class_3419.MASTER, 1.0F, 1.0F);
    }

    /** Mirrors the server's entities other than the local player: new ones appear, gone ones leave. */
    @Override
    public void trackEntities(List<class_1297> entities) {
        Set<Integer> seen = new HashSet<>();
        for (class_1297 entity : entities) {
            seen.add(entity.method_5628());
            if (entity.method_5628() == field_1724.method_5628()) {
                field_1724.method_5875(entity.hasNoGravity());
                continue;
            }
            class_1297 mirror = field_1687.method_8469(entity.method_5628());
            if (mirror == null) {
                mirror = mirrorOf(entity);
                mirror.setId(entity.method_5628());
                mirror.setUuid(entity.method_5667());
                field_1687.addEntity(mirror);
            }
            mirror.copyFrom(entity);
        }
        for (class_1297 mirror : new ArrayList<>(field_1687.entities())) {
            if (!seen.contains(mirror.method_5628())) {
                field_1687.removeEntity(mirror);
            }
        }
    }

    private class_1297 mirrorOf(class_1297 entity) {
        if (entity instanceof class_1657) {
            return new OtherClientPlayerEntity(field_1687);
        }
        if (entity instanceof class_1510) {
            return new class_1510(field_1687);
        }
        if (entity instanceof class_1308) {
            return new class_1308(field_1687, entity.method_17681(), entity.method_17682(), false);
        }
        if (entity instanceof class_1309) {
            return new class_1309(field_1687, entity.method_17681(), entity.method_17682());
        }
        return new class_1297(field_1687, entity.method_17681(), entity.method_17682());
    }
}
