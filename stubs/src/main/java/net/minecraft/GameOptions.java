// Stand-in for the game's options: the movement key bindings (GLFW key codes) and the mod's bindings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;

public final class GameOptions {
    private static final class_304.class_11900 MOVEMENT = new class_304.class_11900(class_2960.method_60656("movement"));

    /** Forward (W), back (S), right (D), left (A), sneak (left shift), sprint (left control), jump (space). */
    public final class_304 field_1894 = key("key.forward", 87);
    public final class_304 field_1881 = key("key.back", 83);
    public final class_304 field_1849 = key("key.right", 68);
    public final class_304 field_1913 = key("key.left", 65);
    public final class_304 field_1832 = key("key.sneak", 340);
    public final class_304 field_1867 = key("key.sprint", 341);
    public final class_304 field_1903 = key("key.jump", 32);
    /** The left mouse button. */
    public final class_304 attackKey = new class_304("key.attack", class_3675.class_307.MOUSE, 0, MOVEMENT);

    private static class_304 key(String name, int code) {
        return new class_304(name, class_3675.class_307.field_1668, code, MOVEMENT);
    }

    /** Every binding of the key code, the game's and the mods'. */
    public List<class_304> bindingsFor(int code) {
        List<class_304> all = new ArrayList<>(List.of(field_1894, field_1881, field_1849, field_1913, field_1832, field_1867, field_1903, attackKey));
        all.addAll(KeyBindingHelper.modKeys());
        all.removeIf(binding -> binding.code() != code);
        return all;
    }
}
