// Stand-in for the game's GPU texture: format and usage only; no pixels are kept.
package com.mojang.blaze3d.textures;

public class GpuTexture implements AutoCloseable {
    public static final int USAGE_COPY_DST = 1;
    public static final int USAGE_COPY_SRC = 2;
    public static final int USAGE_TEXTURE_BINDING = 4;
    public static final int USAGE_RENDER_ATTACHMENT = 8;

    private final String label;
    private final int usage;
    private final TextureFormat format;
    private boolean closed;

    /**
     * No width, height, depth or mip count is taken, though the game's texture carries them.
     */
    public GpuTexture(String label, int usage, TextureFormat format) {
        this.label = label;
        this.usage = usage;
        this.format = format;
    }

    public String getLabel() {
        return label;
    }

    public int usage() {
        return usage;
    }

    public TextureFormat getFormat() {
        return format;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
