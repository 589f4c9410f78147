// Stand-in for the game's living entity renderer: adds the body pose, and turns the model before drawing it.
package net.minecraft;

public class class_922<T extends class_1309, S extends class_10042> extends class_897<T, S> {
    public class_922(EntityModel model) {
        super(model);
    }

    @Override
    @SuppressWarnings("unchecked")
    public S method_55269() {
        return (S) new class_10042();
    }

    @Override
    public void method_62354(T entity, S state, float tickProgress) {
        super.method_62354(entity, state, tickProgress);
        state.field_53446 = entity.field_6283;
        state.field_53447 = class_3532.method_15393(entity.method_5791() - entity.field_6283);
        state.field_53448 = entity.method_36455();
        state.field_53450 = entity.field_42108.method_48569();
        state.field_53451 = entity.field_42108.method_48566();
    }

    /** The model transform: turns the model to the body yaw about its feet. */
    public void method_4058(S state, class_4587 matrices, float bodyYaw, float baseHeight) {
        // This stub only applies the yaw turn, while the game also applies the dying, sleeping and
        // other poses.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F - bodyYaw));
    }

    @Override
    public void render(S state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        matrices.method_22903();
        method_4058(state, matrices, state.field_53446, state.field_53453);
        super.render(state, matrices, queue, camera);
        matrices.method_22909();
    }
}
