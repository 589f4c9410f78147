// Stand-in for the game's block states: the few block kinds the stand-in world holds.
package net.minecraft;

public final class class_2680 {
    /** Nothing: no collision, no outline. */
    public static final class_2680 AIR = new class_2680("air", false, false, 0.6F, class_2464.field_11455);
    /** A full cube. */
    public static final class_2680 STONE = new class_2680("stone", true, true, 0.6F, class_2464.MODEL);
    /** No collision but a full outline, like a flower. */
    public static final class_2680 FLOWER = new class_2680("flower", false, true, 0.6F, class_2464.MODEL);
    /** A slippery full cube. */
    public static final class_2680 ICE = new class_2680("ice", true, true, 0.98F, class_2464.MODEL);
    /** A bottom slab: collision and outline the lower half of the block. */
    public static final class_2680 SLAB = new class_2680("slab", true, true, 0.6F, class_2464.MODEL, 0.5D);

    private final String name;
    private final boolean collision;
    private final boolean outline;
    private final Block block;
    private final class_2464 renderType;
    private final double height;

    private class_2680(String name, boolean collision, boolean outline, float slipperiness, class_2464 renderType) {
        this(name, collision, outline, slipperiness, renderType, 1.0D);
    }

    private class_2680(String name, boolean collision, boolean outline, float slipperiness, class_2464 renderType, double height) {
        this.name = name;
        this.height = height;
        this.collision = collision;
        this.outline = outline;
        this.block = new Block(slipperiness);
        this.renderType = renderType;
    }

    public Block method_26204() {
        return block;
    }

    /**
     * Ignores the world and position, so the shape comes from the state alone. The game passes
     * them on to the block, which may use them.
     */
    public Shape method_26220(class_1937 world, class_2338 pos) {
        return new Shape(collision, height);
    }

    public Shape outlineShape() {
        return new Shape(outline, height);
    }

    public class_2464 method_26217() {
        return renderType;
    }

    /** Whether the block hides the view of a camera inside it: full cubes do. */
    public boolean method_26230(class_1937 world, class_2338 pos) {
        return collision && height == 1.0D;
    }

    @Override
    public String toString() {
        return name;
    }

    /** The block of a state; only its slipperiness is read. */
    public record Block(float slipperiness) {
        public float method_9499() {
            return slipperiness;
        }
    }

    /** A block shape: empty, or a box over the whole block floor up to the height. */
    public record Shape(boolean full, double height) {
        public boolean method_1110() {
            return !full;
        }

        public class_238 box(class_2338 pos) {
            return new class_238(pos.method_10263(), pos.method_10264(), pos.method_10260(),
                    pos.method_10263() + 1, pos.method_10264() + height, pos.method_10260() + 1);
        }
    }
}
