// Stand-in for the game's entity render dispatcher: picks the renderer of an entity and draws render states.
package net.minecraft;

public class class_898 {
    private final class_897<class_1297, class_10017> entityRenderer = new class_897<>(new EntityModel("entity"));
    private final class_922<class_1309, class_10042> livingRenderer = new class_922<>(new EntityModel("mob"));
    private final class_1007<class_742> widePlayerRenderer = new class_1007<>(new EntityModel("player_wide"));
    private final class_1007<class_742> slimPlayerRenderer = new class_1007<>(new EntityModel("player_slim"));

    /**
     * Chooses only by class, among four fixed renderers, whereas the game looks the renderer up by
     * entity type in a map built from registered renderer factories.
     */
    public class_897<?, ?> method_3953(class_1297 entity) {
        if (entity instanceof class_742 player) {
            return method_74405(player);
        }
        return entity instanceof class_1309 ? livingRenderer : entityRenderer;
    }

    public class_1007<class_742> method_74405(class_742 player) {
        return player.method_52814().comp_1629() == class_7920.field_41122 ? slimPlayerRenderer : widePlayerRenderer;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public class_10017 method_72977(class_1297 entity, float tickProgress) {
        return ((class_897) method_3953(entity)).method_62425(entity, tickProgress);
    }

    /** Draws the state at the offset from the camera. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void method_72976(class_10017 state, class_12075 camera, double x, double y, double z, class_4587 matrices, class_11659 queue) {
        matrices.method_22903();
        matrices.method_22904(x, y, z);
        ((class_897) state.renderer).render(state, matrices, queue, camera);
        matrices.method_22909();
    }
}
