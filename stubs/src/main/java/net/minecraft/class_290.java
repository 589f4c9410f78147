// Stand-in for the game's vertex formats; only the empty one (vertices made in the shader) is used.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

public final class class_290 {
    public static final VertexFormat field_60033 = new VertexFormat("empty");

    private class_290() {
    }
}
