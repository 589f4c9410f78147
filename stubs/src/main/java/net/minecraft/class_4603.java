// Stand-in for the game's in-game overlay renderer: which block, if any, covers the view from inside it.
package net.minecraft;

public final class class_4603 {
    private class_4603() {
    }

    /** The block at the player's eyes when it blocks vision; else null. */
    public static class_2680 method_24225(class_1657 player) {
        class_1937 world = player.method_73183();
        // One sample point; the game checks several.
        class_2338 pos = class_2338.method_49638(player.method_33571());
        class_2680 state = world.method_8320(pos);
        return state.method_26217() != class_2464.field_11455 && state.method_26230(world, pos) ? state : null;
    }
}
