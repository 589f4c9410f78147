// Stand-in for the game's block raycast request: segment, which block shape to hit, and the entity.
package net.minecraft;

public class class_3959 {
    private final class_243 start;
    private final class_243 end;
    private final class_3960 shapeType;

    /**
     * Ignores fluid handling and entity, which the game uses.
     */
    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
    }

    public class_243 start() {
        return start;
    }

    public class_243 end() {
        return end;
    }

    public class_3960 shapeType() {
        return shapeType;
    }

    /** Which block shape a ray hits: the collision shape or the outline. */
    public enum class_3960 {
        field_17558,
        field_17559
    }

    /** Fluid handling; the stand-in world has no fluids. */
    public enum class_242 {
        field_1348
    }
}
