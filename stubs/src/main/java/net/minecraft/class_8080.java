// Stand-in for the game's limb animator: how far a living entity's walk animation has run, and how strongly.
package net.minecraft;

public class class_8080 {
    float progress;
    float amplitude;

    /** The walk animation's progress. */
    public float method_48569() {
        return progress;
    }

    /** The walk animation's amplitude. */
    public float method_48566() {
        return amplitude;
    }
}
