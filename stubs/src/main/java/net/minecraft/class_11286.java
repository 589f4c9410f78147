// Stand-in for the game's projection matrix uniform: a buffer the matrix is written into.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;

import org.joml.Matrix4f;

public class class_11286 implements AutoCloseable {
    private final GpuBuffer buffer;

    public class_11286(String name) {
        this.buffer = RenderSystem.getDevice().createBuffer(() -> name, GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, 64);
    }

    public GpuBufferSlice method_71123(Matrix4f projection) {
        ByteBuffer bytes = Std140Builder.intoBuffer(ByteBuffer.allocate(64)).putMat4f(projection).get();
        RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffer.slice(), bytes);
        return buffer.slice();
    }

    @Override
    public void close() {
        buffer.close();
    }
}
