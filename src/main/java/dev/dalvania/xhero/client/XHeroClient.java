/*
 * Client entry point that wires the mod together at startup. It loads the shader preference and
 * registers the /xhero client command, two key bindings and four payload receivers. It also hooks
 * a per-tick update, a HUD overlay and a world render pass. Payloads are forwarded to the player
 * and mob surface registries. The end-of-tick callback turns key presses into
 * ClientSurfaceController toggles, then advances the controller and both registries in a fixed
 * order.
 */
package dev.dalvania.xhero.client;

import dev.dalvania.xhero.XHeroMod;
import dev.dalvania.xhero.network.MobSurfaceBatchPayload;
import dev.dalvania.xhero.network.MobSurfaceStatePayload;
import dev.dalvania.xhero.network.SnapFeedbackPayload;
import dev.dalvania.xhero.network.SurfaceStatePayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_304;
import net.minecraft.class_3675;

@Environment(EnvType.CLIENT)
public final class XHeroClient implements ClientModInitializer {

    private static final class_304.class_11900 CATEGORY = class_304.class_11900.method_74698(XHeroMod.id("controls"));

    private static class_304 toggleAbility;
    private static class_304 togglePreview;

    @Override
    public void onInitializeClient() {
        // Reads the saved preset first, so any later SurfaceShaderConfig.preset call sees it
        // instead of the default.
        SurfaceShaderConfig.load();
        XHeroClientCommands.initialize();

        // X (GLFW key 88): toggles the ability.
        toggleAbility = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.xhero.toggle",
                class_3675.class_307.field_1668,
                88,
                CATEGORY
        ));

        // V (GLFW key 86): toggles the preview.
        togglePreview = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.xhero.preview",
                class_3675.class_307.field_1668,
                86,
                CATEGORY
        ));

        // Each receiver hands its work to client().execute, so registry updates run as tasks
        // queued on the client, not inside the network callback.
        ClientPlayNetworking.registerGlobalReceiver(SurfaceStatePayload.ID, (payload, context)
                -> context.client().execute(() -> ClientSurfaceRegistry.accept(payload)));
        ClientPlayNetworking.registerGlobalReceiver(MobSurfaceStatePayload.ID, (payload, context)
                -> context.client().execute(() -> ClientMobSurfaceRegistry.accept(payload)));
        // A batch payload carries a collection of mob states, applied together in one acceptAll
        // call.
        ClientPlayNetworking.registerGlobalReceiver(MobSurfaceBatchPayload.ID, (payload, context) ->
                context.client().execute(() -> ClientMobSurfaceRegistry.acceptAll(payload.states())));

        ClientPlayNetworking.registerGlobalReceiver(SnapFeedbackPayload.ID, (payload, context) ->
                context.client().execute(() -> {
                    // The overlay only plays when the server confirms the snap.
                    if (payload.confirmed()) {
                        SnapOverlay.trigger();
                    }
                }));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            DevSkinOverride.tick(client);
            ClientSurfaceTargeting.tick(client);

            // Repeats the toggle for each true result of method_1436 within this tick, not just
            // once.
            while (toggleAbility.method_1436()) {
                ClientSurfaceController.toggleAbility();
            }

            while (togglePreview.method_1436()) {
                ClientSurfaceController.togglePreview();
            }

            // Runs after both toggle loops, so this tick's controller update already sees any
            // toggle from key presses.
            ClientSurfaceController.tick(client);
            ClientSurfaceRegistry.tick(client);
            ClientMobSurfaceRegistry.tick(client);
        });

        HudElementRegistry.addLast(XHeroMod.id("snap_overlay"), SnapOverlay::render);

        // Projection rendering is hooked to run before entities are drawn in each world render
        // pass.
        WorldRenderEvents.BEFORE_ENTITIES.register(SurfaceProjectionRenderer::render);
    }
}
