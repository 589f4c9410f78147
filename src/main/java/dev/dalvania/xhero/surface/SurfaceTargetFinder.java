package dev.dalvania.xhero.surface;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * Finds the face a player aims at, so that an aim at a decoration with no collision shape resolves
 * to the block supporting it.
 */
public final class SurfaceTargetFinder {
    private static final double DECORATION_SUPPORT_DEPTH = 8.0;
    private static final double RAY_EPSILON = 0.01;

    private SurfaceTargetFinder() {
    }

    public static class_3965 find(class_1657 player, class_243 start, class_243 look, double range) {
        class_1937 level = player.method_73183();
        class_243 end = start.method_1019(look.method_1021(range));
        class_3965 outlineHit = raycast(level, player, start, end, class_3959.class_3960.field_17559);
        // A miss on the outline pass, or a hit on a block with a real collision shape, is
        // answered with the collider raycast.
        if (outlineHit.method_17783() != class_239.class_240.field_1332) {
            return raycast(level, player, start, end, class_3959.class_3960.field_17558);
        }

        class_2338 pos = outlineHit.method_17777();
        if (!level.method_8320(pos).method_26220(level, pos).method_1110()) {
            return raycast(level, player, start, end, class_3959.class_3960.field_17558);
        }

        // Blocks without a collision shape are missed by the collider raycast; when such an outline is hit,
        // probe the column below the hit point for a supporting block.
        class_243 exact = outlineHit.method_17784();
        // Clamping 0.01 inside the block keeps the downward probe in this column even when the hit
        // lies on a side edge.
        double insideX = class_3532.method_15350(exact.field_1352, pos.method_10263() + RAY_EPSILON, pos.method_10263() + 1.0 - RAY_EPSILON);
        double insideZ = class_3532.method_15350(exact.field_1350, pos.method_10260() + RAY_EPSILON, pos.method_10260() + 1.0 - RAY_EPSILON);
        class_243 columnStart = new class_243(insideX, pos.method_10264() + 1.0 + RAY_EPSILON, insideZ);
        // Starts just above the hit block and searches up to 8 blocks down for a block to stand
        // on.
        class_3965 support = raycast(level, player, columnStart, columnStart.method_1031(0.0, -DECORATION_SUPPORT_DEPTH, 0.0), class_3959.class_3960.field_17558);
        if (support.method_17783() == class_239.class_240.field_1332) {
            return support;
        }
        return raycast(level, player, start, end, class_3959.class_3960.field_17558);
    }

    private static class_3965 raycast(class_1937 level, class_1657 player, class_243 start, class_243 end, class_3959.class_3960 shapeType) {
        return level.method_17742(new class_3959(start, end, shapeType, class_3959.class_242.field_1348, player));
    }
}
