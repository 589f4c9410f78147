// Stand-in for Fabric API: adds a mod's key binding to the game's options.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> MOD_KEYS = new ArrayList<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 key) {
        MOD_KEYS.add(key);
        return key;
    }

    public static List<class_304> modKeys() {
        return MOD_KEYS;
    }
}
