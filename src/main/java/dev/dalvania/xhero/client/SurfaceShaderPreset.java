/*
 * Lists the surface styles a player can pick. Each style pairs a lowercase id with an integer
 * shader index and a translation key; the id is stored in the config file and is also the command
 * name.
 */
package dev.dalvania.xhero.client;

import java.util.Arrays;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The stylisation applied to the surface, chosen by the player.
 *
 * <p>Unknown ids fall back to {@link #COMIC}.
 */
@Environment(EnvType.CLIENT)
public enum SurfaceShaderPreset {

    COMIC("comic", 0, "shader.xhero.comic"),
    NEON("neon", 1, "shader.xhero.neon"),
    MANGA("manga", 2, "shader.xhero.manga"),
    BLUEPRINT("blueprint", 3, "shader.xhero.blueprint"),
    OIL("oil", 4, "shader.xhero.oil"),
    WATERCOLOR("watercolor", 5, "shader.xhero.watercolor"),
    CEL("cel", 6, "shader.xhero.cel"),
    ETCHING("etching", 7, "shader.xhero.etching"),
    SPECTRUM("spectrum", 8, "shader.xhero.spectrum"),
    GLASS("glass", 9, "shader.xhero.glass"),
    OFF("off", 10, "shader.xhero.off");

    private final String id;
    /**
     * In every constant shown, the index equals the constant's declaration position, from COMIC at
     * 0 to OFF at 10.
     */
    private final int shaderIndex;
    private final String translationKey;

    SurfaceShaderPreset(String id, int shaderIndex, String translationKey) {
        this.id = id;
        this.shaderIndex = shaderIndex;
        this.translationKey = translationKey;
    }

    public String id() {
        return id;
    }

    public int shaderIndex() {
        return shaderIndex;
    }

    public String translationKey() {
        return translationKey;
    }

    public static SurfaceShaderPreset byId(String id) {
        // Locale.ROOT makes lowercasing independent of the user's locale, so "NEON" matches neon
        // on any system; a null id throws here.
        String normalized = id.toLowerCase(Locale.ROOT);
        return Arrays.stream(values())
                .filter(preset -> preset.id.equals(normalized))
                .findFirst()
                .orElse(COMIC);
    }
}
