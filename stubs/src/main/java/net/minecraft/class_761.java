// Stand-in for the game's world renderer: terrain, the before-entities event, then each entity through its
// renderer, all into the main framebuffer.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector4f;

public class class_761 {
    private static final double SECTION_RANGE = 64.0D;

    private final GpuTextureView blockAtlas = RenderSystem.getDevice().createTextureView(RenderSystem.getDevice().createTexture(
            "block atlas", GpuTexture.USAGE_TEXTURE_BINDING, TextureFormat.RGBA8, 256, 256, 1, 1));

    /**
     * Sky, fog, block outlines and culling are never drawn or used here, though the game's world
     * renderer acts on these arguments.
     */
    public void method_22710(class_9922 counts, class_9779 tickCounter, boolean renderBlockOutline, class_4184 camera, Matrix4f viewMatrix,
                             Matrix4f projectionMatrix, Matrix4f cullingProjectionMatrix, GpuBufferSlice fogBuffer, Vector4f fogColor, boolean renderSky) {
        class_310 client = class_310.method_1551();
        class_243 cameraPos = camera.method_71156();
        class_11532 sections = method_72157(viewMatrix, cameraPos.field_1352, cameraPos.field_1351, cameraPos.field_1350);
        Framebuffer framebuffer = client.method_1522();
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "Terrain", framebuffer.method_71639(),
                OptionalInt.of(0), framebuffer.depthView(), OptionalDouble.of(1.0D))) {
            pass.bindTexture("Sampler2", client.field_1773.method_22974().method_71650(), RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR));
            for (class_11515 layer : class_11531.field_61022.method_72167()) {
                pass.setPipeline(layer.method_72020());
                pass.bindTexture("Sampler0", sections.comp_5192(), RenderSystem.getSamplerCache().method_75294(FilterMode.NEAREST));
                pass.drawMultipleIndexed(sections.comp_4402().get(layer), null, null, List.of("ChunkSection"), sections.comp_5193());
            }
        }

        class_12075 cameraState = new class_12075();
        cameraState.field_63078 = cameraPos;
        cameraState.field_63079 = true;
        cameraState.field_63080 = cameraPos;
        cameraState.field_63081.set(camera.method_23767());
        class_11684 dispatcher = client.field_1773.method_72911();
        class_4587 matrices = new class_4587();
        WorldRenderEvents.BEFORE_ENTITIES.invoker().beforeEntities(new WorldRenderContext(new WorldRenderState(cameraState), matrices, dispatcher.method_73003()));
        float tickProgress = tickCounter.method_60637(false);
        // Every entity is drawn, with no frustum or distance culling like the game applies.
        for (class_1297 entity : new ArrayList<>(client.field_1687.entities())) {
            // The camera's own player is not drawn in first person.
            if (entity == client.field_1724) {
                continue;
            }
            class_10017 state = client.method_1561().method_72977(entity, tickProgress);
            client.method_1561().method_72976(state, cameraState, state.field_53325 - cameraPos.field_1352, state.field_53326 - cameraPos.field_1351,
                    state.field_53327 - cameraPos.field_1350, matrices, dispatcher.method_73003());
        }
        dispatcher.method_73002();
    }

    /** The blocks around the viewpoint, one draw each in their layer (a full cube is 36 indices). */
    private class_11532 method_72157(Matrix4fc positionMatrix, double cameraX, double cameraY, double cameraZ) {
        // Each block within 64 blocks of the camera gets its own unfilled vertex buffer. The game
        // instead builds meshes per chunk section, and positionMatrix is ignored here.
        Map<class_11515, List<RenderPass.class_10884<GpuBufferSlice[]>>> draws = new EnumMap<>(class_11515.class);
        for (class_11515 layer : class_11515.values()) {
            draws.put(layer, new ArrayList<>());
        }
        class_243 camera = new class_243(cameraX, cameraY, cameraZ);
        int indices = 0;
        for (Map.Entry<class_2338, class_2680> block : class_310.method_1551().field_1687.blocks().entrySet()) {
            class_2338 pos = block.getKey();
            if (new class_243(pos.method_10263() + 0.5D, pos.method_10264() + 0.5D, pos.method_10260() + 0.5D).method_1022(camera) > SECTION_RANGE) {
                continue;
            }
            // The layer here comes only from whether the collision shape is empty. In the game,
            // the layer comes from the block's own render layer.
            class_11515 layer = block.getValue().method_26220(null, pos).method_1110() ? class_11515.CUTOUT : class_11515.SOLID;
            GpuBuffer vertices = RenderSystem.getDevice().createBuffer(() -> "block " + pos, GpuBuffer.USAGE_VERTEX, 24 * 12);
            draws.get(layer).add(new RenderPass.class_10884<>(vertices, 36));
            indices = Math.max(indices, 36);
        }
        return new class_11532(draws, indices, blockAtlas, new GpuBufferSlice[0]);
    }
}
