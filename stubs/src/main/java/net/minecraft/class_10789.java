// Stand-in for the game's pipeline uniform types.
package net.minecraft;

public enum class_10789 {
    field_60031
}
