// Stand-in for the game's living entity: health, damage, movement speed, attributes and walk animation.
package net.minecraft;

public class class_1309 extends class_1297 {
    private float health = 20.0F;
    public float field_6283;
    private float headYaw;
    public final class_8080 field_42108 = new class_8080();

    public class_1309(class_1937 world, float width, float height) {
        super(world, width, height);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = health;
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && health > 0.0F;
    }

    /** Takes damage from the source; returns whether any was taken. */
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        if (amount <= 0.0F || !method_5805()) {
            return false;
        }
        health = Math.max(0.0F, health - amount);
        return true;
    }

    /** Movement speed: 0.1, or 30% more while sprinting. */
    public float method_6029() {
        return method_5624() ? 0.13F : 0.1F;
    }

    /**
     * The default value is always given here; the game applies modifiers.
     */
    public double method_45325(class_5134.Attribute attribute) {
        return attribute.defaultValue();
    }

    public float method_49476() {
        return 0.6F;
    }

    public float method_5791() {
        return headYaw;
    }

    @Override
    public void copyFrom(class_1297 other) {
        super.copyFrom(other);
        if (other instanceof class_1309 living) {
            health = living.health;
            field_6283 = living.field_6283;
            headYaw = living.headYaw;
            field_42108.progress = living.field_42108.progress;
            field_42108.amplitude = living.field_42108.amplitude;
        }
    }

    /** Walk animation from the ground distance covered this tick; the body turns to the travel. */
    protected void updateLimbs(class_243 moved) {
        double distance = Math.sqrt(moved.field_1352 * moved.field_1352 + moved.field_1350 * moved.field_1350);
        field_42108.amplitude += (Math.min(1.0F, (float) distance * 4.0F) - field_42108.amplitude) * 0.4F;
        field_42108.progress += field_42108.amplitude;
        if (distance > 1.0E-3D) {
            field_6283 = (float) Math.toDegrees(Math.atan2(-moved.field_1352, moved.field_1350));
            headYaw = field_6283;
        }
    }
}
