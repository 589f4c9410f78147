// Stand-in for the game's GPU buffer: a labelled byte array with usage flags; no GPU behind it.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_COPY_DST = 8;
    public static final int USAGE_VERTEX = 32;
    public static final int USAGE_INDEX = 64;
    public static final int USAGE_UNIFORM = 128;

    private final String label;
    private final int usage;
    private final byte[] data;
    private boolean closed;

    public GpuBuffer(String label, int usage, int size) {
        this.label = label;
        this.usage = usage;
        this.data = new byte[size];
    }

    public String label() {
        return label;
    }

    public int usage() {
        return usage;
    }

    public int size() {
        return data.length;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, data.length);
    }

    /** Copies the remaining bytes of the source into the buffer at the offset. */
    public void write(int offset, ByteBuffer source) {
        if (closed) {
            throw new IllegalStateException("Buffer " + label + " is closed");
        }
        source.duplicate().get(data, offset, source.remaining());
    }

    /** The buffer's contents, little-endian as the GPU reads them. */
    public ByteBuffer read() {
        return ByteBuffer.wrap(data).asReadOnlyBuffer().order(java.nio.ByteOrder.nativeOrder());
    }
}
