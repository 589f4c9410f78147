// Stand-in for the game's texture made from an image in memory.
package net.minecraft;

import java.util.function.Supplier;

public class class_1043 implements AbstractTexture {
    private final String label;
    private final class_1011 image;

    /**
     * Nothing is uploaded to the GPU, unlike the game's texture.
     */
    public class_1043(Supplier<String> label, class_1011 image) {
        this.label = label.get();
        this.image = image;
    }

    @Override
    public int width() {
        return image.method_4307();
    }

    @Override
    public int height() {
        return image.method_4323();
    }

    @Override
    public boolean missing() {
        return false;
    }

    @Override
    public String toString() {
        return label;
    }
}
