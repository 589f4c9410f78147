/*
 * Carries one mob's whole surface state as a record, built from a MobSurfaceState by active or
 * inactive; the two differ only in the active flag. write and the buffer constructor must keep the
 * same field order: two UUIDs, the entity id, the two flags, the direction name, six vectors, the
 * revision and six pose floats. Any field added to the record needs a matching read and write at
 * the same position.
 */
package dev.dalvania.xhero.network;

import dev.dalvania.xhero.XHeroMod;
import dev.dalvania.xhero.surface.MobSurfaceState;

import java.util.UUID;

import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Authoritative surface state of a mob, sent from the server to clients. */
public record MobSurfaceStatePayload(
        UUID mobId,
        UUID ownerId,
        int entityId,
        boolean active,
        boolean awake,
        class_2350 normalDirection,
        class_243 contactPoint,
        class_243 up,
        class_243 projectorOrigin,
        class_243 projectorForward,
        class_243 projectorUp,
        class_243 snapshotPosition,
        long revision,
        float frozenAge,
        float frozenLimbProgress,
        float frozenLimbAmplitude,
        float frozenRelativeHeadYaw,
        float frozenPitch,
        float frozenBodyYaw
) implements class_8710 {
    public static final class_9154<MobSurfaceStatePayload> ID = new class_9154<>(XHeroMod.id("mob_surface_state"));
    public static final class_9139<class_9129, MobSurfaceStatePayload> CODEC = class_9139.method_56438(
            MobSurfaceStatePayload::write, MobSurfaceStatePayload::new
    );

    /**
     * Java evaluates arguments left to right, so each read consumes the buffer in record order.
     * The six readVector calls fill contactPoint through snapshotPosition.
     */
    private MobSurfaceStatePayload(class_9129 buffer) {
        this(
                buffer.method_10790(),
                buffer.method_10790(),
                buffer.readInt(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                class_2350.method_10168(buffer.method_19772()),
                readVector(buffer),
                readVector(buffer),
                readVector(buffer),
                readVector(buffer),
                readVector(buffer),
                readVector(buffer),
                buffer.readLong(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readFloat()
        );
    }

    public static MobSurfaceStatePayload active(MobSurfaceState state) {
        return of(state, true);
    }

    /**
     * The inactive payload keeps the state's last values; the client only reads the ids from it.
     */
    public static MobSurfaceStatePayload inactive(MobSurfaceState state) {
        return of(state, false);
    }

    /**
     * Copies each state accessor into the component of the same name, in record order.
     */
    private static MobSurfaceStatePayload of(MobSurfaceState state, boolean active) {
        return new MobSurfaceStatePayload(
                state.mobId(), state.ownerId(), state.entityId(), active, state.awake(), state.normalDirection(),
                state.contactPoint(), state.up(), state.projectorOrigin(), state.projectorForward(), state.projectorUp(),
                state.snapshotPosition(), state.revision(), state.frozenAge(), state.frozenLimbProgress(),
                state.frozenLimbAmplitude(), state.frozenRelativeHeadYaw(), state.frozenPitch(), state.frozenBodyYaw()
        );
    }

    private static class_243 readVector(class_9129 buffer) {
        // Reads x, y and z in the order writeVector wrote them.
        return new class_243(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }

    private static void writeVector(class_9129 buffer, class_243 vector) {
        // Each vector takes three doubles, which is 24 bytes, so the six vectors take 144 bytes.
        buffer.method_52940(vector.field_1352);
        buffer.method_52940(vector.field_1351);
        buffer.method_52940(vector.field_1350);
    }

    /**
     * The direction is written as its name string and looked up by name when read, as in
     * SurfaceStatePayload.
     */
    private void write(class_9129 buffer) {
        // The fixed part is 214 bytes plus the direction name: two 16-byte UUIDs, a 4-byte int,
        // two 1-byte flags, 144 bytes of vectors, an 8-byte long and six 4-byte floats.
        buffer.method_10797(mobId);
        buffer.method_10797(ownerId);
        buffer.writeInt(entityId);
        buffer.method_52964(active);
        buffer.method_52964(awake);
        // normalDirection must be non-null here. Its name goes out as a length-prefixed string.
        buffer.method_10814(normalDirection.method_10151());
        writeVector(buffer, contactPoint);
        writeVector(buffer, up);
        writeVector(buffer, projectorOrigin);
        writeVector(buffer, projectorForward);
        writeVector(buffer, projectorUp);
        writeVector(buffer, snapshotPosition);
        // This is a fixed eight-byte long, read back by readLong.
        buffer.method_52974(revision);
        // The pose floats follow in the constructor's order, from age to body yaw.
        buffer.method_52941(frozenAge);
        buffer.method_52941(frozenLimbProgress);
        buffer.method_52941(frozenLimbAmplitude);
        buffer.method_52941(frozenRelativeHeadYaw);
        buffer.method_52941(frozenPitch);
        buffer.method_52941(frozenBodyYaw);
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
