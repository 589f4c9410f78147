// Stand-in for the game's camera: placed at the focused entity's eyes, turned to its look, each frame.
package net.minecraft;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
    private class_243 pos = class_243.field_1353;
    private final Quaternionf rotation = new Quaternionf();
    /** The look direction, the camera's up and the negated right direction, kept with the rotation. */
    private final Vector3f field_18714 = new Vector3f(0.0F, 0.0F, -1.0F);
    private final Vector3f field_18715 = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f field_18716 = new Vector3f(-1.0F, 0.0F, 0.0F);

    /**
     * The camera here always sits at the un-interpolated eye position, because thirdPerson and
     * inverseView are ignored. The game moves the camera back from the entity in third person,
     * turns it for the inverted view, and interpolates its position by tickProgress.
     */
    public void method_19321(class_1937 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickProgress) {
        class_243 eye = focusedEntity.method_33571();
        method_19322(eye);
        Vector3f forward = toVector(focusedEntity.method_5828(tickProgress));
        Vector3f right = new Vector3f(forward).cross(0.0F, 1.0F, 0.0F);
        if (right.lengthSquared() < 1.0E-6F) {
            right.set(1.0F, 0.0F, 0.0F);
        }
        right.normalize();
        Vector3f up = new Vector3f(right).cross(forward).normalize();
        rotation.setFromNormalized(new Matrix3f().setColumn(0, right).setColumn(1, up).setColumn(2, new Vector3f(forward).negate()));
        field_18714.set(forward);
        field_18715.set(up);
        field_18716.set(right).negate();
    }

    private void method_19322(class_243 pos) {
        this.pos = pos;
    }

    public Quaternionf method_23767() {
        return rotation;
    }

    public class_243 method_71156() {
        return pos;
    }

    public Vector3f forward() {
        return new Vector3f(field_18714);
    }

    public Vector3f up() {
        return new Vector3f(field_18715);
    }

    private static Vector3f toVector(class_243 vector) {
        return new Vector3f((float) vector.field_1352, (float) vector.field_1351, (float) vector.field_1350);
    }
}
