// Stand-in for the game's sound manager: resolves a sound event through assets/<ns>/sounds.json to its file
// on the class path. An unknown event or a missing file is logged, as in the game.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoundManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("SoundManager");
    private final List<Played> played = new ArrayList<>();

    public void play(class_2960 event) {
        played.add(new Played(event, resolve(event)));
    }

    public List<Played> played() {
        return played;
    }

    private static String resolve(class_2960 event) {
        JsonObject sounds;
        try (InputStream stream = SoundManager.class.getClassLoader().getResourceAsStream("assets/" + event.namespace() + "/sounds.json")) {
            sounds = stream == null ? new JsonObject() : JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
        if (!sounds.has(event.path())) {
            LOGGER.warn("Unable to play unknown soundEvent: {}", event);
            return null;
        }
        // Always the first entry here; the game picks one of the event's sounds at random by
        // weight.
        JsonElement first = sounds.getAsJsonObject(event.path()).getAsJsonArray("sounds").get(0);
        class_2960 sound = class_2960.parse(first.isJsonObject() ? first.getAsJsonObject().get("name").getAsString() : first.getAsString());
        String file = "assets/" + sound.namespace() + "/sounds/" + sound.path() + ".ogg";
        if (SoundManager.class.getClassLoader().getResource(file) == null) {
            LOGGER.warn("File {} does not exist, cannot add it to event {}", file, event);
            return null;
        }
        return file;
    }

    /** A sound heard, with the file it resolved to (null when it could not be played). */
    public record Played(class_2960 event, String file) {
    }
}
