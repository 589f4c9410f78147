// Stand-in for the game's entity: id, UUID, position, box, velocity, look, and the collision-adjusted move.
package net.minecraft;

import java.util.List;
import java.util.UUID;

public class class_1297 {
    private static int nextId = 1;

    private int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    private final class_1937 world;
    protected float width;
    protected float height;
    protected double x;
    protected double y;
    protected double z;
    protected double lastX;
    protected double lastY;
    protected double lastZ;
    private class_238 box;
    private class_243 velocity = class_243.field_1353;
    private float yaw;
    private float pitch;
    private boolean noGravity;
    private boolean onGround;
    private boolean sprinting;
    private boolean removed;
    public int field_6012;
    public double field_6017;

    public class_1297(class_1937 world, float width, float height) {
        this.world = world;
        this.width = width;
        this.height = height;
        this.box = standardBox();
    }

    public int method_5628() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public class_1937 method_73183() {
        return world;
    }

    public class_243 method_73189() {
        return new class_243(x, y, z);
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 lastPosition() {
        return new class_243(lastX, lastY, lastZ);
    }

    public class_243 method_33571() {
        return new class_243(x, y + method_18381(method_18376()), z);
    }

    /** Unit look vector: yaw 0 faces +Z, yaw 90 faces -X, positive pitch looks down. */
    public class_243 method_5828(float tickProgress) {
        double pitchRadians = Math.toRadians(pitch);
        double yawRadians = Math.toRadians(-yaw);
        return new class_243(Math.sin(yawRadians) * Math.cos(pitchRadians), -Math.sin(pitchRadians), Math.cos(yawRadians) * Math.cos(pitchRadians));
    }

    public class_238 method_5829() {
        return box;
    }

    public void method_5857(class_238 box) {
        this.box = box;
    }

    /** Moves the feet to the position and puts the standard upright box around them. */
    public void method_30634(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.box = standardBox();
    }

    /** Places the entity and forgets its previous position, as a spawn or teleport does. */
    public void setPositionAndLast(double x, double y, double z) {
        method_30634(x, y, z);
        lastX = x;
        lastY = y;
        lastZ = z;
    }

    protected class_238 standardBox() {
        double half = width * 0.5D;
        return new class_238(x - half, y, z - half, x + half, y + height, z + half);
    }

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean hasNoGravity() {
        return noGravity;
    }

    public void method_24830(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isOnGround() {
        return onGround;
    }

    public boolean method_5624() {
        return sprinting;
    }

    public void method_5728(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public float method_17681() {
        return width;
    }

    public float method_17682() {
        return height;
    }

    /** The entity's height at its scale, used to size probes around it. */
    public float method_55693() {
        return height;
    }

    public EntityPose method_18376() {
        return EntityPose.STANDING;
    }

    public float method_18381(EntityPose pose) {
        return height * 0.85F;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    /** Mouse movement: turns the look by 0.15 degrees a unit, pitch held within 90. */
    public void method_5872(double cursorDeltaX, double cursorDeltaY) {
        method_36457(class_3532.method_15363(pitch + (float) (cursorDeltaY * 0.15D), -90.0F, 90.0F));
        method_36456(yaw + (float) (cursorDeltaX * 0.15D));
    }

    public boolean method_5805() {
        return !removed;
    }

    public void remove() {
        removed = true;
    }

    /** Takes over another entity's state, as a client mirror of a server entity does. */
    public void copyFrom(class_1297 other) {
        x = other.x;
        y = other.y;
        z = other.z;
        lastX = other.lastX;
        lastY = other.lastY;
        lastZ = other.lastZ;
        box = other.box;
        velocity = other.velocity;
        yaw = other.yaw;
        pitch = other.pitch;
        field_6012 = other.field_6012;
        noGravity = other.noGravity;
        onGround = other.onGround;
    }

    /** One game tick; the previous position is kept for interpolation. */
    public void tick() {
        lastX = x;
        lastY = y;
        lastZ = z;
        field_6012++;
    }

    /** Moves by the vector as far as blocks allow; blocked axes lose their velocity. */
    public class_243 move(class_243 movement) {
        class_243 moved = method_20736(this, movement, box, world, List.of());
        x += moved.field_1352;
        y += moved.field_1351;
        z += moved.field_1350;
        box = box.method_997(moved);
        onGround = movement.field_1351 < 0.0D && moved.field_1351 != movement.field_1351;
        velocity = new class_243(
                moved.field_1352 == movement.field_1352 ? velocity.field_1352 : 0.0D,
                moved.field_1351 == movement.field_1351 ? velocity.field_1351 : 0.0D,
                moved.field_1350 == movement.field_1350 ? velocity.field_1350 : 0.0D);
        return moved;
    }

    /**
     * Sweeps the box along the movement against the world's block collision boxes, one axis at a
     * time (Y, then X, then Z), and returns how far it may go.
     */
    public static class_243 method_20736(class_1297 entity, class_243 movement, class_238 box, class_1937 world, List<?> extraCollisions) {
        List<class_238> blocks = world.blockCollisions(box.method_18804(movement));
        double dy = sweep(blocks, box, 1, movement.field_1351);
        box = box.method_997(new class_243(0.0D, dy, 0.0D));
        double dx = sweep(blocks, box, 0, movement.field_1352);
        box = box.method_997(new class_243(dx, 0.0D, 0.0D));
        double dz = sweep(blocks, box, 2, movement.field_1350);
        return new class_243(dx, dy, dz);
    }

    private static double sweep(List<class_238> blocks, class_238 box, int axis, double amount) {
        if (amount == 0.0D) {
            return 0.0D;
        }
        double[] boxMin = {box.field_1323, box.field_1322, box.field_1321};
        double[] boxMax = {box.field_1320, box.field_1325, box.field_1324};
        for (class_238 block : blocks) {
            double[] min = {block.field_1323, block.field_1322, block.field_1321};
            double[] max = {block.field_1320, block.field_1325, block.field_1324};
            boolean overlapsOthers = true;
            for (int other = 0; other < 3; other++) {
                if (other != axis && !(boxMin[other] < max[other] - 1.0E-7D && boxMax[other] > min[other] + 1.0E-7D)) {
                    overlapsOthers = false;
                }
            }
            if (!overlapsOthers) {
                continue;
            }
            if (amount > 0.0D && boxMax[axis] <= min[axis] + 1.0E-7D) {
                amount = Math.min(amount, min[axis] - boxMax[axis]);
            } else if (amount < 0.0D && boxMin[axis] >= max[axis] - 1.0E-7D) {
                amount = Math.max(amount, max[axis] - boxMin[axis]);
            }
        }
        return amount;
    }

    /** Entity poses; only standing is used. */
    public enum EntityPose {
        STANDING
    }
}
