// Stand-in for the game's player render state.
package net.minecraft;

public class class_10055 extends class_10042 {
    /** Spectator; the item shown in hand. */
    public boolean field_53542;
    public Object field_53525;
    public class_8685 skinTextures;
}
