// Stand-in for the game's entity renderer: fills a render state from an entity and submits its model.
package net.minecraft;

public class class_897<T extends class_1297, S extends class_10017> {
    /** Light with no block light and full sky light: what the stand-in world has everywhere. */
    public static final int SKY_LIGHT = 15 << 20;

    protected final EntityModel model;

    public class_897(EntityModel model) {
        this.model = model;
    }

    @SuppressWarnings("unchecked")
    public S method_55269() {
        // Gives a bare base state, whereas the game's renderer declares this method abstract so
        // that each renderer builds its own state type.
        return (S) new class_10017();
    }

    public void method_62354(T entity, S state, float tickProgress) {
        state.renderer = this;
        state.entityUuid = entity.method_5667();
        class_243 position = entity.lastPosition().method_35590(entity.method_73189(), tickProgress);
        state.field_53325 = position.field_1352;
        state.field_53326 = position.field_1351;
        state.field_53327 = position.field_1350;
        state.field_53328 = entity.field_6012 + tickProgress;
        state.field_53329 = entity.method_17681();
        state.field_53330 = entity.method_17682();
        state.field_61820 = SKY_LIGHT;
        state.field_61821 = 0;
        if (entity instanceof class_1657) {
            state.field_53337 = class_2561.method_43471("entity.minecraft.player");
            state.field_53338 = new class_243(0.0D, entity.method_17682() + 0.5D, 0.0D);
            state.field_61823.add(state.field_53337);
        }
    }

    public S method_62425(T entity, float tickProgress) {
        S state = method_55269();
        method_62354(entity, state, tickProgress);
        return state;
    }

    public EntityModel method_4038() {
        return model;
    }

    protected class_1921 layer(S state) {
        return class_12249.method_76000(class_2960.method_60656("textures/entity/" + model.name() + ".png"));
    }

    public void render(S state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        queue.method_73490(model, state, matrices, layer(state), state.field_61820, class_4608.field_21444, -1, null, state.field_61821, null);
    }
}
