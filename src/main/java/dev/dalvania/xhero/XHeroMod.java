/*
 * Mod entry point: onInitialize registers the finger snap sound, then the networking payloads,
 * then the server surface manager, and logs once, while id() pairs any path with MOD_ID through
 * class_2960.method_60655.
 */
package dev.dalvania.xhero;

import dev.dalvania.xhero.network.XHeroNetworking;
import dev.dalvania.xhero.server.ServerSurfaceManager;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class XHeroMod implements ModInitializer {
    public static final String MOD_ID = "xhero";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        XHeroSounds.initialize();
        XHeroNetworking.registerPayloads();
        ServerSurfaceManager.initialize();
        LOGGER.info("X Hero Surface initialized");
    }

    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }
}
