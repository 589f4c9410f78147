package dev.dalvania.xhero.network;

import dev.dalvania.xhero.XHeroMod;

import net.minecraft.class_243;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * The client's predicted result of one surface tick, tagged with its prediction sequence and the
 * revision of the frame it was made in, for the server to validate.
 */
public record SurfaceMovementPayload(
        long sequence,
        long revision,
        class_243 contactPoint,
        class_243 tangentVelocity,
        double normalVelocity,
        boolean grounded,
        float localYaw
) implements class_8710 {
    public static final class_9154<SurfaceMovementPayload> ID = new class_9154<>(XHeroMod.id("surface_movement"));
    /**
     * Built from write and the buffer constructor, so both must handle the same fields in the same
     * order.
     */
    public static final class_9139<class_9129, SurfaceMovementPayload> CODEC = class_9139.method_56438(
            SurfaceMovementPayload::write, SurfaceMovementPayload::new
    );

    /**
     * The sequence uses the variable-length long encoding, like the acknowledged prediction it is
     * answered with; the revision is a fixed-width long.
     */
    private SurfaceMovementPayload(class_9129 buffer) {
        // Both vector triples are read x, y, z, matching write. With the variable-length form a
        // sequence of 100 takes one byte and 300 takes two, while the revision always takes eight.
        this(
                buffer.method_10792(),
                buffer.readLong(),
                new class_243(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                new class_243(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                buffer.readDouble(),
                buffer.readBoolean(),
                buffer.readFloat()
        );
    }

    /**
     * contactPoint and tangentVelocity must be non-null, or write throws partway through the
     * buffer.
     */
    private void write(class_9129 buffer) {
        buffer.method_10791(sequence);
        buffer.method_52974(revision);
        buffer.method_52940(contactPoint.field_1352);
        buffer.method_52940(contactPoint.field_1351);
        buffer.method_52940(contactPoint.field_1350);
        buffer.method_52940(tangentVelocity.field_1352);
        buffer.method_52940(tangentVelocity.field_1351);
        buffer.method_52940(tangentVelocity.field_1350);
        buffer.method_52940(normalVelocity);
        buffer.method_52964(grounded);
        buffer.method_52941(localYaw);
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
