// Stand-in for Fabric Loader's launch: reads every fabric.mod.json on the class path, loads the languages of
// the game and the mods, creates the client, runs the main entry points and then the client ones, and
// closes the registries. The mixins were already applied at class load by the Mixin stand-in agent.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.Language;
import net.minecraft.class_310;
import net.minecraft.class_7923;

public final class FabricLauncher {
    private static class_310 client;

    private FabricLauncher() {
    }

    /** Starts the game once per JVM and returns its client. */
    public static synchronized class_310 start() {
        if (client != null) {
            return client;
        }
        List<JsonObject> mods = readMods();
        List<String> namespaces = new ArrayList<>(List.of("minecraft"));
        mods.forEach(mod -> namespaces.add(mod.get("id").getAsString()));
        Language.load(namespaces);
        client = new class_310();
        for (JsonObject mod : mods) {
            for (String entry : entrypoints(mod, "main")) {
                ((ModInitializer) instantiate(entry)).onInitialize();
            }
        }
        for (JsonObject mod : mods) {
            for (String entry : entrypoints(mod, "client")) {
                ((ClientModInitializer) instantiate(entry)).onInitializeClient();
            }
        }
        class_7923.field_41172.freeze();
        return client;
    }

    private static List<JsonObject> readMods() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(FabricLauncher.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (InputStream stream = url.openStream()) {
                    mods.add(JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject());
                }
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Could not read the mods", exception);
        }
        return mods;
    }

    private static List<String> entrypoints(JsonObject mod, String name) {
        List<String> entries = new ArrayList<>();
        if (mod.has("entrypoints") && mod.getAsJsonObject("entrypoints").has(name)) {
            for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray(name)) {
                // Only plain class names are read; Fabric also accepts objects with a value and
                // adapter.
                entries.add(entry.getAsString());
            }
        }
        return entries;
    }

    private static Object instantiate(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not create entry point " + className, exception);
        }
    }
}
