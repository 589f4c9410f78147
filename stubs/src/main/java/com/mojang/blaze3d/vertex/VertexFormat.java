// Stand-in for the game's vertex format, draw modes and index types.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name) {
    /** How vertices form primitives. */
    public enum class_5596 {
        field_27379,
        field_27382
    }

    /** The width of an index. */
    public enum class_5595 {
        SHORT,
        INT
    }
}
