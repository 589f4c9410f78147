// Stand-in for the game's built-in render pipelines; the GUI textured one.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class class_10799 {
    public static final RenderPipeline field_56883 = RenderPipeline.builder()
            .withLocation(class_2960.method_60656("pipeline/gui_textured"))
            .withVertexShader(class_2960.method_60656("core/position_tex_color"))
            .withFragmentShader(class_2960.method_60656("core/position_tex_color"))
            .withSampler("Sampler0")
            .build();

    private class_10799() {
    }
}
