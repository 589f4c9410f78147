// Stand-in for the game's registry: ids to values, closed for new entries once the game has started.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_2378<T> {
    private final String name;
    private final Map<class_2960, T> entries = new LinkedHashMap<>();
    private boolean frozen;

    public class_2378(String name) {
        this.name = name;
    }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        if (registry.frozen) {
            throw new IllegalStateException("Registry " + registry.name + " is already frozen (trying to add " + id + ")");
        }
        if (registry.entries.putIfAbsent(id, value) != null) {
            throw new IllegalStateException("Duplicate id " + id + " in registry " + registry.name);
        }
        return value;
    }

    /**
     * Unknown ids give null here; the game's defaulted registries return their default entry
     * instead.
     */
    public T get(class_2960 id) {
        return entries.get(id);
    }

    public void freeze() {
        frozen = true;
    }
}
