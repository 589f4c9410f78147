// Stand-in for the game's GUI draw context: a 2D transform stack and textured quads, kept so they can be read.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

public class class_332 {
    private final class_310 client;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);

    public class_332(class_310 client) {
        this.client = client;
    }

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    /** A textured rectangle; the texture is loaded through the texture manager. */
    public void method_25293(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
        // The pipeline, u, v and region sizes go unused, unlike in the game.
        AbstractTexture loaded = client.method_1531().getTexture(texture);
        client.guiDraws().add(new GuiDraw(texture, loaded, new Matrix3x2f(matrices), x, y, width, height, color));
    }

    /** A textured rectangle drawn on the HUD, with the transform it was drawn with. */
    public record GuiDraw(class_2960 texture, AbstractTexture loaded, Matrix3x2f transform, int x, int y, int width, int height, int color) {
    }
}
