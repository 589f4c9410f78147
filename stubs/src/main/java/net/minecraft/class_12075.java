// Stand-in for the game's camera render state: where the camera is and how it is turned, for one frame.
package net.minecraft;

import org.joml.Quaternionf;

public class class_12075 {
    public class_243 field_63078 = class_243.field_1353;
    public boolean field_63079;
    public class_243 field_63080 = class_243.field_1353;
    public Quaternionf field_63081 = new Quaternionf();
}
