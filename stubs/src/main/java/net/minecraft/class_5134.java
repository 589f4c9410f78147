// Stand-in for the game's entity attributes; only gravity is read.
package net.minecraft;

public final class class_5134 {
    public static final Attribute field_49078 = new Attribute("gravity", 0.08D);

    private class_5134() {
    }

    /** An attribute and the value every entity has for it. */
    public record Attribute(String name, double defaultValue) {
    }
}
