// Stand-in for the game's player skin textures: body, cape and elytra textures and the model type.
package net.minecraft;

public record class_8685(class_12079.class_12081 comp_1626, class_12079.class_12081 comp_1627, class_12079.class_12081 comp_1628, class_7920 comp_1629) {
    public static class_8685 method_74884(class_12079.class_12081 body, class_12079.class_12081 cape, class_12079.class_12081 elytra, class_7920 model) {
        return new class_8685(body, cape, elytra, model);
    }
}
