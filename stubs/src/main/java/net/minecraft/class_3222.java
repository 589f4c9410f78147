// Stand-in for the game's server-side player, with its network handler.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Attack, ability and message handling stand in for the game's server-side player.
 */
public class class_3222 extends class_1657 {
    public final ServerPlayNetworkHandler field_13987;
    private final MinecraftServer server;

    public class_3222(MinecraftServer server, UUID uuid, Connection connection) {
        super(server.world());
        this.server = server;
        setUuid(uuid);
        this.field_13987 = new ServerPlayNetworkHandler(this, connection);
    }

    public class_3218 method_51469() {
        return server.world();
    }

    @Override
    public void method_7355() {
        PlayerAbilities abilities = method_31549();
        boolean allowFlying = abilities.field_7478;
        boolean flying = abilities.field_7479;
        field_13987.connection().toClient(client -> client.updateAbilities(allowFlying, flying));
    }

    @Override
    public void method_7353(class_2561 message, boolean actionBar) {
        field_13987.connection().toClient(client -> client.showMessage(message, actionBar));
    }

    /** Hits an entity, as the attack packet asks. */
    public void attack(class_1297 target) {
        if (target instanceof class_1309 living) {
            living.method_64397(method_51469(), new class_1282(this), 1.0F);
        }
    }
}
