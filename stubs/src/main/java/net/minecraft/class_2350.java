// Stand-in for the game's six block-face directions and their axes.
package net.minecraft;

public enum class_2350 {
    field_11033("down", class_2351.field_11052, 0, -1, 0),
    field_11036("up", class_2351.field_11052, 0, 1, 0),
    field_11043("north", class_2351.field_11051, 0, 0, -1),
    field_11035("south", class_2351.field_11051, 0, 0, 1),
    field_11039("west", class_2351.field_11048, -1, 0, 0),
    field_11034("east", class_2351.field_11048, 1, 0, 0);

    private final String name;
    private final class_2351 axis;
    private final int x;
    private final int y;
    private final int z;

    class_2350(String name, class_2351 axis, int x, int y, int z) {
        this.name = name;
        this.axis = axis;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10148() {
        return x;
    }

    public int method_10164() {
        return y;
    }

    public int method_10165() {
        return z;
    }

    public class_2351 method_10166() {
        return axis;
    }

    public String method_10151() {
        return name;
    }

    /** Looks a direction up by its name; unknown names give null. */
    public static class_2350 method_10168(String name) {
        for (class_2350 direction : values()) {
            if (direction.name.equals(name)) {
                return direction;
            }
        }
        return null;
    }

    /** The face of the given axis on its positive or negative side. */
    public static class_2350 from(class_2351 axis, boolean positive) {
        for (class_2350 direction : values()) {
            // The game's lookup of this kind takes an axis-direction value instead of a boolean.
            if (direction.axis == axis && direction.x + direction.y + direction.z > 0 == positive) {
                return direction;
            }
        }
        throw new IllegalArgumentException();
    }

    public enum class_2351 {
        field_11048,
        field_11052,
        field_11051
    }
}
