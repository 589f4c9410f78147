// Stand-in for the game's std140 size calculator: sums members with their std140 alignment.
package com.mojang.blaze3d.buffers;

public class Std140SizeCalculator {
    private int size;

    private Std140SizeCalculator put(int alignment, int bytes) {
        size = (size + alignment - 1) / alignment * alignment + bytes;
        return this;
    }

    public Std140SizeCalculator putVec4() {
        return put(16, 16);
    }

    public Std140SizeCalculator putMat4f() {
        return put(16, 64);
    }

    public int get() {
        return size;
    }
}
