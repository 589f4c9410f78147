// Stand-in for the game's asset info: a texture asset by id, with where it came from.
package net.minecraft;

public final class class_12079 {
    private class_12079() {
    }

    /** A texture asset. */
    public interface class_12081 {
        class_2960 id();
    }

    /** A texture asset and the address it was loaded from. */
    public record class_12080(class_2960 id, String url) implements class_12081 {
    }
}
