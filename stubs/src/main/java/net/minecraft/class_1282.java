// Stand-in for the game's damage source: the entity behind a hit.
package net.minecraft;

public class class_1282 {
    private final class_1297 attacker;

    public class_1282(class_1297 attacker) {
        this.attacker = attacker;
    }

    /** The attacking entity, or null for none. */
    public class_1297 method_5529() {
        return attacker;
    }
}
