// Stand-in for the game's client-side player (local or other): its skin and its view bob state.
package net.minecraft;

public abstract class class_742 extends class_1657 {
    private static final class_8685 DEFAULT_SKIN = class_8685.method_74884(
            new class_12079.class_12080(class_2960.method_60656("textures/entity/player/wide/steve.png"), "default"), null, null, class_7920.field_41123);

    private final PlayerBobState bobState = new PlayerBobState();
    private double bobLastX;
    private double bobLastZ;

    protected class_742(class_1937 world) {
        super(world);
    }

    /**
     * Every player gets one skin; the game picks per player.
     */
    public class_8685 method_52814() {
        return DEFAULT_SKIN;
    }

    public PlayerBobState method_74192() {
        return bobState;
    }

    /** The view bob update: from the ground distance covered since the last update. */
    public void method_74313() {
        double distance = Math.hypot(x - bobLastX, z - bobLastZ);
        bobState.method_74196((float) distance * 0.6F);
        bobState.method_74203(isOnGround() ? Math.min(0.1F, (float) distance) : 0.0F);
        bobLastX = x;
        bobLastZ = z;
    }

    /** The distance walked, which drives the view bob, and the bob's strength (not drawn by the stand-in). */
    public static final class PlayerBobState {
        private float distanceMoved;

        public void method_74196(float distance) {
            distanceMoved += distance;
        }

        public void method_74203(float speed) {
        }

        public float distanceMoved() {
            return distanceMoved;
        }
    }
}
