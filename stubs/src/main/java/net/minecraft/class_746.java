// Stand-in for the game's local player: each tick it is pushed out of blocks along the world axes and
// updates its view bob; abilities and messages go to and come from the server.
package net.minecraft;

public class class_746 extends class_742 {
    private final class_310 client;

    public class_746(class_310 client, class_1937 world) {
        super(world);
        this.client = client;
    }

    @Override
    public void tick() {
        double inset = method_17681() * 0.35D;
        method_30673(x - inset, z + inset);
        method_30673(x - inset, z - inset);
        method_30673(x + inset, z - inset);
        method_30673(x + inset, z + inset);
        method_74313();
        super.tick();
    }

    /**
     * Push-out: when a block fills the spot at the player's feet, the player gets a velocity toward the
     * nearest free side along the world X or Z axis.
     */
    public void method_30673(double pointX, double pointZ) {
        class_2338 pos = new class_2338((int) Math.floor(pointX), (int) Math.floor(y + 0.5D), (int) Math.floor(pointZ));
        // Tests only the block at y + 0.5; the game tests a box spanning the player's height.
        if (method_73183().method_8320(pos).method_26220(method_73183(), pos).method_1110()) {
            return;
        }
        class_2350 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (class_2350 side : new class_2350[] {class_2350.field_11039, class_2350.field_11034, class_2350.field_11043, class_2350.field_11035}) {
            class_2338 next = new class_2338(pos.method_10263() + side.method_10148(), pos.method_10264(), pos.method_10260() + side.method_10165());
            if (!method_73183().method_8320(next).method_26220(method_73183(), next).method_1110()) {
                continue;
            }
            double inside = side.method_10166() == class_2350.class_2351.field_11048 ? pointX - pos.method_10263() : pointZ - pos.method_10260();
            double distance = side.method_10148() + side.method_10165() > 0 ? 1.0D - inside : inside;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = side;
            }
        }
        if (best != null) {
            class_243 velocity = method_18798();
            method_18799(best.method_10166() == class_2350.class_2351.field_11048
                    ? new class_243(best.method_10148() * 0.1D, velocity.field_1351, velocity.field_1350)
                    : new class_243(velocity.field_1352, velocity.field_1351, best.method_10165() * 0.1D));
        }
    }

    /** Asks the server for the flying state; the server only allows it with the ability. */
    @Override
    public void method_7355() {
        boolean flying = method_31549().field_7479;
        client.sendToServer(player -> player.method_31549().field_7479 = flying && player.method_31549().field_7478);
    }

    @Override
    public void method_7353(class_2561 message, boolean actionBar) {
        client.showMessage(message, actionBar);
    }
}
