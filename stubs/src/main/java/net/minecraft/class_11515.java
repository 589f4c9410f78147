// Stand-in for the game's block render layers, each drawn with its own pipeline.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public enum class_11515 {
    /**
     * Only two layers here, while the game has more, such as a translucent one.
     */
    SOLID("solid"),
    CUTOUT("cutout");

    private final RenderPipeline pipeline;

    class_11515(String name) {
        this.pipeline = RenderPipeline.builder()
                .withLocation(class_2960.method_60656("pipeline/" + name))
                .withVertexShader(class_2960.method_60656("core/terrain"))
                .withFragmentShader(class_2960.method_60656("core/terrain"))
                .withSampler("Sampler0")
                .withSampler("Sampler2")
                .build();
    }

    public RenderPipeline method_72020() {
        return pipeline;
    }
}
