/*
 * Wraps a list of mob states in one payload. write puts the list size as an int, then each state
 * through MobSurfaceStatePayload.CODEC. The buffer constructor reads them back in that same order.
 */
package dev.dalvania.xhero.network;

import dev.dalvania.xhero.XHeroMod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Several mob surface states in one packet, each written with the single-state codec. */
public record MobSurfaceBatchPayload(List<MobSurfaceStatePayload> states) implements class_8710 {
    public static final class_9154<MobSurfaceBatchPayload> ID = new class_9154<>(XHeroMod.id("mob_surface_batch"));
    /**
     * Pairs the instance write method with the private buffer constructor.
     */
    public static final class_9139<class_9129, MobSurfaceBatchPayload> CODEC = class_9139.method_56438(
            MobSurfaceBatchPayload::write, MobSurfaceBatchPayload::new
    );

    /**
     * Reads the count that write emits first, then that many states.
     */
    private MobSurfaceBatchPayload(class_9129 buffer) {
        this(readStates(buffer));
    }

    private static List<MobSurfaceStatePayload> readStates(class_9129 buffer) {
        // A count of zero gives an empty list. A negative count makes the ArrayList constructor
        // throw.
        int count = buffer.readInt();
        List<MobSurfaceStatePayload> states = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            states.add(MobSurfaceStatePayload.CODEC.decode(buffer));
        }
        return states;
    }

    private void write(class_9129 buffer) {
        buffer.writeInt(states.size());
        for (MobSurfaceStatePayload state : states) {
            MobSurfaceStatePayload.CODEC.encode(buffer, state);
        }
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
