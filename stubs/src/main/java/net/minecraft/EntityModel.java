// Stand-in for the game's entity model; only its name is kept.
package net.minecraft;

public record EntityModel(String name) {
}
