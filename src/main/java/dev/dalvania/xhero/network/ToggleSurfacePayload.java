/*
 * Client-to-server packet carrying a single boolean under the toggle_surface id. The codec writes
 * and reads that one value, and the server receiver acts only when it is true.
 */
package dev.dalvania.xhero.network;

import dev.dalvania.xhero.XHeroMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Client request to toggle surface mode. */
public record ToggleSurfacePayload(boolean pressed) implements class_8710 {
    public static final class_9154<ToggleSurfacePayload> ID = new class_9154<>(XHeroMod.id("toggle_surface"));
    public static final class_9139<class_9129, ToggleSurfacePayload> CODEC = class_9139.method_56438(
            ToggleSurfacePayload::write, ToggleSurfacePayload::new
    );

    private ToggleSurfacePayload(class_9129 buffer) {
        this(buffer.readBoolean());
    }

    private void write(class_9129 buffer) {
        buffer.method_52964(pressed);
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
