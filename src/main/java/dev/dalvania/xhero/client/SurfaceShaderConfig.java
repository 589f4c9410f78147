/*
 * Keeps the chosen surface shader preset in a static field and mirrors it to a JSON file in the
 * Fabric config directory. load reads the file and replaces the COMIC default only when the file
 * has a "surfaceShader" entry. setPreset updates the field and then rewrites the file at once.
 * Read and write failures are logged, not thrown, so the in-memory preset stays usable.
 */
package dev.dalvania.xhero.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.dalvania.xhero.XHeroMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * The player's preference, chosen with {@code /xhero shader <name>} and persisted
 * in {@code config/xhero-client.json}.
 */
@Environment(EnvType.CLIENT)
public final class SurfaceShaderConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("xhero-client.json");

    /**
     * Used when the file is missing or lacks the key, and also when byId meets an unknown id.
     */
    private static SurfaceShaderPreset preset = SurfaceShaderPreset.COMIC;

    private SurfaceShaderConfig() {
    }

    public static void load() {
        if (!Files.isRegularFile(PATH)) {
            return;
        }

        try {
            // Malformed JSON or a non-object root throws a RuntimeException; the catch below
            // handles it and leaves the current preset unchanged.
            JsonObject json = JsonParser.parseString(Files.readString(PATH, StandardCharsets.UTF_8)).getAsJsonObject();
            if (json.has("surfaceShader")) {
                preset = SurfaceShaderPreset.byId(json.get("surfaceShader").getAsString());
            }
        } catch (RuntimeException | IOException exception) {
            XHeroMod.LOGGER.warn("Could not read {}", PATH, exception);
        }
    }

    public static SurfaceShaderPreset preset() {
        return preset;
    }

    public static void setPreset(SurfaceShaderPreset value) {
        preset = value;
        save();
    }

    private static void save() {
        // The file is rebuilt from this single property, so any other keys it held are lost on
        // save.
        JsonObject json = new JsonObject();
        json.addProperty("surfaceShader", preset.id());

        try {
            Files.createDirectories(PATH.getParent());
            Files.writeString(PATH, GSON.toJson(json), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            XHeroMod.LOGGER.warn("Could not write {}", PATH, exception);
        }
    }
}
