/*
 * Builds the finger snap sound from its mod-namespaced id, and initialize registers it in
 * class_7923.field_41172 under that same id.
 */
package dev.dalvania.xhero;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public final class XHeroSounds {
    public static final class_2960 FINGER_SNAP_ID = XHeroMod.id("finger_snap");
    public static final class_3414 FINGER_SNAP = class_3414.method_47908(FINGER_SNAP_ID);

    private XHeroSounds() {
    }

    public static void initialize() {
        class_2378.method_10230(class_7923.field_41172, FINGER_SNAP_ID, FINGER_SNAP);
    }
}
