package dev.dalvania.xhero.example;

import net.fabricmc.loader.impl.FabricLauncher;
import net.minecraft.class_1937;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Starts the game with the mod on the stand-in host, snaps the player onto a wall with X and leaves
 * it again, printing what changed.
 */
public final class Example {
    /**
     * Key code handed to pressKey and releaseKey for the X key.
     */
    private static final int KEY_X = 88;

    private Example() {
    }

    public static void main(String[] args) {
        class_310 client = FabricLauncher.start();
        client.openWorld();
        class_1937 world = client.server().world();
        // A stone floor with its top at y = 0, and a wall whose south face stands at z = -2.
        world.fill(-8, -1, -8, 8, -1, 8, class_2680.STONE);
        world.fill(-8, 0, -3, 8, 5, -3, class_2680.STONE);
        // Stand at the origin facing north, at the wall.
        client.serverPlayer().field_13987.method_14363(0.5D, 0.0D, 0.5D, 180.0F, 0.0F);
        // One tick runs before printing, so the Before values already follow the move.
        client.tickGame();
        print(client, "Before");

        press(client);
        // A frame is drawn before the post effect is read, so the printed value comes from a
        // rendered frame.
        client.renderFrame();
        print(client, "After X");
        System.out.println("  sound played:      " + client.soundManager().played());
        System.out.println("  post effect:       " + client.field_1773.method_62906());

        press(client);
        print(client, "After X again");
        client.leaveWorld();
    }

    /**
     * The key is held for exactly one tick, and three more ticks let the toggle settle before the
     * caller prints.
     */
    private static void press(class_310 client) {
        client.pressKey(KEY_X);
        client.tickGame();
        client.releaseKey(KEY_X);
        for (int tick = 0; tick < 3; tick++) {
            client.tickGame();
        }
    }

    private static void print(class_310 client, String title) {
        class_746 player = client.field_1724;
        System.out.println(title + ":");
        System.out.println("  position:          " + player.method_73189());
        System.out.println("  box:               " + player.method_5829());
        System.out.println("  server position:   " + client.serverPlayer().method_73189());
    }
}
