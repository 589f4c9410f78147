// Stand-in for the game's render dispatcher: draws the queued models into the current color target and
// keeps what was drawn where.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.List;

public class class_11684 {
    private final class_11659 queue = new class_11659();
    private final List<Drawn> drawn = new ArrayList<>();

    public class_11659 method_73003() {
        return queue;
    }

    public void method_73002() {
        GpuTextureView target = RenderSystem.outputColorTextureOverride != null
                ? RenderSystem.outputColorTextureOverride
                : class_310.method_1551().method_1522().method_71639();
        // Nothing reaches the GPU in this stub; each model is only recorded with its target.
        for (class_11659.Submitted submitted : queue.take()) {
            drawn.add(new Drawn(target, submitted));
        }
    }

    public List<Drawn> drawn() {
        return drawn;
    }

    /** A model drawn into a color target. */
    public record Drawn(GpuTextureView target, class_11659.Submitted model) {
    }
}
