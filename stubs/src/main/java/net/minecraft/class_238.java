// Stand-in for the game's axis-aligned box (min and max corners).
package net.minecraft;

import java.util.Optional;

public class class_238 {
    public final double field_1323;
    public final double field_1322;
    public final double field_1321;
    public final double field_1320;
    public final double field_1325;
    public final double field_1324;

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_1323 = Math.min(x1, x2);
        this.field_1322 = Math.min(y1, y2);
        this.field_1321 = Math.min(z1, z2);
        this.field_1320 = Math.max(x1, x2);
        this.field_1325 = Math.max(y1, y2);
        this.field_1324 = Math.max(z1, z2);
    }

    public class_238(class_243 first, class_243 second) {
        this(first.field_1352, first.field_1351, first.field_1350, second.field_1352, second.field_1351, second.field_1350);
    }

    public class_238 method_997(class_243 offset) {
        return new class_238(field_1323 + offset.field_1352, field_1322 + offset.field_1351, field_1321 + offset.field_1350,
                field_1320 + offset.field_1352, field_1325 + offset.field_1351, field_1324 + offset.field_1350);
    }

    public class_238 method_1009(double x, double y, double z) {
        return new class_238(field_1323 - x, field_1322 - y, field_1321 - z, field_1320 + x, field_1325 + y, field_1324 + z);
    }

    public class_238 method_1014(double amount) {
        return method_1009(amount, amount, amount);
    }

    /** Grows the box on the side the vector points to, so it covers a sweep along it. */
    public class_238 method_18804(class_243 vector) {
        return new class_238(
                field_1323 + Math.min(0.0D, vector.field_1352), field_1322 + Math.min(0.0D, vector.field_1351), field_1321 + Math.min(0.0D, vector.field_1350),
                field_1320 + Math.max(0.0D, vector.field_1352), field_1325 + Math.max(0.0D, vector.field_1351), field_1324 + Math.max(0.0D, vector.field_1350));
    }

    public class_238 method_991(class_238 other) {
        return new class_238(Math.min(field_1323, other.field_1323), Math.min(field_1322, other.field_1322), Math.min(field_1321, other.field_1321),
                Math.max(field_1320, other.field_1320), Math.max(field_1325, other.field_1325), Math.max(field_1324, other.field_1324));
    }

    public double method_17939() {
        return field_1320 - field_1323;
    }

    public double method_17940() {
        return field_1325 - field_1322;
    }

    public double method_17941() {
        return field_1324 - field_1321;
    }

    /** True when the interiors overlap; touching faces do not count. */
    public boolean intersects(class_238 other) {
        return field_1323 < other.field_1320 && field_1320 > other.field_1323
                && field_1322 < other.field_1325 && field_1325 > other.field_1322
                && field_1321 < other.field_1324 && field_1324 > other.field_1321;
    }

    /** The point where the segment enters the box, or the start when it begins inside. */
    public Optional<class_243> method_992(class_243 start, class_243 end) {
        // A segment that starts inside the box gives its start here; the game's box raycast only
        // accepts an entry face crossed ahead of the start, so it gives empty in that case.
        double[] hit = clip(start, end);
        return hit == null ? Optional.empty() : Optional.of(start.method_35590(end, hit[0]));
    }

    /**
     * Slab test of the segment against the box: {entry fraction, entry axis (0 x, 1 y, 2 z, -1 inside)},
     * or null on a miss.
     */
    double[] clip(class_243 start, class_243 end) {
        double[] from = {start.field_1352, start.field_1351, start.field_1350};
        double[] delta = {end.field_1352 - from[0], end.field_1351 - from[1], end.field_1350 - from[2]};
        double[] min = {field_1323, field_1322, field_1321};
        double[] max = {field_1320, field_1325, field_1324};
        double enter = 0.0D;
        double exit = 1.0D;
        int axis = -1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(delta[i]) < 1.0E-12D) {
                if (from[i] < min[i] || from[i] > max[i]) {
                    return null;
                }
                continue;
            }
            double t1 = (min[i] - from[i]) / delta[i];
            double t2 = (max[i] - from[i]) / delta[i];
            double near = Math.min(t1, t2);
            double far = Math.max(t1, t2);
            if (near > enter) {
                enter = near;
                axis = i;
            }
            exit = Math.min(exit, far);
            if (enter > exit) {
                return null;
            }
        }
        return new double[] {enter, axis};
    }

    /**
     * Compares bounds with ==, so 0.0 matches -0.0 and NaN matches nothing; the game's box
     * compares each bound with Double.compare.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof class_238 other
                && field_1323 == other.field_1323 && field_1322 == other.field_1322 && field_1321 == other.field_1321
                && field_1320 == other.field_1320 && field_1325 == other.field_1325 && field_1324 == other.field_1324;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(field_1323, field_1322, field_1321, field_1320, field_1325, field_1324);
    }

    /**
     * Rounds to three decimals; the game's box prints its full min and max values in its own form.
     */
    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "box[%.3f, %.3f, %.3f -> %.3f, %.3f, %.3f]",
                field_1323, field_1322, field_1321, field_1320, field_1325, field_1324);
    }
}
