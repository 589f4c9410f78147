/*
 * A one-field record whose codec writes and reads only the confirmed flag, as a single boolean
 * byte.
 */
package dev.dalvania.xhero.network;

import dev.dalvania.xhero.XHeroMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Tells the client that the server carried out its snap, so the snap overlay plays. */
public record SnapFeedbackPayload(boolean confirmed) implements class_8710 {
    public static final class_9154<SnapFeedbackPayload> ID = new class_9154<>(XHeroMod.id("snap_feedback"));
    /**
     * A shared instance for the true case, so senders need not build a new record each time.
     */
    public static final SnapFeedbackPayload CONFIRMED = new SnapFeedbackPayload(true);
    public static final class_9139<class_9129, SnapFeedbackPayload> CODEC = class_9139.method_56438(
            SnapFeedbackPayload::write, SnapFeedbackPayload::new
    );

    private SnapFeedbackPayload(class_9129 buffer) {
        // Reads the single byte that write emits.
        this(buffer.readBoolean());
    }

    private void write(class_9129 buffer) {
        buffer.method_52964(confirmed);
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
