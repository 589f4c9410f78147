// Stand-in for Fabric API: fired when the client builds its command tree on joining a world.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;

public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, access) ->
            listeners.forEach(listener -> listener.register(dispatcher, access)));

    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, CommandRegistryAccess registryAccess);

    /** Access to the game's registries while commands are built; nothing is read from it here. */
    final class CommandRegistryAccess {
    }
}
