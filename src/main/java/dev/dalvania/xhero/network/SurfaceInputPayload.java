/*
 * Packs movement input into ten fields, which write and the buffer constructor handle in the same
 * order. Forward and sideways go as floats, the four flags as booleans, localYaw as a float, and
 * the look vector as three separate doubles.
 */
package dev.dalvania.xhero.network;

import dev.dalvania.xhero.XHeroMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Raw movement input of a surface player in its local frame, sent from the client to the server each tick. */
public record SurfaceInputPayload(
        float forward,
        float sideways,
        boolean sneak,
        boolean sprint,
        boolean jump,
        boolean flying,
        float localYaw,
        double lookX,
        double lookY,
        double lookZ
) implements class_8710 {
    public static final class_9154<SurfaceInputPayload> ID = new class_9154<>(XHeroMod.id("surface_input"));
    public static final class_9139<class_9129, SurfaceInputPayload> CODEC = class_9139.method_56438(
            SurfaceInputPayload::write, SurfaceInputPayload::new
    );

    private SurfaceInputPayload(class_9129 buffer) {
        // Left-to-right argument evaluation makes these reads line up with the components from
        // forward to lookZ.
        this(
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readFloat(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble()
        );
    }

    private void write(class_9129 buffer) {
        // Two floats (8 bytes), four booleans (4), the yaw (4) and three doubles (24) make 40
        // bytes per payload.
        buffer.method_52941(forward);
        buffer.method_52941(sideways);
        buffer.method_52964(sneak);
        buffer.method_52964(sprint);
        buffer.method_52964(jump);
        buffer.method_52964(flying);
        buffer.method_52941(localYaw);
        buffer.method_52940(lookX);
        buffer.method_52940(lookY);
        buffer.method_52940(lookZ);
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
