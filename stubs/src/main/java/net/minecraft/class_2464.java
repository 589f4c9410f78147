// Stand-in for the game's block render types.
package net.minecraft;

public enum class_2464 {
    field_11455,
    MODEL
}
