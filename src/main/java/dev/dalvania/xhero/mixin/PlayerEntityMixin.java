/*
 * Adds surface fields to each player, with getters and setters behind the SurfacePlayer interface.
 * The active flag and the frame are set through separate calls and stay independent of each other.
 */
package dev.dalvania.xhero.mixin;

import dev.dalvania.xhero.surface.SurfacePlayer;

import net.minecraft.class_1657;
import net.minecraft.class_2350;
import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Keeps the surface flag and frame on every player, client and server side.
 */
@Mixin(class_1657.class)
public abstract class PlayerEntityMixin implements SurfacePlayer {
    /**
     * This starts false, so a new player is off every surface until something sets it.
     */
    private boolean xhero$surfaceActive;
    private class_2350 xhero$surfaceNormalDirection;
    private class_243 xhero$surfaceContactPoint;

    @Override
    public boolean xhero$isSurfaceActive() {
        return xhero$surfaceActive;
    }

    @Override
    public void xhero$setSurfaceActive(boolean active) {
        xhero$surfaceActive = active;
    }

    @Override
    public class_2350 xhero$getSurfaceNormalDirection() {
        return xhero$surfaceNormalDirection;
    }

    @Override
    public class_243 xhero$getSurfaceContactPoint() {
        return xhero$surfaceContactPoint;
    }

    /**
     * Normal and contact are only ever written together, by this method, so they describe one
     * frame. Both are null until the first call, and turning the active flag off does not clear
     * them.
     */
    @Override
    public void xhero$setSurfaceFrame(class_2350 normalDirection, class_243 contactPoint) {
        xhero$surfaceNormalDirection = normalDirection;
        xhero$surfaceContactPoint = contactPoint;
    }
}
