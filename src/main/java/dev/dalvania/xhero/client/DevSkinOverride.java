/*
 * In a development environment only, polls the game directory at most once per second and loads a
 * 64×64 skin file into a texture registered under TEXTURE_ID. apply then substitutes that texture
 * and model into the skin it is given. A loaded file is identified by path, modification time and
 * size, so changing any of them triggers a reload. Removing both files unregisters the texture and
 * returns apply to passing skins through unchanged.
 */
package dev.dalvania.xhero.client;

import dev.dalvania.xhero.XHeroMod;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_12079;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7920;
import net.minecraft.class_8685;

/**
 * Development-only, client-side skin override for the player model, loaded from a
 * skin file in the game directory and reloaded when that file changes.
 */
@Environment(EnvType.CLIENT)
public final class DevSkinOverride {
    private static final class_2960 TEXTURE_ID = XHeroMod.id("dev_player_skin");
    private static final long CHECK_INTERVAL_MILLIS = 1_000L;
    /**
     * Read once when the class loads; when false, both tick and apply return immediately.
     */
    private static final boolean DEVELOPMENT = FabricLoader.getInstance().isDevelopmentEnvironment();
    private static final Path GAME_DIRECTORY = FabricLoader.getInstance().getGameDir();
    private static final Path WIDE_SKIN = GAME_DIRECTORY.resolve("dev-skin.png");
    private static final Path SLIM_SKIN = GAME_DIRECTORY.resolve("dev-skin-slim.png");

    private static class_8685 loadedSkin;
    private static Path loadedPath;
    /**
     * Long.MIN_VALUE marks "nothing loaded", and unload restores these values.
     */
    private static long loadedModified = Long.MIN_VALUE;
    private static long loadedSize = Long.MIN_VALUE;
    /**
     * 0 at start, so the first tick checks at once.
     */
    private static long nextCheckMillis;
    /**
     * Also set by load, so once a skin has loaded, a later removal does not log the instructions
     * again.
     */
    private static boolean instructionsLogged;

    private DevSkinOverride() {
    }

    public static void tick(class_310 client) {
        if (!DEVELOPMENT || System.currentTimeMillis() < nextCheckMillis) {
            return;
        }
        // Scheduled before any file access, so a failing check is also retried only once per
        // second.
        nextCheckMillis = System.currentTimeMillis() + CHECK_INTERVAL_MILLIS;

        Path selectedPath = selectSkin();
        if (selectedPath == null) {
            unload(client);
            if (!instructionsLogged) {
                XHeroMod.LOGGER.info("Dev skin override is ready. Put a 64x64 skin at {} (wide) or {} (slim)", WIDE_SKIN, SLIM_SKIN);
                instructionsLogged = true;
            }
            return;
        }

        try {
            long modified = Files.getLastModifiedTime(selectedPath).toMillis();
            long size = Files.size(selectedPath);
            // Reloads when the chosen file switches (for example, a slim file appearing beside the
            // wide one) or when its time or size changes.
            if (!selectedPath.equals(loadedPath) || modified != loadedModified || size != loadedSize) {
                load(client, selectedPath, modified, size);
            }
        } catch (IOException exception) {
            // The previously loaded skin stays in use when the file cannot be inspected.
            XHeroMod.LOGGER.warn("Could not inspect dev skin {}", selectedPath, exception);
        }
    }

    public static class_8685 apply(class_8685 original) {
        if (!DEVELOPMENT || loadedSkin == null) {
            return original;
        }
        // The first and fourth arguments come from the loaded skin, and the middle two from
        // original. The nulls load stores in the middle are therefore never passed on.
        return class_8685.method_74884(
                loadedSkin.comp_1626(),
                original.comp_1627(),
                original.comp_1628(),
                loadedSkin.comp_1629()
        );
    }

    private static Path selectSkin() {
        // The slim file wins when both files exist.
        if (Files.isRegularFile(SLIM_SKIN)) {
            return SLIM_SKIN;
        }
        return Files.isRegularFile(WIDE_SKIN) ? WIDE_SKIN : null;
    }

    private static void load(class_310 client, Path path, long modified, long size) {
        class_1011 image;
        // On a read failure, nothing is changed, and since the loaded fields still differ, the
        // same file is retried on the next check.
        try (InputStream stream = Files.newInputStream(path)) {
            image = class_1011.method_4309(stream);
        } catch (IOException exception) {
            XHeroMod.LOGGER.warn("Could not load dev skin {}", path, exception);
            return;
        }
        // A wrong-sized image is closed and not registered. The loaded fields stay unchanged, so
        // this check and warning repeat on each poll.
        if (image.method_4307() != 64 || image.method_4323() != 64) {
            XHeroMod.LOGGER.warn("Dev skin {} must be 64x64, but is {}x{}", path, image.method_4307(), image.method_4323());
            image.close();
            return;
        }

        class_1043 texture = new class_1043(() -> "X Hero development player skin", image);
        // Every load registers under the same fixed TEXTURE_ID.
        client.method_1531().method_4616(TEXTURE_ID, texture);

        // The model is chosen only by which of the two files was loaded.
        class_7920 model = path.equals(SLIM_SKIN) ? class_7920.field_41122 : class_7920.field_41123;
        class_12079.class_12081 body = new class_12079.class_12080(TEXTURE_ID, path.toUri().toString());
        loadedSkin = class_8685.method_74884(body, null, null, model);
        loadedPath = path;
        loadedModified = modified;
        loadedSize = size;
        instructionsLogged = true;
        XHeroMod.LOGGER.info("Loaded {} development skin from {}", model.method_15434(), path);
    }

    private static void unload(class_310 client) {
        // No-op when nothing is loaded, so polling with no file present does nothing beyond the
        // first instructions.
        if (loadedSkin == null) {
            return;
        }
        client.method_1531().method_4615(TEXTURE_ID);
        loadedSkin = null;
        loadedPath = null;
        loadedModified = Long.MIN_VALUE;
        loadedSize = Long.MIN_VALUE;
        XHeroMod.LOGGER.info("Development skin removed; restored the normal player skin");
    }
}
