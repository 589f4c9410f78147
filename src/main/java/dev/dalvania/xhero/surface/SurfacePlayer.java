/*
 * Per-player surface flag plus the face normal and contact point the player moves on, which are
 * set together through xhero$setSurfaceFrame.
 */
package dev.dalvania.xhero.surface;

import net.minecraft.class_2350;
import net.minecraft.class_243;

public interface SurfacePlayer {
    boolean xhero$isSurfaceActive();

    void xhero$setSurfaceActive(boolean active);

    class_2350 xhero$getSurfaceNormalDirection();

    class_243 xhero$getSurfaceContactPoint();

    void xhero$setSurfaceFrame(class_2350 normalDirection, class_243 contactPoint);
}
