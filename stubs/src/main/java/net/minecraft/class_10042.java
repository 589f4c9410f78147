// Stand-in for the game's living entity render state.
package net.minecraft;

public class class_10042 extends class_10017 {
    /** Body yaw, head yaw relative to the body, pitch. */
    public float field_53446;
    public float field_53447;
    public float field_53448;
    /** Walk animation progress and amplitude. */
    public float field_53450;
    public float field_53451;
    /** Model scale. */
    public float field_53453 = 1.0F;
    /** Shaking; upside down; the direction it sleeps in. */
    public boolean field_53461;
    public boolean field_53455;
    public class_2350 field_53463;
}
