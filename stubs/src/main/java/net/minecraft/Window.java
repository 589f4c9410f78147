// Stand-in for the game's window: 1280 by 720 pixels at GUI scale 2.
package net.minecraft;

public class Window {
    /**
     * Fixed here; in the game the scaled size follows the window's size and GUI scale.
     */
    public int method_4486() {
        return 640;
    }

    public int method_4502() {
        return 360;
    }
}
