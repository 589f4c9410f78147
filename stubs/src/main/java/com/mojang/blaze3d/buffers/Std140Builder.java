// Stand-in for the game's std140 writer: packs uniform values with std140 alignment into a buffer.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.joml.Matrix4fc;
import org.lwjgl.system.MemoryStack;

public class Std140Builder {
    private final ByteBuffer buffer;

    private Std140Builder(ByteBuffer buffer) {
        this.buffer = buffer.order(ByteOrder.nativeOrder());
    }

    /** Writes into memory taken from the stack, size bytes long. */
    public static Std140Builder onStack(MemoryStack stack, int size) {
        return new Std140Builder(stack.calloc(16, size));
    }

    public static Std140Builder intoBuffer(ByteBuffer buffer) {
        return new Std140Builder(buffer);
    }

    private void align(int alignment) {
        buffer.position((buffer.position() + alignment - 1) / alignment * alignment);
    }

    public Std140Builder putVec4(float x, float y, float z, float w) {
        align(16);
        buffer.putFloat(x).putFloat(y).putFloat(z).putFloat(w);
        return this;
    }

    /** Column-major, as GLSL reads a mat4. */
    public Std140Builder putMat4f(Matrix4fc matrix) {
        align(16);
        for (float value : matrix.get(new float[16])) {
            buffer.putFloat(value);
        }
        return this;
    }

    /** The written bytes, from the start to the last value. */
    public ByteBuffer get() {
        return buffer.duplicate().order(ByteOrder.nativeOrder()).flip();
    }
}
