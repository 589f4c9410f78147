// Stand-in for the game's mob: a target, a small AI that chases and hits it, and its own movement each tick.
package net.minecraft;

public class class_1308 extends class_1309 {
    private final boolean hostile;
    private class_1309 target;
    private int attackCooldown;

    /** A mob of the given size; a hostile one chases and hits the nearest player. */
    public class_1308(class_1937 world, float width, float height, boolean hostile) {
        super(world, width, height);
        this.hostile = hostile;
    }

    public class_1309 method_5968() {
        return target;
    }

    public void method_5980(class_1309 target) {
        this.target = target;
    }

    @Override
    public float method_6029() {
        // A fixed 0.25 here, while in the game the speed comes from the mob's movement speed
        // attribute.
        return 0.25F;
    }

    @Override
    public void tick() {
        super.tick();
        if (method_5805()) {
            method_6007();
        }
    }

    /** The mob's own AI and movement: chase and hit the target, then move with gravity. */
    public void method_6007() {
        if (target != null && !target.method_5805()) {
            method_5980(null);
        }
        // The hard-coded chase of the nearest player within 16 blocks stands in for the game,
        // where targets are picked through the mob's goals.
        if (hostile && target == null) {
            class_1657 nearest = null;
            for (class_1297 entity : method_73183().entities()) {
                if (entity instanceof class_1657 player && player.method_5805() && !player.method_7325()
                        && player.method_73189().method_1025(method_73189()) < 256.0D
                        && (nearest == null || player.method_73189().method_1025(method_73189()) < nearest.method_73189().method_1025(method_73189()))) {
                    nearest = player;
                }
            }
            if (nearest != null) {
                method_5980(nearest);
            }
        }
        class_243 velocity = method_18798();
        if (target != null) {
            class_243 toward = target.method_73189().method_1020(method_73189());
            class_243 flat = new class_243(toward.field_1352, 0.0D, toward.field_1350).method_1029().method_1021(method_6029() * 0.4D);
            velocity = new class_243(flat.field_1352, velocity.field_1351, flat.field_1350);
            if (attackCooldown > 0) {
                attackCooldown--;
            } else if (method_5829().method_1014(0.5D).intersects(target.method_5829())) {
                target.method_64397((class_3218) method_73183(), new class_1282(this), 3.0F);
                attackCooldown = 20;
            }
        }
        if (!hasNoGravity()) {
            velocity = velocity.method_1031(0.0D, -0.08D, 0.0D);
        }
        method_18799(velocity);
        class_243 moved = move(velocity);
        updateLimbs(moved);
        class_243 after = method_18798();
        double friction = isOnGround() ? 0.546D : 0.91D;
        method_18799(new class_243(after.field_1352 * friction, after.field_1351 * 0.98D, after.field_1350 * friction));
    }
}
