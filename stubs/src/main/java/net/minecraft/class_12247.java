// Stand-in for the game's render layer setup; only the texture is kept.
package net.minecraft;

public record class_12247(class_2960 texture) {
}
