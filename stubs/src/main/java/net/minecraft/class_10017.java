// Stand-in for the game's entity render state: what one frame draws of an entity.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_10017 {
    /** The renderer that filled this state and draws it, and whose entity it shows. */
    public class_897<?, ?> renderer;
    public UUID entityUuid;

    /** Position. */
    public double field_53325;
    public double field_53326;
    public double field_53327;
    /** Age in ticks. */
    public float field_53328;
    /** Width and height. */
    public float field_53329;
    public float field_53330;
    /** Drawn with an outline; in flames. */
    public boolean field_53333;
    public boolean field_53335;
    /** Offset of the drawn model from the position. */
    public class_243 field_53336 = class_243.field_1353;
    /** The name shown above the entity and where. */
    public class_2561 field_53337;
    public class_243 field_53338;
    /** Leash lines held by the entity. */
    public List<Object> field_60160;
    /** Packed light, outline color. */
    public int field_61820;
    public int field_61821;
    /** Text labels drawn with the entity. */
    public List<Object> field_61823 = new ArrayList<>();
}
