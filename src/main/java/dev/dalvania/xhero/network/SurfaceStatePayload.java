/*
 * Carries one player's surface-mode state from server to clients. The codec pairs the private
 * write method with the private reading constructor, so both must handle the fields in the same
 * order. Three factories cover what the server sends: a regular active update, an active
 * correction for a rejected prediction, and an inactive marker whose fields other than the id and
 * flag are fixed defaults.
 */
package dev.dalvania.xhero.network;

import dev.dalvania.xhero.XHeroMod;
import dev.dalvania.xhero.surface.SurfaceState;

import java.util.UUID;

import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Authoritative surface state of a player, sent from the server to clients. */
public record SurfaceStatePayload(
        UUID playerId,
        boolean active,
        class_2350 normalDirection,
        class_243 contactPoint,
        class_243 baseForward,
        float localYaw,
        long revision,
        long acknowledgedPrediction,
        boolean correction
) implements class_8710 {
    /**
     * Registered under the surface_state path from XHeroMod.id and returned by method_56479 so the
     * payload can be matched to its codec.
     */
    public static final class_9154<SurfaceStatePayload> ID = new class_9154<>(XHeroMod.id("surface_state"));
    /**
     * Built from the writer and the reading constructor. If a field is added, moved or given a
     * different encoding on one side only, every field after it is misread.
     */
    public static final class_9139<class_9129, SurfaceStatePayload> CODEC = class_9139.method_56438(
            SurfaceStatePayload::write, SurfaceStatePayload::new
    );

    /**
     * Reads the fields in the same order that write sends them. The normal direction travels as
     * its string and is looked up again here, and each vector is rebuilt from three doubles.
     */
    private SurfaceStatePayload(class_9129 buffer) {
        this(
                buffer.method_10790(),
                buffer.readBoolean(),
                class_2350.method_10168(buffer.method_19772()),
                new class_243(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                new class_243(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                buffer.readFloat(),
                buffer.readLong(),
                buffer.method_10792(),
                buffer.readBoolean()
        );
    }

    /**
     * Active and not a correction. acknowledgedPrediction carries the last prediction sequence the
     * server handled, whether that prediction was accepted or rejected.
     */
    public static SurfaceStatePayload active(SurfaceState state) {
        return new SurfaceStatePayload(
                state.playerId(), true, state.normalDirection(), state.contactPoint(), state.baseForward(),
                state.localYaw(), state.revision(), state.lastPredictionSequence(), false
        );
    }

    /**
     * Identical to active except that the correction flag is set. In the manager it is sent only
     * to the player whose prediction was just rejected.
     */
    public static SurfaceStatePayload correction(SurfaceState state) {
        return new SurfaceStatePayload(
                state.playerId(), true, state.normalDirection(), state.contactPoint(), state.baseForward(),
                state.localYaw(), state.revision(), state.lastPredictionSequence(), true
        );
    }

    /**
     * Only the id and the false flag describe the player here. The other fields are constants,
     * including a forward of (0, 0, -1) and zero yaw, revision and sequence.
     */
    public static SurfaceStatePayload inactive(UUID playerId) {
        return new SurfaceStatePayload(
                playerId, false, class_2350.field_11036, class_243.field_1353, new class_243(0.0D, 0.0D, -1.0D),
                0.0F, 0L, 0L, false
        );
    }

    /**
     * Each vector goes out as its three components, in the order the reading constructor expects
     * them.
     */
    private void write(class_9129 buffer) {
        buffer.method_10797(playerId);
        buffer.method_52964(active);
        buffer.method_10814(normalDirection.method_10151());
        buffer.method_52940(contactPoint.field_1352);
        buffer.method_52940(contactPoint.field_1351);
        buffer.method_52940(contactPoint.field_1350);
        buffer.method_52940(baseForward.field_1352);
        buffer.method_52940(baseForward.field_1351);
        buffer.method_52940(baseForward.field_1350);
        buffer.method_52941(localYaw);
        buffer.method_52974(revision);
        buffer.method_10791(acknowledgedPrediction);
        buffer.method_52964(correction);
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
