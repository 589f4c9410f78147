// Stand-in for the game's projection types.
package net.minecraft;

public enum class_10366 {
    field_54953,
    ORTHOGRAPHIC
}
