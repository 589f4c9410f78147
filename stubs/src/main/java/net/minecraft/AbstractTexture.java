// Stand-in for the game's texture held by the texture manager: its size, or missing.
package net.minecraft;

public interface AbstractTexture {
    int width();

    int height();

    boolean missing();
}
