// Stand-in for the game's player renderer (one for wide and one for slim skins): the skin decides the texture.
package net.minecraft;

public class class_1007<T extends class_742> extends class_922<T, class_10055> {
    public class_1007(EntityModel model) {
        super(model);
    }

    @Override
    public class_10055 method_55269() {
        return new class_10055();
    }

    @Override
    public void method_62354(T player, class_10055 state, float tickProgress) {
        super.method_62354(player, state, tickProgress);
        state.skinTextures = player.method_52814();
        state.field_53542 = player.method_7325();
    }

    public class_2960 method_4216(class_10055 state) {
        return state.skinTextures.comp_1626().id();
    }

    @Override
    protected class_1921 layer(class_10055 state) {
        return class_12249.method_76000(method_4216(state));
    }
}
