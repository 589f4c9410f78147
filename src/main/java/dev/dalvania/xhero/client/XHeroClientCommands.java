/*
 * Registers the client-only /xhero shader command tree. The bare command reports the current
 * preset, and one literal child per SurfaceShaderPreset id selects that preset and saves it. Both
 * paths reply in chat with a translatable message whose argument is the preset's translated name.
 */
package dev.dalvania.xhero.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2561;

/**
 * Client-side {@code /xhero shader [name]}: shows the current surface shader preset or selects one.
 */
@Environment(EnvType.CLIENT)
public final class XHeroClientCommands {

    private XHeroClientCommands() {
    }

    public static void initialize() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> {
            var shader = ClientCommandManager.literal("shader")
                    .executes(context -> showCurrent(context.getSource()));

            // Each loop pass captures its own preset in its lambda, so a new enum constant adds a
            // subcommand by itself; names outside the enum have no node, and Brigadier rejects
            // them.
            for (SurfaceShaderPreset preset : SurfaceShaderPreset.values()) {
                shader.then(ClientCommandManager.literal(preset.id())
                        .executes(context -> select(context.getSource(), preset)));
            }

            dispatcher.register(ClientCommandManager.literal("xhero").then(shader));
        });
    }

    private static int showCurrent(FabricClientCommandSource source) {
        SurfaceShaderPreset preset = SurfaceShaderConfig.preset();
        source.sendFeedback(class_2561.method_43469("command.xhero.shader.current",
                class_2561.method_43471(preset.translationKey())));
        // Brigadier counts the returned 1 as one successful execution.
        return 1;
    }

    private static int select(FabricClientCommandSource source, SurfaceShaderPreset preset) {
        // setPreset also rewrites the config file, so the choice lasts across restarts.
        SurfaceShaderConfig.setPreset(preset);
        source.sendFeedback(class_2561.method_43469("command.xhero.shader.set",
                class_2561.method_43471(preset.translationKey())));
        return 1;
    }
}
