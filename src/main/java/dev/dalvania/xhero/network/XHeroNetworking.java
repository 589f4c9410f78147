/*
 * Registers each of the mod's packet types with its codec: three types for client to server and
 * four for server to client. It then installs the three server receivers, which pass each client
 * packet to ServerSurfaceManager. The receivers rely on the client-to-server types being
 * registered first, which is why they come after the registry calls.
 */
package dev.dalvania.xhero.network;

import dev.dalvania.xhero.server.ServerSurfaceManager;
import dev.dalvania.xhero.surface.SurfaceInput;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_243;

/** Registers packet types and server receivers. */
public final class XHeroNetworking {
    private XHeroNetworking() {
    }

    public static void registerPayloads() {
        PayloadTypeRegistry.playC2S().register(ToggleSurfacePayload.ID, ToggleSurfacePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SurfaceInputPayload.ID, SurfaceInputPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SurfaceMovementPayload.ID, SurfaceMovementPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SurfaceStatePayload.ID, SurfaceStatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(MobSurfaceStatePayload.ID, MobSurfaceStatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(MobSurfaceBatchPayload.ID, MobSurfaceBatchPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SnapFeedbackPayload.ID, SnapFeedbackPayload.CODEC);

        // A false value is ignored, so only a press toggles surface mode.
        ServerPlayNetworking.registerGlobalReceiver(ToggleSurfacePayload.ID, (payload, context) -> {
            if (payload.pressed()) {
                ServerSurfaceManager.toggle(context.player());
            }
        });

        // The three look components are joined into one vector. The manager drops this input for
        // players who are not in surface mode and sanitizes it before storing it.
        ServerPlayNetworking.registerGlobalReceiver(SurfaceInputPayload.ID, (payload, context) -> {
            ServerSurfaceManager.setInput(context.player(), new SurfaceInput(
                    payload.forward(), payload.sideways(), payload.sneak(), payload.sprint(), payload.jump(),
                    payload.flying(), payload.localYaw(), new class_243(payload.lookX(), payload.lookY(), payload.lookZ())
            ));
        });

        // Movement predictions are passed on unchanged. The manager checks them against the stored
        // state and either applies them or sends a correction.
        ServerPlayNetworking.registerGlobalReceiver(SurfaceMovementPayload.ID, (payload, context) ->
                ServerSurfaceManager.acceptPrediction(context.player(), payload));
    }
}
