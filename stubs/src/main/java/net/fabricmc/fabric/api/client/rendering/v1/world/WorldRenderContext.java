// Stand-in for Fabric API: what a world render callback gets for the frame.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.minecraft.WorldRenderState;
import net.minecraft.class_11659;
import net.minecraft.class_4587;

public record WorldRenderContext(WorldRenderState worldState, class_4587 matrices, class_11659 commandQueue) {
}
