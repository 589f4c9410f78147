// Stand-in for the game's client world: the server's blocks, and mirrors of its entities.
package net.minecraft;

import java.util.Map;

public class ClientWorld extends class_1937 {
    private final class_310 client;

    public ClientWorld(class_310 client, Map<class_2338, class_2680> blocks) {
        super(blocks);
        this.client = client;
    }

    /** A sound played on the client is heard at once. */
    @Override
    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        client.soundManager().play(sound.id());
    }
}
