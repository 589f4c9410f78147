/*
 * Flags a mob as surface-bound and, separately, as frozen; SurfacePhase reads both.
 */
package dev.dalvania.xhero.surface;

public interface SurfaceMob {
    boolean xhero$isSurfaceMob();

    void xhero$setSurfaceMob(boolean surfaceMob);

    boolean xhero$isSurfaceFrozen();

    void xhero$setSurfaceFrozen(boolean frozen);
}
