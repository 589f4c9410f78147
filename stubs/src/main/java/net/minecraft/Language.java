// Stand-in for the game's language: English strings from assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Language {
    private static final Map<String, String> STRINGS = new HashMap<>();

    private Language() {
    }

    /** Loads the English file of every namespace (the game's and each mod's). */
    public static void load(List<String> namespaces) {
        STRINGS.clear();
        for (String namespace : namespaces) {
            // This stub reads only the class path, while the game also reads resource packs.
            try (InputStream stream = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
                if (stream != null) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
                    json.entrySet().forEach(entry -> STRINGS.put(entry.getKey(), entry.getValue().getAsString()));
                }
            } catch (IOException exception) {
                // An unreadable file throws here, while the game logs a warning and goes on
                // loading.
                throw new IllegalStateException("Could not read the language of " + namespace, exception);
            }
        }
    }

    public static String get(String key) {
        return STRINGS.getOrDefault(key, key);
    }

    public static boolean has(String key) {
        return STRINGS.containsKey(key);
    }
}
