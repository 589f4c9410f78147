// Stand-in for the game's registry key (a typed identifier), used here for world keys.
package net.minecraft;

public record class_5321<T>(class_2960 id) {
}
