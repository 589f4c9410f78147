// Stand-in for the game's texture manager: registered textures, and PNGs loaded from the class path on use.
// A missing or unreadable file is logged and drawn as the missing texture, as in the game.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextureManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("TextureManager");
    private final Map<class_2960, AbstractTexture> textures = new HashMap<>();

    public void method_4616(class_2960 id, AbstractTexture texture) {
        textures.put(id, texture);
    }

    public void method_4615(class_2960 id) {
        textures.remove(id);
    }

    public AbstractTexture getTexture(class_2960 id) {
        return textures.computeIfAbsent(id, TextureManager::load);
    }

    private static AbstractTexture load(class_2960 id) {
        try (InputStream stream = TextureManager.class.getClassLoader().getResourceAsStream("assets/" + id.namespace() + "/" + id.path())) {
            if (stream == null) {
                throw new IOException("File not found");
            }
            class_1011 image = class_1011.method_4309(stream);
            return new class_1043(id::toString, image);
        } catch (IOException exception) {
            LOGGER.warn("Failed to load texture: {}", id, exception);
            return Missing.INSTANCE;
        }
    }

    /** The texture drawn in place of a missing one. */
    public enum Missing implements AbstractTexture {
        INSTANCE;

        @Override
        public int width() {
            return 16;
        }

        @Override
        public int height() {
            return 16;
        }

        @Override
        public boolean missing() {
            return true;
        }
    }
}
