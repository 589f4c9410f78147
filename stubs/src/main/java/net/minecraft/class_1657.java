// Stand-in for the game's player: abilities, hunger, messages and game mode, 0.6 by 1.8 with eyes at 1.62.
package net.minecraft;

public abstract class class_1657 extends class_1309 {
    private final PlayerAbilities abilities = new PlayerAbilities();
    private final HungerManager hunger = new HungerManager();
    private boolean spectator;

    protected class_1657(class_1937 world) {
        super(world, 0.6F, 1.8F);
    }

    public PlayerAbilities method_31549() {
        return abilities;
    }

    public HungerManager method_7344() {
        return hunger;
    }

    /** Sends the abilities to the other side. */
    public abstract void method_7355();

    /** Shows a message to this player, on the action bar or in chat. */
    public abstract void method_7353(class_2561 message, boolean actionBar);

    public boolean method_7325() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    @Override
    public float method_18381(EntityPose pose) {
        return 1.62F;
    }

    /** Whether and how the player may fly. */
    public static final class PlayerAbilities {
        public boolean field_7478;
        public boolean field_7479;

        public float method_7252() {
            return 0.05F;
        }
    }

    /** Food: sprinting needs more than six points. */
    public static final class HungerManager {
        private final int foodLevel = 20;

        /**
         * Food is fixed at 20, so this is always true here, unlike the game's hunger.
         */
        public boolean method_75882() {
            return foodLevel > 6;
        }
    }
}
